package com.brivalio.brivalio2c.webview;

import android.app.Activity;
import android.content.Intent;

/**
 * What a screen holding an AppWebView gives to the web view and its plugins.
 */
public interface AppInterface {

	/**
	 * The activity showing the web view.
	 */
	public Activity getActivity();

	/**
	 * Starts an activity for a plugin, which is kept as the one waiting for the result.
	 */
	public void startActivityForResult(AppPlugin command, Intent intent, int requestCode);
}
