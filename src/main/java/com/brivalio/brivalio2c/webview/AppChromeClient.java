/*
 * Answers the web view's JavaScript alert and confirm calls with native dialogs, and its
 * geolocation prompts with a grant. Each dialog is built on the view's own context. Each handler
 * returns true, so the web view shows nothing itself and the page's script waits until the handler
 * resolves that call's JsResult.
 */
package com.brivalio.brivalio2c.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the pages' alert and confirm boxes as dialogs and lets the pages use the location (the
 * web view has geolocation on).
 */
public class AppChromeClient extends WebChromeClient {

	/**
	 * Every way out of the alert must end in confirm or cancel, or the page's script stays
	 * blocked.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(view.getContext())
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Back or a tap outside the dialog cancels it and never reaches the button
					// listener, so this listener ends the call too.
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.show();
		return true;
	}

	/**
	 * In the page, confirm returns true only for the positive button; cancel makes it return
	 * false.
	 */
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(view.getContext())
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// A dismissed confirm counts as a refusal, the same as the negative button.
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				})
				.show();
		return true;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// Grants location to every origin without asking; false means the grant is not kept, so
		// each later request comes back here.
		callback.invoke(origin, true, false);
	}
}
