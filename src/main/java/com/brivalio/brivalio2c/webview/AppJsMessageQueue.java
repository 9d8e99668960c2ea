package com.brivalio.brivalio2c.webview;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers waiting for the page. An answer made while the page is inside NativeApp.exec goes back
 * as that call's return value; any other is handed to the page's window.NativeAppCallback(answer)
 * on the UI thread. An answer is the result's JSON (statusCode, statusDescription, message,
 * result) with its callbackId and keepCallback.
 */
public class AppJsMessageQueue {
	/** Page function that takes the answers made outside of exec. */
	private static final String JS_CALLBACK = "NativeAppCallback";

	private final AppWebView webView;
	private final AppInterface app;
	private final LinkedList<String> queue = new LinkedList<String>();
	/** While true (during exec) answers wait to be returned by popAll. */
	private boolean paused;
	private final Runnable flush = new Runnable() {
		@Override
		public void run() {
			String message;
			while ((message = poll()) != null) {
				webView.evaluateJavascript("window." + JS_CALLBACK + "&&window."
						+ JS_CALLBACK + "(" + message + ");", null);
			}
		}
	};

	public AppJsMessageQueue(AppWebView webView, AppInterface app) {
		this.webView = webView;
		this.app = app;
	}

	/**
	 * Queues the answer to the request callbackId.
	 */
	public void addResponseResult(String callbackId, AppResponseResult result) {
		result.setCallbackId(callbackId);
		JSONObject message = result.toJsonObject();
		try {
			message.put("callbackId", callbackId);
			message.put("keepCallback", result.isKeepCallback());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		boolean send;
		synchronized (this) {
			queue.add(message.toString());
			send = !paused;
		}
		if (send) {
			app.getActivity().runOnUiThread(flush);
		}
	}

	public void setPaused(boolean paused) {
		boolean send;
		synchronized (this) {
			this.paused = paused;
			send = !paused && !queue.isEmpty();
		}
		if (send) {
			app.getActivity().runOnUiThread(flush);
		}
	}

	/**
	 * Takes every waiting answer, as a JSON array.
	 */
	public synchronized String popAll() {
		JSONArray all = new JSONArray();
		while (!queue.isEmpty()) {
			try {
				all.put(new JSONObject(queue.removeFirst()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return all.toString();
	}

	private synchronized String poll() {
		return queue.isEmpty() ? null : queue.removeFirst();
	}
}
