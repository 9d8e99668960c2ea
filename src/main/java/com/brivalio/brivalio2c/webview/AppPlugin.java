package com.brivalio.brivalio2c.webview;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A native service that the pages call through the bridge: window.NativeApp.exec(service,
 * action, callbackId, args), where service is the plugin's class name. A plugin is made once per
 * web view (it needs a public no-argument constructor) and answers with
 * webView.sendRequstResult(result, callbackId), at once or later.
 */
public abstract class AppPlugin {
	protected AppInterface app;
	protected AppWebView webView;

	/**
	 * Called once, before the first execute.
	 */
	public void initialize(AppInterface app, AppWebView webView) {
		this.app = app;
		this.webView = webView;
	}

	/**
	 * Runs action with args (a JSON array). Returns false for an action the plugin does not
	 * know; the page then gets INVALID_ACTION.
	 */
	public abstract boolean execute(String action, JSONArray args, String callbackId)
			throws JSONException;
}
