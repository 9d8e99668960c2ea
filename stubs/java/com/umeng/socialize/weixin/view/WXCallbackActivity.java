// Stand-in for the Umeng social SDK's WXCallbackActivity: the activity WeChat returns to after a
// share or sign-in. No sharing service stands behind it, so it only closes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
