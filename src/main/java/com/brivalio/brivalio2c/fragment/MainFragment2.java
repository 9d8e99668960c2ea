/*
 * Fragment with no content of its own; each of its four overridden HTTP callbacks does nothing.
 */
package com.brivalio.brivalio2c.fragment;

import com.brivalio.brivalio2c.BaseFragment;

public class MainFragment2 extends BaseFragment {

	@Override
	public void onFinish(String url) {

	}

	@Override
	public void onPreStart(String url) {

	}

	@Override
	public void onSuccess(String url, String t) {

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {

	}

}
