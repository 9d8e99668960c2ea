// Stand-in for the Umeng social SDK's SocializeEntity: the shared entity a share reports on.
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String mDescriptor;
	private String shareContent;

	public SocializeEntity(String descriptor) {
		this.mDescriptor = descriptor;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}
