/*
 * Shows the result of paying for an order, using either values passed in the launching intent or a
 * server status check. initViews reads the orderid, paytype and storename extras. When paytype is
 * "2", it fills the success panel directly; otherwise intenet posts orderId and token through
 * myAsyncTask. onPostExecute parses the reply and reveals the fail or success panel according to
 * tradeStatus. The fail button reopens OrderPay with orderid and money, and the see-order menu
 * item opens OrderDetailNew with orderid and storename.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult extends BaseActivity implements View.OnClickListener {
	// 控件
	private LinearLayout successlayout;
	private LinearLayout faillayout;
	private TextView stxt1, stxt2, stxt3, stxt4, stxt5;
	/**
	 * Row holding the pay time. It is hidden in the paytype "2" branch, where no pay time is
	 * available.
	 */
	private LinearLayout paytime;
	private Button fbut;
	private TextView ftxt1, ftxt2, ftxt3;

	private PayResult context;
	private String paytype;
	/**
	 * money is set from the money extra in the paytype "2" branch or from paymoney in the status
	 * reply, and it is forwarded to OrderPay on retry. If neither has happened, it stays null.
	 */
	private String ordertime, money;
	private String orderstorename;

	private Map<String, String> params = new HashMap<String, String>();// 数据的集合
	/**
	 * Overwritten by the intent's orderid extra in initViews before any read.
	 */
	private String orderid = "2";
	/**
	 * Raw reply passed from doInBackground to onPostExecute and cleared after each result.
	 */
	private String datad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		setActionTitle("支付结果");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		orderid = getIntent().getStringExtra("orderid");
		paytype = getIntent().getStringExtra("paytype");
		orderstorename = getIntent().getStringExtra("storename");

		successlayout = (LinearLayout) findViewById(R.id.payr_success_layout);
		faillayout = (LinearLayout) findViewById(R.id.payr_fail_layout);
		stxt1 = (TextView) findViewById(R.id.payr_success_txt1);
		stxt2 = (TextView) findViewById(R.id.payr_success_txt2);
		stxt3 = (TextView) findViewById(R.id.payr_success_txt3);
		stxt4 = (TextView) findViewById(R.id.payr_success_txt4);
		paytime = (LinearLayout) findViewById(R.id.payr_success_paytime_layout);
		stxt5 = (TextView) findViewById(R.id.payr_success_title);
		fbut = (Button) findViewById(R.id.payr_fail_but);
		ftxt1 = (TextView) findViewById(R.id.payr_fail_txt1);
		ftxt2 = (TextView) findViewById(R.id.payr_fail_txt2);
		ftxt3 = (TextView) findViewById(R.id.payr_fail_txt3);
		// The paytype extra is required, since equals is called on it directly. With "2", no
		// request is made and only the success panel is filled.
		if (paytype.equals("2")) {// 订单时间、订单金额由启动参数传入
			ordertime = getIntent().getStringExtra("ordertime");
			money = getIntent().getStringExtra("money");
			successlayout.setVisibility(View.VISIBLE);
			stxt5.setText("确认订单成功");
			stxt1.setText(orderid);
			stxt2.setText(ordertime);
			stxt4.setText("￥" + money);
			paytime.setVisibility(View.GONE);
		} else {
			// Any other paytype leaves both panels untouched until the status reply arrives.
			intenet();
		}
	}

	@Override
	protected void initEvents() {
		fbut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payr_fail_but:// 重新付款
			// Retry passes the current orderid and money. finish then takes this result screen off
			// the back stack.
			Intent intent = new Intent(this, OrderPay.class);
			intent.putExtra("orderid", orderid);
			intent.putExtra("money", money);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void intenet() {
		String path = HttpInterface.path + "order/checkpay";
		params.clear();
		// The request key is orderId in camel case, unlike the orderid key used for intent extras.
		params.put("orderId", orderid);
		params.put("token", userBean.getToken());
		putAsyncTask(new myAsyncTask(path, params));
	}

	// 加载菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflator = new MenuInflater(this);
		// Supplies the action_seeorder item handled in onMenuItemSelected.
		inflator.inflate(R.menu.payresult, menu);
		return true;
	}

	// 返回键的监听
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:// 返回键
			finish();
			break;
		case R.id.action_seeorder:// 查看订单
			Intent intent1 = new Intent();
			intent1.setClass(this, OrderDetailNew.class);
			intent1.putExtra("orderid", orderid);
			intent1.putExtra("storename", orderstorename);
			startActivity(intent1);
			// Closing here means back from the order detail skips this result screen.
			finish();
			break;
		default:
			break;
		}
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

			// Uses POST, unlike the return screen's GET. A null reply is the only failure signal.
			String data = HttpUtils_2.post(path, params);
			if (data != null) {
				datad = data;
				return true;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 写进度条隐藏
			context.dismissLoadingDialog();
			if (result) {
				System.out.println(datad);
				Log.i("AAA", datad);
				try {
					JSONObject orderjson = new JSONObject(datad);
					// A missing or false success flag shows the server's message instead of the
					// panels.
					if (!orderjson.isNull("success")
							&& orderjson.getBoolean("success")) {
						JSONObject orderobj = orderjson.getJSONObject("data");
						String tradeStatus = orderobj.getString("tradeStatus");
						String ordertime = orderobj.getString("ordertime");
						// Both panels get the same id, time and amount, so whichever one becomes
						// visible is complete. paymoney also updates money for the retry button.
						ftxt1.setText(orderid);
						stxt1.setText(orderid);
						ftxt2.setText(ordertime);
						stxt2.setText(ordertime);
						String paymoney = orderobj.getString("paymoney");
						money = paymoney;
						ftxt3.setText("￥" + paymoney);
						stxt4.setText("￥" + paymoney);
						// Status "1" reveals the fail panel. Status "2" or "21" reveals success
						// and adds the pay time. Any other status leaves both panels as they were.
						if (tradeStatus.equals("1")) {
							faillayout.setVisibility(View.VISIBLE);
						} else if (tradeStatus.equals("2")
								|| tradeStatus.equals("21")) {
							successlayout.setVisibility(View.VISIBLE);
							String paytime = orderobj.getString("paytime");
							stxt3.setText(paytime);
						}
					} else {
						Toast.makeText(PayResult.this,
								orderjson.getString("message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A missing key such as data or tradeStatus stops parsing here, keeping
					// whatever text was already set.
					e.printStackTrace();
				}
			} else {
				// Reached when the POST returned null.
				Toast.makeText(PayResult.this, "获取数据失败", Toast.LENGTH_SHORT)
						.show();
			}
			// Cleared whatever the outcome, so a later reply starts fresh.
			datad = null;
		}
	}
}
