// Stand-in for the KJFrame library's HttpCallBack: the callbacks KJHttp delivers on the main
// thread: onPreStart, then onLoading (downloads), onSuccess or onFailure, then onFinish.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

	public void onPreStart() {
	}

	/** Receives the body; the default decodes it as UTF-8 and passes it to onSuccess(String). */
	public void onSuccess(byte[] t) {
		onSuccess(t == null ? null : new String(t, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void onSuccess(String t) {
	}

	/** Progress of a download: count is the total length, current the bytes so far. */
	public void onLoading(long count, long current) {
	}

	/** errorNo is the HTTP status code, or -1 when no response came. */
	public void onFailure(int errorNo, String strMsg) {
	}

	public void onFinish() {
	}
}
