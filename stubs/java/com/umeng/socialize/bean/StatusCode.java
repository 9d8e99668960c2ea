// Stand-in for the Umeng social SDK's StatusCode: result codes of a share.
package com.umeng.socialize.bean;

public class StatusCode {
	/** The platform's client or sign-in is not available (no sharing service here). */
	public static final int ST_CODE_SDK_NO_OAUTH = 5027;
}
