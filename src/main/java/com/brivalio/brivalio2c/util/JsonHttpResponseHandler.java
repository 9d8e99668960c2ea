package com.brivalio.brivalio2c.util;

/**
 * Receives the reply of an AsyncHttpClient request (null when it failed), on the request's
 * background thread, with the request code given when it was made.
 */
public interface JsonHttpResponseHandler {
	void onHttpComplate(String data, String requestCode);
}
