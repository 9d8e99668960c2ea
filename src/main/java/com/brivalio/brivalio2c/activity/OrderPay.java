/*
 * Shows the order number and amount, a choice between WeChat and Alipay, and a pay button, and
 * builds this layout in code. For Alipay the pay button hands the order id to WebViewActivity and
 * closes this screen. For WeChat it asks the server for a trade, and onSuccess routes that answer
 * to sendWxPay, which launches the WeChat app and sets payStarted. On the next resume, onResume
 * clears the flag and calls checkPay, and the answer to that check becomes the activity result.
 * onPreStart and onFinish show and hide a loading dialog around each request.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.MD5;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Pays an order (extras "orderid" and "money") online: WeChat pay through the WeChat app, whose
 * answer comes to WXPayEntryActivity, or Alipay through its web page in WebViewActivity. On
 * coming back from the WeChat app the order's state is asked again and returned to the caller
 * as "orderid" and "orderState"; a paid order closes this screen.
 */
public class OrderPay extends BaseActivity implements View.OnClickListener {

	private String orderid;
	private String money;

	private TextView orderidTxt;
	private TextView moneyTxt;
	private RadioGroup payTypeGroup;
	private RadioButton wxpayRadio;
	private RadioButton alipayRadio;
	private Button payBut;

	private IWXAPI api;
	/** Set once the WeChat app has been asked to pay, so that the state is checked on return. */
	private boolean payStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderid = getIntent().getStringExtra("orderid");
		money = getIntent().getStringExtra("money");
		setContentView(createContentView());
		setActionTitle("订单支付");
		initViews();
		initEvents();
	}

	/**
	 * Order number and amount, the two ways to pay and the pay button.
	 */
	private View createContentView() {
		// All spacing is given in dp and converted to pixels by dp(), so 15 dp becomes 15 px at
		// density 1 and 45 px at density 3.
		int pad = dp(15);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#F2F2F2"));

		LinearLayout info = new LinearLayout(this);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setBackgroundColor(Color.WHITE);
		info.setPadding(pad, pad, pad, pad);
		orderidTxt = new TextView(this);
		orderidTxt.setTextColor(Color.parseColor("#333333"));
		orderidTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		info.addView(orderidTxt);
		moneyTxt = new TextView(this);
		moneyTxt.setTextColor(Color.parseColor("#F57A29"));
		moneyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		moneyTxt.setPadding(0, dp(8), 0, 0);
		info.addView(moneyTxt);
		root.addView(info, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(this);
		title.setText("选择支付方式");
		title.setTextColor(Color.parseColor("#999999"));
		title.setPadding(pad, pad, pad, dp(8));
		root.addView(title);

		payTypeGroup = new RadioGroup(this);
		payTypeGroup.setOrientation(RadioGroup.VERTICAL);
		payTypeGroup.setBackgroundColor(Color.WHITE);
		payTypeGroup.setPadding(pad, 0, pad, 0);
		wxpayRadio = new RadioButton(this);
		// Generated ids let the RadioGroup track which button is checked, and let onClick compare
		// getCheckedRadioButtonId against alipayRadio's id.
		wxpayRadio.setId(View.generateViewId());
		wxpayRadio.setText("微信支付");
		wxpayRadio.setPadding(0, pad, 0, pad);
		payTypeGroup.addView(wxpayRadio);
		alipayRadio = new RadioButton(this);
		alipayRadio.setId(View.generateViewId());
		alipayRadio.setText("支付宝支付");
		alipayRadio.setPadding(0, pad, 0, pad);
		payTypeGroup.addView(alipayRadio);
		root.addView(payTypeGroup, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		payBut = new Button(this);
		payBut.setText("确认支付");
		payBut.setTextColor(Color.WHITE);
		payBut.setBackgroundColor(Color.parseColor("#17C5B3"));
		payBut.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(45));
		lp.setMargins(pad, dp(30), pad, pad);
		root.addView(payBut, lp);
		return root;
	}

	private int dp(float dp) {
		// The result is truncated rather than rounded, so 15 dp at density 1.5 is 22.5 and becomes
		// 22 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void initViews() {
		orderidTxt.setText("订单编号：" + (orderid == null ? "" : orderid));
		moneyTxt.setText("支付金额：￥" + (money == null ? "" : money));
		// WeChat is preselected, so onClick takes the WeChat branch unless the user switches to
		// Alipay.
		payTypeGroup.check(wxpayRadio.getId());
	}

	@Override
	protected void initEvents() {
		payBut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This check stops clicks on any other view from starting a payment.
		if (v != payBut) {
			return;
		}
		// A missing or empty order id stops here with a toast, before any request is sent or any
		// screen is opened.
		if (orderid == null || orderid.equals("")) {
			showShortToast("订单不存在");
			return;
		}
		if (payTypeGroup.getCheckedRadioButtonId() == alipayRadio.getId()) {
			// WebViewActivity builds the Alipay page address from the order id and opens
			// PayResult when the page is done
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("orderid", orderid);
			startActivity(intent);
			// The screen closes at once on the Alipay path without calling setResult, so the
			// caller gets no order state from it there.
			finish();
		} else {
			requestWxTrade();
		}
	}

	/**
	 * Asks the server to open a WeChat trade for the order; signed like the Alipay page address.
	 */
	private void requestWxTrade() {
		// One timestamp feeds both the hash and the time field, so verifyStr is the MD5 of the
		// token directly followed by that time's digits; token "ab" and time 1000 hash "ab1000".
		long time = System.currentTimeMillis();
		HttpParams params = new HttpParams();
		params.put("tradeId", orderid);
		params.put("token", userBean.getToken());
		params.put("verifyStr", MD5.getMessageDigest((userBean.getToken() + time).getBytes()));
		params.put("time", String.valueOf(time));
		params.put("userId", userBean.getId());
		// The answer comes back through onSuccess with PAY_URL as its url.
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.PAY_URL, params, this, false);
	}

	/**
	 * Asks the server whether the order has been paid.
	 */
	private void checkPay() {
		HttpParams params = new HttpParams();
		params.put("orderId", orderid);
		params.put("token", userBean.getToken());
		// The answer is handled in onSuccess under checkPayPath; unlike the trade request, this
		// one sends no signature or time.
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.checkPayPath, params, this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before the check, so the state is asked once per WeChat launch rather
		// than on every later resume.
		if (payStarted) {
			payStarted = false;
			checkPay();
		}
	}

	/**
	 * Hands the trade to the WeChat app; the order id comes back in the answer's extData.
	 */
	private void sendWxPay(JSONObject data) throws JSONException {
		PayReq req = new PayReq();
		req.appId = data.getString("appid");
		req.partnerId = data.getString("partnerid");
		req.prepayId = data.getString("prepayid");
		req.packageValue = data.getString("package");
		req.nonceStr = data.getString("noncestr");
		req.timeStamp = data.getString("timestamp");
		req.sign = data.getString("sign");
		req.extData = orderid;
		// The API object is created and registered with the app id from the first trade answer,
		// then reused for later attempts on this screen.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, req.appId);
			api.registerApp(req.appId);
		}
		// Without the WeChat app, payStarted is not set, so coming back to this screen triggers no
		// state check.
		if (!api.isWXAppInstalled()) {
			showShortToast("请先安装微信");
			return;
		}
		// payStarted becomes true only when sendReq reports that the request went out; a failed
		// send leaves it false, so the next resume skips the check.
		payStarted = api.sendReq(req);
		if (!payStarted) {
			showShortToast("调起微信支付失败");
		}
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}

	@Override
	public void onFinish(String url) {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Answers for TOKENPASS are left to super.onSuccess, and a null body is ignored.
		if (url.equals(HttpInterface.TOKENPASS) || t == null) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(t);
			// A missing or null success field counts as failure instead of throwing.
			boolean success = !jo.isNull("success") && jo.getBoolean("success");
			if (url.equals(HttpInterface.PAY_URL)) {
				if (success && !jo.isNull("data")) {
					sendWxPay(jo.getJSONObject("data"));
				} else {
					// Shows the server's msg, else its message, else the generic creation-failed
					// text.
					showShortToast(message(jo, "支付订单创建失败"));
				}
			} else if (url.equals(HttpInterface.checkPayPath)) {
				if (success && !jo.isNull("data")) {
					// getString throws when tradeStatus is absent, which lands in the catch and
					// shows the data-error toast.
					String tradeStatus = jo.getJSONObject("data").getString("tradeStatus");
					Intent data = new Intent();
					data.putExtra("orderid", orderid);
					data.putExtra("orderState", tradeStatus);
					// The result is set whatever the status, so a later home or back press still
					// hands the caller the latest state.
					setResult(RESULT_OK, data);
					// "2" and "21" are the paid states
					if (tradeStatus.equals("2") || tradeStatus.equals("21")) {
						finish();
					} else {
						showShortToast("订单尚未支付");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showShortToast("数据异常");
		}
	}

	/**
	 * Returns the first of msg and message that is present and not null, so {"message":"x"} gives
	 * x; optString turns a non-string value into text.
	 */
	private static String message(JSONObject jo, String fallback) {
		if (!jo.isNull("msg")) {
			return jo.optString("msg");
		}
		if (!jo.isNull("message")) {
			return jo.optString("message");
		}
		return fallback;
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// A failure of either request, trade or check, gets the same network toast.
		showShortToast("请检查网络");
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The home button closes the screen without setting a result, unless an earlier state
		// check has already set one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
