/*
 * Runs HTTP GET or POST requests in an AsyncTask and passes the response text, together with a
 * caller-chosen requestCode, to a JsonHttpResponseHandler. get and post differ only in the isGet
 * flag they pass to myAsyncTask. The task is handed to the calling BaseActivity through
 * putAsyncTask rather than started here. In doInBackground the request goes through HttpUtils_2,
 * and the handler is called on that same background thread.
 */
package com.brivalio.brivalio2c.util;

import android.os.AsyncTask;

import com.brivalio.brivalio2c.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class AsyncHttpClient {
	static AsyncHttpClient asyncHttpClient = null;

	private AsyncHttpClient() {
	}

	/**
	 * Creates the single instance on the first call and returns it afterwards; the client keeps no
	 * per-request state, since each request lives in its own task.
	 */
	public static AsyncHttpClient getInstance() {
		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient();
		}
		return asyncHttpClient;
	}
	
	public void get(String path,Map<String, String> params,BaseActivity context,String requestCode,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		context.putAsyncTask(new myAsyncTask(path, params, context,requestCode,jsonHttpResponseHandler, true));
	}
	public void post(String path,Map<String, String> params,BaseActivity context,String requestCode,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		context.putAsyncTask(new myAsyncTask(path, params, context, requestCode,jsonHttpResponseHandler, false));
	}
	/**
	 * 创建自己的AsyncTask
	 *
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String data;
		String path;
		Map<String, String> params;
		BaseActivity context;
		JsonHttpResponseHandler jsonHttpResponseHandler;
		String requestCode;
		boolean isGet;

		public myAsyncTask(String path, Map<String, String> params,
				BaseActivity context,String requestCode,JsonHttpResponseHandler jsonHttpResponseHandler,
				boolean isGet) {
			this.path = path;
			this.params = params;
			this.context = context;
			this.requestCode = requestCode;
			this.isGet = isGet;
			this.jsonHttpResponseHandler= jsonHttpResponseHandler;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if(isGet){
				try {
					// If encoding fails, data stays null and the handler still receives null.
					data= HttpUtils_2.sendget(path, this.params);
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
			}else{
				data = HttpUtils_2.post(path, this.params);
			}
			// Runs on the worker thread, not the UI thread, so the handler must not touch views
			// directly; it receives null when the request produced no text.
			jsonHttpResponseHandler.onHttpComplate(data,requestCode);
			if (data != null) {
				return true;
			}

			return false;
		}
	}
}
