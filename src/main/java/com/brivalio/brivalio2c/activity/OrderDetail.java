/*
 * Shows the details of one order and the actions the user can take on it. The order id comes from
 * the launching intent. initEvents calls intenet, which sends the details request through
 * HttpUtils_2 with this activity as callback. onSuccess parses the first element of the response's
 * "obj" array into ob and messages dataHandler, which fills the views and labels the three bottom
 * buttons by trade status. onClick picks an action from a button's label; accept and cancel run
 * myAsyncTask on the shared path and params fields, and a successful accept reloads the details.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.OrderBean;
import com.brivalio.brivalio2c.myview.NoScrollLitview;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.qrcode.CreatBarcodeUtil;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.MyHttpCallBack;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class OrderDetail extends BaseActivity implements View.OnClickListener,
		MyHttpCallBack {

	/** 收货人姓名 */
	private TextView consigneeNametxt;

	/** 收货人联系人 */
	private TextView consigneeteltxt;

	/** 订单id */
	private String orderId;

	/** 订单号 */
	private TextView orderidtxt;

	/** 填充器 */
	private LayoutInflater inflater;

	/** 收货人地址 */
	private TextView address_txt;

	/** 发票抬头*/
	private TextView invoiceheadtxt;

	/** 上门服务 */
	private TextView visiting_service_txt;

	/** noscrollListview */
	private NoScrollLitview noscrlist;

	/** 订单状态 */
	private TextView statetxt;

	/** 快递员电话文本 */
	private TextView courierTeltxt;

	/**快递员姓名文本 */
	private TextView couriernametxt;

	/** 支付方式 */
	private TextView paymenttxt;

	/** 积分抵扣金额 */
	private TextView jifenmoneytxt;

	/** 积分抵扣金额容器 */
	private LinearLayout jifenmoneylayout;

	/** 优惠券抵扣金额 */
	private TextView cardmoneytxt;

	/** 优惠券抵扣金额容器 */
	private LinearLayout cardmoneylayout;

	/** 优惠金额容器 */
	private LinearLayout backmoneylayout;

	/** 优惠金额 */
	private TextView backmoneytxt;

	/** 运费 */
	private TextView yunmoneytxt;

	/** 运费容器 */
	private LinearLayout yunmoneylayout;

	/** 备注 */
	private TextView remark_txt;

	/** 物流信息容器 */
	private LinearLayout courierlayout;

	/** 实付金额 */
	private TextView paymoneytxt;

	/** 创建时间 */
	private TextView timetxt;

	/** 商品总额 */
	private TextView goodscosttxt;

	/** 位置容器 */
	private LinearLayout locationlayout;

	/** 底部按钮1 */
	private Button bottomBut1;

	/** 底部按钮2 */
	private Button bottomBut2;

	/** 底部按钮3 */
	private Button bottomBut3;

	private OrderDetail context;

	private LinearLayout global_layout;

	private LinearLayout fail_layout;

	private Button fail_but;

	/**
	 * Address for the next myAsyncTask; onClick overwrites it with the accept or cancel address
	 * before each task is built, while the details request uses its own literal.
	 */
	private String path = "http://203.0.113.10:8080/morder/details";

	/**
	 * Shared request map, cleared and refilled on each accept or cancel click; myAsyncTask keeps a
	 * reference to this same map rather than its own copy.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	private ImageView userphoto_ima;

	/**
	 * The parsed order, assigned only in onSuccess; it stays null until the first successful
	 * details response, and dataHandler and most click branches read it.
	 */
	private OrderBean ob;

	/**
	 * This Handler is created during activity construction, so handleMessage runs on the main
	 * thread and can touch views; the message code is not examined, and nothing is drawn while ob
	 * is null.
	 */
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ob == null) {
				return;
			}
			// 设置底部按钮的文字
			if (ob.getTradeStatus().equals("1")
					|| ob.getTradeStatus().equals("28")) {
				bottomBut1.setText("去支付");
				bottomBut2.setText("咨询");
				bottomBut3.setText("取消订单");
			} else if (ob.getTradeStatus().equals("15")
					|| ob.getTradeStatus().equals("20")
					|| ob.getTradeStatus().equals("22")) {
				bottomBut1.setText("咨询");
				bottomBut2.setText("取消订单");
				bottomBut3.setVisibility(View.INVISIBLE);
			} else if (ob.getTradeStatus().equals("35")
					|| ob.getTradeStatus().equals("36")) {
				bottomBut1.setText("确认收货");
				bottomBut2.setText("咨询");
				bottomBut3.setText("取消订单");
				// The courier name and phone block is made visible only for statuses "35" and
				// "36".
				courierlayout.setVisibility(View.VISIBLE);
			} else if (ob.getTradeStatus().equals("3")
					|| ob.getTradeStatus().equals("4")
					|| ob.getTradeStatus().equals("19")) {
				bottomBut2.setText("评价");
				bottomBut1.setText("咨询");
				bottomBut3.setText("确认收货");
			} else if (ob.getTradeStatus().equals("2")
					|| ob.getTradeStatus().equals("21")) {
				bottomBut2.setText("确认收货");
				bottomBut1.setText("咨询");
				bottomBut3.setVisibility(View.INVISIBLE);
			} else {
				bottomBut2.setText("继续购买");
				bottomBut1.setText("咨询");
				bottomBut3.setVisibility(View.INVISIBLE);
			}
			// Freight type "1" shows the consignee block; any other value shows the store block
			// with its address and, for some statuses, a pick-up code.
			if (ob.getFreighttypeId().equals("1")) {
				findViewById(R.id.orderd_consignee_info_layout).setVisibility(
						View.VISIBLE);
				findViewById(R.id.orderd_store_info_layout).setVisibility(
						View.GONE);
			} else {
				findViewById(R.id.orderd_consignee_info_layout).setVisibility(
						View.GONE);
				findViewById(R.id.orderd_store_info_layout).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.orderd_storeAddress))
						.setText(ob.getStoreAddress());

				// Statuses for which a pick-up code is shown to the customer at the store.
				if (ob.getTradeStatus().equals("2")
						|| ob.getTradeStatus().equals("15")
						|| ob.getTradeStatus().equals("20")
						|| ob.getTradeStatus().equals("22")
						|| ob.getTradeStatus().equals("21")
						|| ob.getTradeStatus().equals("3")
						|| ob.getTradeStatus().equals("35")
						|| ob.getTradeStatus().equals("36")) {
					findViewById(R.id.orderd_pickUpCode_layout).setVisibility(
							View.VISIBLE);
					ImageView barCodeIma = (ImageView) findViewById(R.id.orderd_pickUpCode_image);
					// A null or empty order code hides the pick-up layout that was just made
					// visible, so no barcode is drawn.
					if (ob.getOrderCode() == null
							|| ob.getOrderCode().equals("")) {
						findViewById(R.id.orderd_pickUpCode_layout).setVisibility(
								View.GONE);
					} else {
					((TextView) findViewById(R.id.orderd_pickUpCode_txt))
							.setText(ob.getOrderCode());
					// The barcode is four-fifths of the screen width and 50dp high; on a 1080 px
					// wide screen the width is 1080 - 216 = 864 px.
					barCodeIma.setImageBitmap(CreatBarcodeUtil.creatBarcode(OrderDetail.this,
							ob.getOrderCode(),
							mScreenWidth - mScreenWidth / 5,
							DisplayUitl.dip2px(OrderDetail.this, 50.0F), false));
					}
				}
			}
			if (ob.getFreightTypeName() != null) {
				((TextView) findViewById(R.id.orderd_freightTypeName_txt))
						.setText(ob.getFreightTypeName());
			}
			// 收货人地址，有门牌号时拼接在后面
			if (ob.getHouseNumber() == null || ob.getHouseNumber().equals("")) {
				address_txt.setText(ob.getConsigneeDetailedAddress());
			} else {
				address_txt.setText(ob.getConsigneeDetailedAddress()
						+ ob.getHouseNumber());
			}
			couriernametxt.setText(ob.getSendUserName());
			courierTeltxt.setText(ob.getSendUserPhone());
			orderidtxt.setText("订单号：" + ob.getOrderId());
			// When TextUtils.notEmpty rejects the remark, the placeholder "无" is shown and
			// right-aligned.
			if(TextUtils.notEmpty(ob.getRemark())){
				remark_txt.setText(ob.getRemark());
			}else{
				remark_txt.setGravity(Gravity.RIGHT);
				remark_txt.setText("无");
			}
			if(TextUtils.notEmpty(ob.getVisiting_service())){
				visiting_service_txt.setText(ob.getVisiting_service());
			}else{
				visiting_service_txt.setText("无");
			}
			if (TextUtils.notEmpty(ob.getInvoicehead())){
				invoiceheadtxt.setText(ob.getInvoicehead());
            }else{
            	invoiceheadtxt.setText("无");
            }
			statetxt.setText(ob.getTradeStatusName());
			consigneeNametxt.setText(ob.getConsigneeName());
			consigneeteltxt.setText(ob.getConsigneeTel());
			paymenttxt.setText(ob.getPaymentName());

			// 添加订单商品列表
			DrugBean[] druglist = ob.getDetailMapList();
			// Clearing first keeps a reload, such as the one after confirming receipt, from adding
			// the goods rows a second time.
			noscrlist.removeAllViews();
			for (final DrugBean drugBean : druglist) {
				View goodsitem = inflater.inflate(R.layout.order_goods_item,
						null);
				ImageView ima = (ImageView) goodsitem
						.findViewById(R.id.order_item_ima);
				PhotoUtils.displayImage(OrderDetail.this, drugBean.getPicture(), ima, R.drawable.defaultp, 200, 200, 0);
				TextView txt1 = (TextView) goodsitem
						.findViewById(R.id.order_item_name);
				txt1.setText(drugBean.getGoods_name());
				TextView txt2 = (TextView) goodsitem
						.findViewById(R.id.order_item_num);
				txt2.setText("数量：x" + drugBean.getBuycount());
				noscrlist.addView(goodsitem);
				// On click the order's store id and name are copied into this goods bean, which
				// belongs to ob's array, before it is passed as the "drug" extra to DrugDetail.
				goodsitem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(OrderDetail.this, DrugDetail.class);
						drugBean.setStoreId(ob.getStoreId());
						drugBean.setStostoreName(ob.getStoreName());
						intent.putExtra("drug", drugBean);
						startActivity(intent);
					}
				});
			}

			/*
			 * 设置各种钱的字段
			 */
			paymoneytxt.setText("￥" + ob.getPaymoney());
			// The test compares text, so only the exact strings "0" and "0.0" keep the points
			// deduction row hidden; the coupon and discount rows below follow the same rule.
			if (ob.getCostcreditsMoney() != null
					&& !ob.getCostcreditsMoney().equals("0")
					&& !ob.getCostcreditsMoney().equals("0.0")) {
				jifenmoneylayout.setVisibility(View.VISIBLE);
				jifenmoneytxt.setText("-￥" + ob.getCostcreditsMoney());
			}
			if (ob.getCouponMoney() != null
					&& !ob.getCouponMoney().equals("0")
					&& !ob.getCouponMoney().equals("0.0")) {
				cardmoneylayout.setVisibility(View.VISIBLE);
				cardmoneytxt.setText("-￥" + ob.getCouponMoney());
			}
			// The freight cost is always written, with no zero check.
			yunmoneytxt.setText("￥" + ob.getExpresscost());
			if (ob.getDiscountfee() != null
					&& !ob.getDiscountfee().equals("0")
					&& !ob.getDiscountfee().equals("0.0")) {
				backmoneylayout.setVisibility(View.VISIBLE);
				backmoneytxt.setText("-￥" + ob.getDiscountfee());
			}
			goodscosttxt.setText("￥" + ob.getGoodscost());
			timetxt.setText("下单时间：" + ob.getOrdertime());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// Kept so that myAsyncTask and the HTTP helper can reach this activity as context and
		// callback.
		context = this;
		Intent intent = getIntent();
		// The order id read from the "orderid" extra is used by the details request and by every
		// action below; the "storename" extra becomes the title.
		orderId = intent.getStringExtra("orderid");
		String storename = intent.getStringExtra("storename");
		setActionTitle(storename);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		orderidtxt = (TextView) findViewById(R.id.orderd_orderid_txt);
		consigneeNametxt = (TextView) findViewById(R.id.orderd_consigneeName_txt);
		consigneeteltxt = (TextView) findViewById(R.id.orderd_consigneetel_txt);
		address_txt = (TextView) findViewById(R.id.orderd_address_txt);
		visiting_service_txt = (TextView) findViewById(R.id.orderd_visiting_service_txt);
		noscrlist = (NoScrollLitview) findViewById(R.id.orderd_noscrolllist);
		invoiceheadtxt = (TextView) findViewById(R.id.orderd_invoicehead_txt);
		paymenttxt = (TextView) findViewById(R.id.orderd_payment_txt);
		statetxt = (TextView) findViewById(R.id.orderd_state_txt);
		jifenmoneytxt = (TextView) findViewById(R.id.orderd_jifenmoney_txt);
		cardmoneytxt = (TextView) findViewById(R.id.orderd_cardmoney_txt);
		backmoneytxt = (TextView) findViewById(R.id.orderd_backmoney_txt);
		jifenmoneylayout = (LinearLayout) findViewById(R.id.orderd_jifenmoney_layout);
		cardmoneylayout = (LinearLayout) findViewById(R.id.orderd_cardmoney_layout);
		backmoneylayout = (LinearLayout) findViewById(R.id.orderd_backmoney_layout);
		yunmoneylayout = (LinearLayout) findViewById(R.id.orderd_yunmoney_layout);
		yunmoneytxt = (TextView) findViewById(R.id.orderd_yunmoney_txt);
		remark_txt = (TextView) findViewById(R.id.orderd_remark_txt);
		locationlayout = (LinearLayout) findViewById(R.id.orderd_location_layout);
		courierlayout = (LinearLayout) findViewById(R.id.orderd_courier_layout);
		paymoneytxt = (TextView) findViewById(R.id.orderd_paymoney_txt);
		timetxt = (TextView) findViewById(R.id.orderd_time_txt);
		couriernametxt = (TextView) findViewById(R.id.orderd_Couriername_txt);
		courierTeltxt = (TextView) findViewById(R.id.orderd_CourierTel_txt);
		goodscosttxt = (TextView) findViewById(R.id.orderd_goodscost_txt);
		bottomBut1 = (Button) findViewById(R.id.orderd_but1);
		bottomBut2 = (Button) findViewById(R.id.orderd_but2);
		bottomBut3 = (Button) findViewById(R.id.orderd_but3);
		global_layout = (LinearLayout) findViewById(R.id.global_layout);
		fail_layout = (LinearLayout) findViewById(R.id.fail_layout);
		fail_but = (Button) findViewById(R.id.refresh_but);
		
		userphoto_ima = (ImageView) findViewById(R.id.orderd_userphoto_ima);
		// Shows the user's photo, with a fallback image supplied by the user bean.
		PhotoUtils.displayImage(OrderDetail.this, userBean.getPhoto(), userphoto_ima, userBean.getDefaultPhoto());
	}

	@Override
	protected void initEvents() {
		// The details request starts before the listeners are set; its result arrives later
		// through the MyHttpCallBack methods.
		intenet();
		/** 设置监听器 */
		fail_but.setOnClickListener(this);
		bottomBut1.setOnClickListener(this);
		bottomBut2.setOnClickListener(this);
		bottomBut3.setOnClickListener(this);
		courierTeltxt.setOnClickListener(this);
		findViewById(R.id.orderd_store_info_layout)
		.setOnClickListener(this);
	}

	/**
	 * Sends the order id and the user's token to the details address; the literal address must
	 * match the one onSuccess compares against, or the response is ignored.
	 */
	private void intenet() {
		HttpParams httpParams = new HttpParams();
		httpParams.put("id", orderId);
		httpParams.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(kJHttp, "http://203.0.113.10:8080/morder/details", httpParams,
				context, true);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_but:
			intenet();
			break;
		// The store coordinates are parsed from text with Double.valueOf, and the map screen is
		// opened in "show" mode only when the store address is not null.
		case R.id.orderd_store_info_layout:// 跳转地图
			DrugStoreBean drugstore = new DrugStoreBean();
			drugstore.setAddress(ob.getStoreAddress());
			drugstore.setLongitude(Double.valueOf(ob.getStoreLongitude()));
			drugstore.setLatitude(Double.valueOf(ob.getStoreLatitude()));
			if (drugstore.getAddress() != null) {
				Intent in = new Intent(context, BaiDuMap.class);
				in.putExtra("sign", "show");
				in.putExtra("addrStr", drugstore.getAddress());
				in.putExtra("longitude", drugstore.getLongitude());
				in.putExtra("latitude", drugstore.getLatitude());
				startActivity(in);
			}
			break;
		// ACTION_CALL dials the courier's number directly instead of opening the dialer.
		case R.id.orderd_CourierTel_txt:
			// 点击拨出电话
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ob.getSendUserPhone()));
			startActivity(intent);
			break;
		// The three bottom buttons share this branch; the action is chosen by label text, which
		// must match the strings set in dataHandler exactly.
		case R.id.orderd_but1:
		case R.id.orderd_but2:
		case R.id.orderd_but3:
			if (((Button) v).getText().equals("去支付")) {// 支付
				Intent intent1 = new Intent();
				intent1.putExtra("orderid", orderId);
				intent1.putExtra("money", ob.getPaymoney());
				intent1.setClass(context, OrderPay.class);
				startActivity(intent1);
			} else if (((Button) v).getText().equals("咨询")) {// 咨询
				// Consulting needs both the employee id and the name; if either is null, the click
				// does nothing.
				if (ob.getEmployeeUserId() == null || ob.getEmployeeName() == null) {
					return ;
				}
				Intent intent1=new Intent();
				PharmacistBean pa=new PharmacistBean();
				pa.setId(ob.getEmployeeUserId());
				pa.setName(ob.getEmployeeName());
				intent1.putExtra("PersonBase", pa);
				intent1.setClass(context, ChatActivity.class);
				startActivity(intent1);
			} else if (((Button) v).getText().equals("确认收货")) {// 确认收货
				// Sign "3" tells myAsyncTask to reload the order details after a successful
				// confirmation.
				path = "http://203.0.113.10:8080/order/accept";
				params.clear();
				params.put("tradeid", orderId);
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path, params, "3"));
			} else if (((Button) v).getText().equals("评价")) {// 评价
				Intent intent1 = new Intent();
				intent1.putExtra("orderid", orderId);
				intent1.setClass(context, CommentActivity.class);
				startActivity(intent1);
			} else if (((Button) v).getText().equals("继续购买")) {// 继续购买
				// Continue buying goes to the cart only when the order has a non-empty store id,
				// passes the order id, and closes this screen.
				if(ob.getStoreId()!=null&&!ob.getStoreId().equals("")){
					Intent intent1 = new Intent();
					intent1.setClass(context, ShoppingCar.class);
					intent1.putExtra("orderid", ob.getOrderId());
					startActivity(intent1);
					finish();
				}
			} else if (((Button) v).getText().equals("取消订单")) {// 取消订单

				// Sign "2" tells myAsyncTask to open the cancellation screen and close this one
				// after success.
				path = "http://203.0.113.10:8080/order/cancel";
				params.clear();
				params.put("tradeid", orderId);
				params.put("token", userBean.getToken());
				
				putAsyncTask(new myAsyncTask(path, params, "2"));
			} else if (((Button) v).getText().equals("申请退货")) {// 申请退货
				Intent intent1 = new Intent();
				intent1.putExtra("orderid", orderId);
				intent1.setClass(context, OrderReturnOfGoods.class);
				startActivity(intent1);
			} else if (((Button) v).getText().equals("申请退款")) {// 申请退款
			}
			break;
		}

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The action bar home item closes the screen; the method returns true for every item.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			// 当点返回键时执行的操作
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs an accept or cancel GET request off the main thread; sign selects the follow-up after a
	 * success: "2" for cancel, "3" for accept, and "1" does nothing.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;
		String sign;
		/**
		 * Raw response body, written in doInBackground and parsed in onPostExecute.
		 */
		private String data;

		public myAsyncTask(String path, Map<String, String> params, String sign) {
			super();
			this.path = path;
			this.params = params;
			this.sign = sign;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog shown here is dismissed first thing in onPostExecute, whatever
			// the result.
			context.showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				// A null body or an encoding exception both give false, which shows the fail
				// layout.
				data = HttpUtils_2.sendget(path, params);
				if (data != null) {
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			if (result) {
				try {
					JSONObject jo = new JSONObject(data);
					// A response counts as success only when "success" is present and true;
					// otherwise its message, or "未知错误", is toasted.
					if (!jo.isNull("success") && jo.getBoolean("success")) {

						global_layout.setVisibility(View.VISIBLE);

						if (sign.equals("1")) {// 支付

						} else if (sign.equals("2")) {
							// 取消订单
							Intent intent = new Intent();
							// The cancellation screen is started with the same order id before the
							// server's message is toasted and this screen closes.
							intent.putExtra("orderid", orderId);
							intent.setClass(context, OrderCancle.class);
							startActivity(intent);
							Toast.makeText(OrderDetail.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
							finish();

						} else if (sign.equals("3")) {
							// 确认收货
							intenet();
						}
					} else {
						if (!jo.isNull("message")) {
							showShortToast(jo.getString("message"));
						} else {
							showShortToast("未知错误");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// The refresh button on this layout re-runs the details request, not the action
				// that failed.
				fail_layout.setVisibility(View.VISIBLE);
			}
		}

		
	}

	@Override
	public void onFinish(String url) {
		// Together with onPreStart, this wraps each HttpUtils_2 request in the loading dialog.
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String response) {
		// Only the details address is handled; responses for any other URL are ignored.
		if (url.equals("http://203.0.113.10:8080/morder/details")) {
			try {
				JSONObject jo = new JSONObject(response);
				if (!jo.isNull("success") && jo.getBoolean("success")) {
					fail_layout.setVisibility(View.GONE);
					global_layout.setVisibility(View.VISIBLE);
					// Only the first element of "obj" is used; a missing or empty array throws
					// JSONException, which shows the fail layout and the "未知错误" toast.
					JSONObject obj = jo.getJSONArray("obj").getJSONObject(0);
					ob = OrderBean.jsonResolve(obj);
					// Drawing happens in dataHandler, which reads the ob assigned just above.
					dataHandler.sendEmptyMessage(1001);
				} else {
					// A response that is not successful shows the fail layout with its refresh
					// button, along with the server's message or "未知错误".
					fail_layout.setVisibility(View.VISIBLE);
					if (!jo.isNull("message")) {
						showShortToast(jo.getString("message"));
					} else {
						showShortToast("未知错误");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				fail_layout.setVisibility(View.VISIBLE);
				showShortToast("未知错误");
			}

		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
	}
	
}
