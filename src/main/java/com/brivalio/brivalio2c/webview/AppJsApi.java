package com.brivalio.brivalio2c.webview;

import android.webkit.JavascriptInterface;

/**
 * The object the pages see as window.NativeApp.
 */
public class AppJsApi {
	private final AppActionManager actionManager;
	private final AppJsMessageQueue jsMessageQueue;

	public AppJsApi(AppActionManager actionManager, AppJsMessageQueue jsMessageQueue) {
		this.actionManager = actionManager;
		this.jsMessageQueue = jsMessageQueue;
	}

	/**
	 * Runs action of the plugin service with args (a JSON array as text). Returns the answers made
	 * during the call as a JSON array; later answers go to window.NativeAppCallback.
	 */
	@JavascriptInterface
	public String exec(String service, String action, String callbackId, String args) {
		jsMessageQueue.setPaused(true);
		String answers;
		try {
			actionManager.exec(service, action, callbackId, args);
		} finally {
			answers = jsMessageQueue.popAll();
			jsMessageQueue.setPaused(false);
		}
		return answers;
	}

	/**
	 * Takes the answers still waiting, as a JSON array.
	 */
	@JavascriptInterface
	public String retrieveJsMessages() {
		return jsMessageQueue.popAll();
	}
}
