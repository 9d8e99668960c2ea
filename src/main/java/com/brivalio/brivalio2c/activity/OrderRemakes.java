/*
 * Lets the user edit an order remark, prefilled from the "buyermemo" extra, and hands it back to
 * the caller. Confirm puts the text into the launching intent as "remark" and returns it with
 * OrderActivityNew.Result_OK. Back closes without setting a result. The network callbacks only
 * pass to the base class.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;

public class OrderRemakes extends BaseActivity {
	private Button confirm;
	private EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_remarks);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setActionTitle("订单备注");
		confirm = (Button) findViewById(R.id.remark_confirm_but);
		edit = (EditText) findViewById(R.id.remark_edit);
		String buyermemo = getIntent().getStringExtra("buyermemo");
		// Without the extra, the field starts empty.
		if (buyermemo != null) {
			edit.setText(buyermemo);
		}
	}

	@Override
	protected void initEvents() {
		confirm.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// The text is returned as typed; an empty field still returns, with an empty
				// remark.
				String content = edit.getText().toString();
				Intent intent = getIntent();
				intent.putExtra("remark", content);
				setResult(OrderActivityNew.Result_OK, intent);
				finish();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		// The keyboard is hidden before finishing, and no result is set on this path.
		case android.R.id.home:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onPreStart(String url) {

	}

	@Override
	public void onFinish(String url) {

	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// TOKENPASS responses are handled only by the base class call above.
		if (url.equals(HttpInterface.TOKENPASS)) {

		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {

	}
}
