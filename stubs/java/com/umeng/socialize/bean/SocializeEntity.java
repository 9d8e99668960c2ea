// Stand-in for the Umeng social SDK's SocializeEntity: the shared entity a share reports on.
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		this.mDescriptor = descriptor;
	}
}
