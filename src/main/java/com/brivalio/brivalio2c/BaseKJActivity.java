/*
 * Creates an HTTP client and a callback when setRootView runs. The callback passes each success
 * body and each failure code and message on to onHttpSuccess and onHttpFailure, which are empty
 * here and can be overridden by subclasses.
 */
package com.brivalio.brivalio2c;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

public class BaseKJActivity extends KJActivity {
	private HttpCallBack httpCallBack;
	private KJHttp kjh;

	@Override
	public void setRootView() {
		// Both objects exist only after setRootView has run.
		kjh = new KJHttp();
		httpCallBack = new HttpCallBack() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				onHttpSuccess(t);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				onHttpFailure(errorNo, strMsg);
			}
		};
	}

	public void onHttpSuccess(String t) {

	}

	public void onHttpFailure(int errorNo, String strMsg) {

	}
}
