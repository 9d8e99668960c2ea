package com.brivalio.brivalio2c.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web pages inside the app's web view, hands phone, mail, SMS and map links to the apps
 * for them, and shows a short page when a page cannot be loaded or times out.
 */
public class AppWebViewClient extends WebViewClient {
	private static final String TAG = "AppWebViewClient";

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")
				|| url.startsWith("file://") || url.startsWith("about:")
				|| url.startsWith("javascript:")) {
			return false;
		}
		Intent intent;
		if (url.startsWith("tel:")) {
			// Dialled by the user, not called at once
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		try {
			view.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no app for " + Uri.parse(url).getScheme());
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Tells AppWebView's load timeout that the page has come
		if (view instanceof AppWebView) {
			((AppWebView) view).loadUrlTimeout++;
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		Log.w(TAG, "load error " + errorCode + " " + description);
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "</head><body style=\"text-align:center;padding-top:40%;color:#999999\">"
				+ "网页加载失败，请下拉刷新重试<br/><small>" + Html.escapeHtml(String.valueOf(description))
				+ "</small></body></html>";
		view.loadDataWithBaseURL(null, html, "text/html", "utf-8", failingUrl);
	}
}
