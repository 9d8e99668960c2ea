/*
 * Receives payment results from the IWXAPI SDK, asks the server for the order's payment status,
 * and shows either a success panel or a failure panel. onCreate and onNewIntent pass the intent to
 * handleIntent, which calls back onResp. onResp takes the order id from extData and posts a
 * check-pay request with the user's token. The HTTP helper shows and hides the loading dialog
 * through onPreStart and onFinish. onSuccess parses the trade record into TradeInfo, and refreshUI
 * then switches panels. The order id kept from onResp is used again by the view-order menu item.
 */
package com.brivalio.brivalio2c.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.OrderDetailNew;
import com.brivalio.brivalio2c.activity.OrderPay;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    
    private Handler handler;
    
    private String orderId;
    
    protected String payMoney;
    
    private static final int CHECK_PAYSTATUS=1;
    
    private TextView successOrderId;
    
    private TextView successOrderPayTime;
    
    private TextView successOrderCreateTime;
    
    private TextView successOrderMoney;    
    
    private TextView failOrderId;
    
    private TextView failOrderCreateTime;
    
    private TextView failOrderMoney;        
    
    private LinearLayout successLayout;
    
    private LinearLayout failLayout;
    
    private Button payFailButton;
    
    private static String checkPayPath="order/checkpay";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Dispatches a response carried by the launching intent to onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
        // Every message, whatever its what value, only dismisses the loading dialog.
        handler=new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		int msgId=msg.what;
        		dismissLoadingDialog();
        	}
        };
        initViews();
        initEvents();
    }
	
	
	private void refreshUI(TradeInfo tradeInfo){
		// A status of 2 or 21 counts as paid; any other value shows the failure panel, including 0
		// when the server left tradeStatus out.
		if(tradeInfo.tradeStatus == 2 || tradeInfo.tradeStatus == 21){
			//支付成功
			failLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			// id is a boxed Long, so a record without "id" shows the text "null" here.
			successOrderId.setText(String.valueOf(tradeInfo.id));
			successOrderPayTime.setText(tradeInfo.payTime);
			successOrderCreateTime.setText(tradeInfo.orderTime);
			// payMoney is a double, so a server value of 12.5 shows as "￥12.5" and 12 as "￥12.0".
			successOrderMoney.setText("￥"+tradeInfo.payMoney);
			
			// 关闭订单支付页
			for (Activity activity : BaseApplication.activityList) {
				if (OrderPay.class.isInstance(activity)) {
					activity.finish();
					break;
				}
			}
		}else{
			//支付失败
			failLayout.setVisibility(View.VISIBLE);
			successLayout.setVisibility(View.GONE);
			failOrderId.setText(String.valueOf(tradeInfo.id));
			failOrderCreateTime.setText(tradeInfo.orderTime);
			failOrderMoney.setText("￥"+tradeInfo.payMoney);			
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent; handleIntent runs again
		// because a reused instance receives new payment results here instead of in onCreate.
		setIntent(intent);
        api.handleIntent(intent, this);
        
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every response is cast to PayResp, so a response of any other type throws
		// ClassCastException; when extData is null, no status request is sent.
		PayResp tpayResp = (PayResp) resp;
		if(tpayResp.extData!=null){
			orderId=tpayResp.extData;
			getOrderStatus();
		}
	}
	
	/**
	 * 获取订单状态
	 */
	public void getOrderStatus(){
		HttpParams params = new HttpParams();
		params.put("orderId", orderId);
		params.put("token", userBean.getToken());
		// userBean and kJHttp come from BaseActivity; this activity is passed as the handler, and
		// results come back through the overridden onPreStart, onSuccess and onFinish.
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.checkPayPath, params, this,false);		
	}

	@Override
	protected void initViews() {
		setActionTitle("订单支付结果");
		this.successOrderId=(TextView) findViewById(R.id.payr_success_txt1);
		this.successOrderPayTime=(TextView) findViewById(R.id.payr_success_txt3);
		this.successOrderCreateTime=(TextView) findViewById(R.id.payr_success_txt2);
		this.successOrderMoney=(TextView) findViewById(R.id.payr_success_txt4);
		this.failOrderId=(TextView) findViewById(R.id.payr_fail_txt1);
		this.failOrderCreateTime=(TextView) findViewById(R.id.payr_fail_txt2);
		this.failOrderMoney=(TextView) findViewById(R.id.payr_fail_txt3);
		this.successLayout=(LinearLayout) findViewById(R.id.payr_success_layout);
		this.failLayout=(LinearLayout) findViewById(R.id.payr_fail_layout);
		this.payFailButton=(Button) findViewById(R.id.payr_fail_but);
	}


	@Override
	protected void initEvents() {
		if(payFailButton!=null)
			payFailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();				
				}
			});
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.vieworder:
			Intent intent = new Intent(WXPayEntryActivity.this,
					OrderDetailNew.class);
			// 把订单的id传过去
			intent.putExtra("orderid", orderId);
			intent.putExtra("storename", "订单详情");
			startActivity(intent);
			finish();
		default:
			break;
		}
		return true;

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order, menu);
		return true;
	}

	@Override
	public void onFinish(String url) {
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// TOKENPASS responses are left to the base class and are not parsed as a trade record.
		if (url.equals(HttpInterface.TOKENPASS)) {
			return;
		}
		if(t!=null){
			try {
				JSONObject j = new JSONObject(t);
				// A record is shown only when both "success" and "data" are present and non-null;
				// otherwise, and also on malformed JSON, the screen stays as it is.
				if(!j.isNull("success") && !j.isNull("data")){
					//返回正确
					JSONObject data=j.getJSONObject("data");
					TradeInfo tradeInfo = new TradeInfo();
        			// Each field is copied only when present and non-null; absent fields keep Java
        			// defaults, which are a null id, zero numbers and null strings.
        			if (!data.isNull("id")) {
        				tradeInfo.id = data.getLong("id");
        			}
        			if (!data.isNull("userid")) {
        				tradeInfo.userId = data.getLong("userid");
        			}
        			if (!data.isNull("tradeStatus")) {
        				tradeInfo.tradeStatus = data.getInt("tradeStatus");
        			}
        			if (!data.isNull("ordertime")) {
        				tradeInfo.orderTime = data.getString("ordertime");
        			}
        			if (!data.isNull("paytime")) {
        				tradeInfo.payTime = data.getString("paytime");
        			}
        			if (!data.isNull("paymoney")) {
        				tradeInfo.payMoney = data.getDouble("paymoney");
        			}	
        			if (!data.isNull("paymoney")) {
        				// The same amount is also kept as text in payMoney, as getString returns
        				// it.
        				payMoney=data.getString("paymoney");
        			}
        			refreshUI(tradeInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
	}
	
	/**
	 * Holds one trade record parsed from the check-pay response; the enclosing activity reads its
	 * private fields directly, which Java allows for inner classes.
	 */
	class TradeInfo {
		private Long id;
		private long userId;
		private int tradeStatus;
		private String orderTime;
		private String payTime;
		private double payMoney;
	}
}
