/*
 * Collects a reason for cancelling an order and posts it, with the order id and user token, to
 * order/cancelreason. Opening the screen broadcasts a CancelOrder action. The reason comes from
 * the free-text box if it is filled, otherwise from the first ticked checkbox. The request runs on
 * an AsyncTask that shows the loading dialog, and the screen closes only when the reply's
 * "success" field is true.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancle extends BaseActivity implements View.OnClickListener {
	private EditText edit;
	private Button confirmbut;
	/**
	 * Raw reply handed from the background thread to onPostExecute; cleared after each use.
	 */
	public String datad;
	private String tradeid;
	private OrderCancle context;
	private String reason;
	private String path = HttpInterface.path + "order/cancelreason";
	/**
	 * Shared by every submit, so it is cleared before each refill.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_cancel);
		sendBroadcast(new Intent("com.brivalio.brivalio2c.APP.CancelOrder"));
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		setActionTitle("取消原因");
		tradeid = getIntent().getStringExtra("orderid");
		confirmbut = (Button) findViewById(R.id.cancleorder_confirm_but);
		edit = (EditText) findViewById(R.id.cancleorder_edit);
		cb1 = (CheckBox) findViewById(R.id.cancleorder_cb1);
		cb2 = (CheckBox) findViewById(R.id.cancleorder_cb2);
		cb3 = (CheckBox) findViewById(R.id.cancleorder_cb3);
		cb4 = (CheckBox) findViewById(R.id.cancleorder_cb4);
	}

	@Override
	protected void initEvents() {
		confirmbut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancleorder_confirm_but:
			// Typed text takes priority over the checkboxes. Among the checkboxes cb1 is tested
			// first, so ticking cb2 and cb4 sends cb2's reason.
			if (edit.getText().toString().trim() != null && !edit.getText().toString().trim().equals("")) {
				reason = edit.getText().toString().trim();
			}else{
				// Reset so a reason from an earlier tap does not carry over when the box is now
				// empty and nothing is ticked.
				reason = null;
				if (cb1.isChecked()) {
					reason = "临时有事，无法收货";
				} else if (cb2.isChecked()) {
					reason = "购买药品有误";
				} else if (cb3.isChecked()) {
					reason = "我不想买了";
				} else if (cb4.isChecked()) {
					reason = "其他原因";
				}
			}
			if (reason != null && !reason.equals("")) {
				params.clear();
				params.put("orderId", tradeid);
				params.put("reason", reason);
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path, params));
			} else {
				showShortToast("请选择原因");
			}
			break;
		}
	}

	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;

		public myAsyncTask(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Runs off the UI thread; a null reply makes onPostExecute skip parsing.
			String data = HttpUtils_2.post(path, params);
			if (data != null) {
				datad = data;
				return true;
			} else {
				return false;

			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean isdata) {
			context.dismissLoadingDialog();
			if (isdata) {
				try {
					JSONObject jo = new JSONObject(datad);
					// Closes only when "success" is present and true; a false, absent or
					// unparsable reply leaves the screen open with no message.
					if (!jo.isNull("success")) {
						if (jo.getBoolean("success")) {
							Toast.makeText(OrderCancle.this, "提交成功", Toast.LENGTH_SHORT).show();
							OrderCancle.this.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			datad = null;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		// Home closes the screen without submitting.
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

}
