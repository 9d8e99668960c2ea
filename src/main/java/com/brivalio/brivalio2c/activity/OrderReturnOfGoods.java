/*
 * Collects a return reason for one order and submits it to the server's return/add endpoint.
 * onCreate binds the layout and views, and then onClick builds the reason. Typed text comes first;
 * otherwise the first checked box is used. onClick then refills the shared params map and hands a
 * myAsyncTask to putAsyncTask. The task sends a GET off the UI thread and keeps the raw reply in
 * datad. onPostExecute parses that reply and closes the screen when the server reports success.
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderReturnOfGoods extends BaseActivity implements View.OnClickListener {

	// 控件
	private Button confirmbut;
	private EditText edit;
	private CheckBox cb1, cb2, cb3, cb4;

	// 变量
	private OrderReturnOfGoods context;
	/**
	 * Order id read from the launching intent's orderid extra and sent as the orderid parameter.
	 */
	private String tradeid;
	private String reason;
	
	private String path = HttpInterface.path + "return/add";
	/**
	 * Reused on every submit: onClick clears it before refilling it, and the task holds a
	 * reference to this same map, not a copy.
	 */
	private Map<String, String> params = new HashMap<String, String>();// 数据的集合
	/**
	 * Hands the reply from doInBackground to onPostExecute. It is set only when the request
	 * returned non-null, and it is reset to null after each result.
	 */
	public String datad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_returnofgoods1);
		// The broadcast goes out on every creation, before the views are bound.
		sendBroadcast(new Intent("com.brivalio.brivalio2c.APP.ReturnGoodsOrder"));
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		setActionTitle("退货原因");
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
			// Typed text overrides the checkboxes. The boxes are consulted only when the trimmed
			// text is empty.
			if(edit.getText().toString().trim()!=null&&!edit.getText().toString().trim().equals("")){
				reason = edit.getText().toString().trim();
			}else{
				// The boxes are tested in order cb1 to cb4, and only the first checked one counts.
				// For example, cb2 and cb4 both checked gives cb2's reason. With none checked,
				// reason stays null.
				reason = null;
				if (cb1.isChecked()) {
					reason = "包装有损，影响使用";
				} else if (cb2.isChecked()) {
					reason = "商品价格买的太贵了";
				} else if (cb3.isChecked()) {
					reason = "商品快到保质期了";
				} else if (cb4.isChecked()) {
					reason = "其他原因";
				}
			}
			// A null or empty reason means nothing was typed or chosen, so no request is sent and
			// a prompt is shown instead.
			if (reason != null&&!reason.equals("")) {
				params.clear();
				params.put("orderid", tradeid);
				params.put("content", reason);
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path, params));
			}else{
				showShortToast("请选择原因");
			}
			break;
		}
	}

	// 返回键的监听
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:// 返回键
			finish();
			break;

		default:
			break;
		}
		// Always reports the item as handled, including items other than home.
		return true;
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
			// 显示进度条
			context.showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params1) {

			String data;
			try {
				// A null reply and an UnsupportedEncodingException both end in false.
				data = HttpUtils_2.sendget(path, params);
				if (data != null) {
					datad = data;
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			// 写进度条隐藏
			context.dismissLoadingDialog();
			if (result) {
				try {
					JSONObject jo = new JSONObject(datad);
					// The screen finishes only when success is present and true. Any other reply,
					// or a parse error, leaves the screen open with no message.
					if(!jo.isNull("success")&&jo.getBoolean("success")){
						Toast.makeText(OrderReturnOfGoods.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// Cleared whatever the outcome, so a later task never reads a stale reply.
			datad = null;
		}
	}
}
