/*
 * Shows one order's details and the actions allowed on it. onCreate binds the views, initEvents
 * wires the clicks and requests the order by id, and onResume requests it again, so the screen
 * reloads each time it comes back to the foreground. A successful detail response is parsed into
 * ob, and a message to dataHandler then fills the layout from it: delivery panels by freight type,
 * bottom-button labels by trade status, goods rows and money lines. Bottom-button clicks dispatch
 * on the button's current label, so the labels set in the handler decide what each button does.
 * Cancel and confirm-receipt are posted through myAsyncTask, which on success either opens the
 * cancel screen or reloads the detail.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.OrderBean;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.qrcode.CreatBarcodeUtil;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class OrderDetailNew extends BaseActivity implements OnClickListener {

	/**
	 * The launching intent, kept so that finish can put the trade status into it and return it as
	 * the result.
	 */
	private Intent intent;
	private TextView jifenmoneytxt, cardmoneytxt, backmoneytxt, store_name,
			 paymenttxt, consigneeNametxt,
			consigneeteltxt, remark_txt, statetxt, orderidtxt,
			invoiceheadtxt, address_txt, paymoneytxt, timetxt,
			visiting_service_txt, goodscosttxt, yunmoneytxt,
			store_address;
	private LinearLayout noscrlist, jifenmoneylayout, cardmoneylayout,
			backmoneylayout, yunmoneylayout, storeinfo,global_layout,fail_layout;
	private LayoutInflater inflater;
	/**
	 * Taken from the "orderid" extra and sent with the detail request and with every order action.
	 */
	private String orderId;
	/**
	 * Parsed order from the last successful detail response. It is null until one arrives; the
	 * handler returns without work while it is null, and most click branches read it.
	 */
	private OrderBean ob;
	private OrderDetailNew context;
	private Button bottomBut1, bottomBut2, bottomBut3, fail_but;
	/**
	 * The path and params are shared by all actions: params is cleared and refilled on each click
	 * and handed to myAsyncTask by reference, not copied.
	 */
	private String path = "";
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * From the "storename" extra. When it is null or empty, the bottom buttons and the
	 * store-address tap do nothing.
	 */
	private String storename;
	private ImageView colocrline;
	private TextView sendUserName ;
	private TextView sendUserPhone ;
	private LinearLayout consignee_info,sendinfo_layout,operation_bottom;
	LinearLayout code_layout;
	private View sendinfo_line;
	private TextView codetxt;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity. It ignores the message contents and renders whatever ob holds at that moment.
	 */
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (ob != null) {
				// Freight type "1" shows the consignee panel and hides the pickup code. Any other
				// type hides the consignee panel and shows the code only when the order has one.
				if(ob.getFreighttypeId().equals("1")){
					findViewById(R.id.orderd_consignee_info_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.colocrline).setVisibility(View.VISIBLE);
					findViewById(R.id.orderd_code_layout).setVisibility(View.GONE);
					if (ob.getSendUserName() != null && !ob.getSendUserName().equals("")) {
						sendUserName.setText("配送员："+ob.getSendUserName());
					}
					if (ob.getSendUserPhone() != null && !ob.getSendUserPhone().equals("")) {
						sendUserPhone.setText(ob.getSendUserPhone());
					}
					// The courier row appears only when both the name and the phone are non-empty.
					// Otherwise only the consignee and store part is shown.
					if (ob.getSendUserName() != null && !ob.getSendUserName().equals("") && ob.getSendUserPhone() != null && !ob.getSendUserPhone().equals("")) {
						allInfoShow();
					}else {
						storeInfoShow();
					}
					// Freight party "2" overrides the choice above: the courier row is always
					// shown, and its text comes from the freight status. Statuses 0 and 1 give
					// fixed texts, and later statuses show the deliverer's name and phone. With no
					// name the raw number is shown, so status 5 with no deliverer shows "5".
					if(ob.getFreightParty().equals("2")){
						allInfoShow();
						if(ob.getFreightStatus()==0){
							sendUserName.setText("暂无状态");
						}else if(ob.getFreightStatus()==1){
							sendUserName.setText("等待配送员接单中");
						}else if(ob.getDelivererName()!=null && !ob.getDelivererName().equals("")){
							sendUserName.setText("配送员："+ob.getDelivererName());
							if (ob.getDelivererPhone() != null && !ob.getDelivererPhone().equals("")) {
								sendUserPhone.setText(ob.getDelivererPhone());
							}
						}else{
							sendUserName.setText(ob.getFreightStatus()+"");
						}
					}
				}else{
					findViewById(R.id.orderd_consignee_info_layout).setVisibility(View.GONE);
					findViewById(R.id.colocrline).setVisibility(View.GONE);
					if(ob.getOrderCode()!=null&&!ob.getOrderCode().equals("")){
						// This local variable finds the same view that the code_layout field
						// holds.
						LinearLayout code_layout =(LinearLayout)findViewById(R.id.orderd_code_layout);
						code_layout.setVisibility(View.VISIBLE);
						TextView code_txt =(TextView)findViewById(R.id.orderd_code_txt);
						code_txt.setText("提货码："+ob.getOrderCode());
						// setOnClickListener replaces any earlier listener, so reloads do not
						// stack dialogs.
						code_layout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								final Dialog dialog =new Dialog(context, R.style.dialog);
								View view = inflater.inflate(
										R.layout.orderdetail_code_layout, null);
								final RelativeLayout dialog_re =(RelativeLayout)view.findViewById(R.id.dialog_re);
								RelativeLayout nomore =(RelativeLayout)view.findViewById(R.id.orderdetail_code_layout_nomore);
								ImageView ima =(ImageView)view.findViewById(R.id.orderdetail_code_layout_ima);
								// The barcode width is the screen width minus a fifth of it, using
								// integer division: a 1080 px screen gives 1080 - 216 = 864 px.
								// The height is 50 dp converted to pixels.
								ima.setImageBitmap(CreatBarcodeUtil.creatBarcode(
										OrderDetailNew.this, ob.getOrderCode(),
										mScreenWidth - mScreenWidth
												/ 5,
										DisplayUitl.dip2px(
												OrderDetailNew.this,
												50), false));
								dialog.setContentView(view);
								// Tapping the dialog's root layout closes it. The isShowing check
								// keeps a second tap from dismissing twice.
								dialog_re.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										if(dialog.isShowing()){
											dialog.dismiss();
										}
									}
								});							
								nomore.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										
										
									}
								});
								dialog.show();
							}
						});
					}
				}
				// The trade status sets the text of all three buttons. onClick matches on these
				// exact strings, so changing a label here changes which action runs.
				if (ob.getTradeStatus().equals("1")
						|| ob.getTradeStatus().equals("28")) {
					bottomBut1.setText("去支付");
					bottomBut2.setText("咨询");
					bottomBut3.setText("取消订单");
					

				} else if (ob.getTradeStatus().equals("15") || ob.getTradeStatus().equals("20")
						|| ob.getTradeStatus().equals("22")) {
					bottomBut1.setText("咨询");
					bottomBut2.setText("取消订单");
					bottomBut3.setText("确认收货");
					

				} else if (ob.getTradeStatus().equals("35") || ob.getTradeStatus().equals("36")) {
					bottomBut1.setText("确认收货");
					bottomBut2.setText("咨询");
					bottomBut3.setText("取消订单");
					if(ob.getFreighttypeId().equals("1")){

					}
				} else if (ob.getTradeStatus().equals("3")) {
					
					bottomBut2.setText("确认收货");
					bottomBut1.setText("咨询");
					if(ob.getFreightParty().equals("2")){
						bottomBut3.setText("订单轨迹");
					}else{
						bottomBut3.setVisibility(View.GONE);
					}

				} else if (ob.getTradeStatus().equals("4") || ob.getTradeStatus().equals("19")) {
					bottomBut1.setText("评价");
					bottomBut2.setVisibility(View.GONE);
					bottomBut3.setVisibility(View.GONE);
					
				} else if (ob.getTradeStatus().equals("2") || ob.getTradeStatus().equals("21")) {
					bottomBut2.setText("确认收货");
					bottomBut1.setText("咨询");
					bottomBut3.setText("取消订单");
					
				} else {
					bottomBut2.setVisibility(View.GONE);
					bottomBut1.setText("再下一单");
					bottomBut3.setVisibility(View.GONE);
				}
				if (ob.getOrderType().equals("2")) {
					store_address.setVisibility(View.GONE);
					store_name.setText("特惠商品");
					Drawable nav_up = getResources().getDrawable(
							R.drawable.thsp2);
					// setCompoundDrawables draws with the drawable's own bounds, so without
					// setBounds the icon would have zero size.
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
							nav_up.getMinimumHeight());

					store_name.setCompoundDrawables(nav_up, null, null, null);
				} else if (ob.getOrderType().equals("3")) {
					store_address.setVisibility(View.GONE);
					store_name.setText("积分兑换商品");
					Drawable nav_up = getResources().getDrawable(
							R.drawable.jfsp2);
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
							nav_up.getMinimumHeight());

					store_name.setCompoundDrawables(nav_up, null, null, null);
				} else {
					store_name.setText(ob.getStoreName());
				}
				if(ob.getOrderType().equals("3") || ob.getOrderType().equals("2"))operation_bottom.setVisibility(View.GONE);
				// 配送方式名称
				if(ob.getFreightTypeName()!=null)((TextView)findViewById(R.id.orderd_freightTypeName_txt)).setText(ob.getFreightTypeName());
				// 地址
				if(TextUtils.notEmpty(ob.getConsigneeDetailedAddress()) && TextUtils.notEmpty(ob.getHouseNumber())){
					address_txt.setText(ob.getConsigneeDetailedAddress()+","+ob.getHouseNumber());
				}else if(TextUtils.notEmpty(ob.getConsigneeDetailedAddress())){
					address_txt.setText(ob.getConsigneeDetailedAddress());
				}else{
					address_txt.setText(ob.getHouseNumber());
				}
				// 订单号
				orderidtxt.setText("订单号：" + ob.getOrderId());
				// 备注
				if (TextUtils.notEmpty(ob.getRemark())) {
					remark_txt.setText(ob.getRemark());
				} else {
					// An empty remark shows "无" (none), aligned right.
					remark_txt.setGravity(Gravity.RIGHT);
					remark_txt.setText("无");
				}
				
				if(TextUtils.notEmpty(ob.getVisiting_service())){
					visiting_service_txt.setText(ob.getVisiting_service());
				}else{
					visiting_service_txt.setText("无");
				}
				// 发票抬头
				if(TextUtils.notEmpty(ob.getInvoicehead())){
					invoiceheadtxt.setText(ob.getInvoicehead());
				}else{
					invoiceheadtxt.setText("无");
				}
				// 订单状态
				statetxt.setText(ob.getTradeStatusName());
				// 收货人名称
				consigneeNametxt.setText("收货人："
						+ ob.getConsigneeName());
				// 收货人电话
				consigneeteltxt.setText(ob.getConsigneeTel());
				// 支付方式
				if (ob.getPayment().equals("1")) {
					paymenttxt.setText(ob.getPaymentName());
				} else {
					paymenttxt.setText(ob.getPaytypeName());
				}
				// 商品列表
				DrugBean[] druglist = ob.getDetailMapList();
				noscrlist.removeAllViews();
				for (final DrugBean drugBean : druglist) {
					View view = inflater.inflate(
							R.layout.orderdetail_goodslist_item, null);
					ImageView ima = (ImageView) view
							.findViewById(R.id.order_item_ima);
					PhotoUtils.displayImage(context,
							drugBean.getPicture(), ima,
							R.drawable.defaultp, 200, 200, 0);
					TextView txt1 = (TextView) view
							.findViewById(R.id.order_item_name);
					txt1.setText(drugBean.getGoods_name());
					TextView txt2 = (TextView) view
							.findViewById(R.id.order_item_num);
					txt2.setText("x" + drugBean.getBuycount());
					TextView txt3 = (TextView) view
							.findViewById(R.id.order_item_money);
					txt3.setText("￥" + drugBean.getPrice());
					noscrlist.addView(view);
					// For ordinary orders, tapping a row opens DrugDetail. The order's store id
					// and name are first copied into the bean, because the detail screen receives
					// only the bean.
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (ob.getOrderType().equals("2") || ob.getOrderType().equals("3")) {

							} else {
								Intent intent = new Intent();
								intent.setClass(OrderDetailNew.this,
										DrugDetail.class);
								drugBean.setStoreId(ob.getStoreId());
								drugBean.setStostoreName(ob.getStoreName());
								intent.putExtra("drug", drugBean);
								startActivity(intent);
							}
						}
					});
				}
				paymoneytxt.setText("￥" + ob.getPaymoney());
				// Each deduction row is shown only when its value is not null, "0" or "0.0". The
				// check is on the text, so "5.5" shows "-￥5.5". These rows are only ever switched
				// to visible here.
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

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail_new);
		// initViews has to run before initEvents, because initEvents registers listeners on those
		// views and sends a request that uses orderId.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// context is kept so that the inner listeners and myAsyncTask can reach the activity's
		// dialogs and launch screens.
		context = this;
		intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		storename = intent.getStringExtra("storename");
		setActionTitle("订单详情");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		orderidtxt = (TextView) findViewById(R.id.orderd_orderid_txt);
		consigneeNametxt = (TextView) findViewById(R.id.orderd_consigneeName_txt);
		consigneeteltxt = (TextView) findViewById(R.id.orderd_consigneetel_txt);
		address_txt = (TextView) findViewById(R.id.orderd_address_txt);
		visiting_service_txt = (TextView) findViewById(R.id.orderd_visiting_service_txt);
		noscrlist = (LinearLayout) findViewById(R.id.orderddetail_goodslist);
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
		paymoneytxt = (TextView) findViewById(R.id.orderd_paymoney_txt);
		timetxt = (TextView) findViewById(R.id.orderd_time_txt);
		goodscosttxt = (TextView) findViewById(R.id.orderd_goodscost_txt);
		bottomBut1 = (Button) findViewById(R.id.orderd_but1);
		bottomBut2 = (Button) findViewById(R.id.orderd_but2);
		bottomBut3 = (Button) findViewById(R.id.orderd_but3);
		global_layout =(LinearLayout)findViewById(R.id.global_layout);
		fail_layout =(LinearLayout)findViewById(R.id.fail_layout);
		storeinfo=(LinearLayout)findViewById(R.id.orderd_store_info_layout);
		fail_but =(Button)findViewById(R.id.refresh_but);
		sendUserName = (TextView)findViewById(R.id.orderdetail_sendusername);
		sendUserPhone = (TextView)findViewById(R.id.orderdetail_senduserphone);
		store_name =(TextView)findViewById(R.id.orderdetail_storename);
		store_address =(TextView)findViewById(R.id.orderdetail_storeaddress);
		codetxt = (TextView)findViewById(R.id.orderd_code_txt);
		consignee_info = (LinearLayout)findViewById(R.id.orderd_consignee_info_layout);
		colocrline = (ImageView) findViewById(R.id.colocrline);
		code_layout = (LinearLayout)findViewById(R.id.orderd_code_layout);
		sendinfo_layout = (LinearLayout)findViewById(R.id.rderdetail_sendinfo_layout);
		operation_bottom = (LinearLayout)findViewById(R.id.bottom_operation_layout);
		sendinfo_line =findViewById(R.id.rderdetail_sendinfo_line);
	}

	@Override
	protected void initEvents() {
		fail_but.setOnClickListener(this);
		bottomBut1.setOnClickListener(this);
		bottomBut2.setOnClickListener(this);
		bottomBut3.setOnClickListener(this);
		storeinfo.setOnClickListener(this);
		store_name.setOnClickListener(this);
		store_address.setOnClickListener(this);
		// On first launch, onResume follows onCreate, so a second detail request is also sent.
		intenet();
	}

	/**
	 * Posts the order id and token to the detail endpoint with this activity as callback.
	 * onPreStart, onSuccess and onFinish receive the progress and the result.
	 */
	private void intenet() {
		HttpParams httpParams = new HttpParams();
		httpParams.put("id", orderId);
		httpParams.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.ORDERDTAIL, httpParams, OrderDetailNew.this, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_but:
			intenet();
			break;
		case R.id.orderd_CourierTel_txt:
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ob.getSendUserPhone()));
			startActivity(intent);
			break;
		case R.id.orderd_but3:
		case R.id.orderd_but2:
		case R.id.orderd_but1:
			if (storename == null || storename.equals("")) {
				return;
			}
			// Labels are compared with equals against the strings set in dataHandler. A label with
			// no branch, such as "申请退货", falls through with no action.
			if (((Button) v).getText().equals("去支付")) {
				Intent intent3 = new Intent();
				intent3.putExtra("orderid", orderId);
				intent3.putExtra("money", ob.getPaymoney());
				intent3.setClass(OrderDetailNew.this, OrderPay.class);
				startActivity(intent3);
			} else if (((Button) v).getText().equals("咨询")) {
				// Consulting opens a chat only when the order carries both an employee id and a
				// name. These are wrapped in a PharmacistBean for ChatActivity.
				if (ob.getEmployeeUserId()!=null && ob.getEmployeeName()!=null) {
					Intent intent5 = new Intent();
					PharmacistBean pb = new PharmacistBean();
					pb.setId(ob.getEmployeeUserId());
					pb.setName(ob.getEmployeeName());
					intent5.putExtra("PersonBase", pb);
					intent5.setClass(context, ChatActivity.class);
					startActivity(intent5);
				}
			} else if (((Button) v).getText().equals("确认收货")) {
				// Confirming receipt posts to order/accept with sign "3", so on success the detail
				// is reloaded and the new status relabels the buttons.
				path = HttpInterface.path + "order/accept";
				params.clear();
				params.put("orderId", orderId);
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path, params, "3"));
			} else if (((Button) v).getText().equals("评价")) {
				Intent intent4 = new Intent();
				intent4.putExtra("orderid", orderId);
				intent4.setClass(OrderDetailNew.this, CommentActivity.class);
				startActivity(intent4);
			} else if (((Button) v).getText().equals("再下一单")) {
				// Reordering opens the store page only when the order has a store id.
				if (TextUtils.notEmpty(ob.getStoreId())) {
					Intent intent2 = new Intent();
					intent2.putExtra("orderid", ob.getOrderId());
					DrugStoreBean dsb =new DrugStoreBean();
					dsb.setId(ob.getStoreId());
					intent2.putExtra("DrugStoreBean", dsb);
					intent2.setClass(context, StoreSingePageActivity.class);
					startActivity(intent2);
				}
			} else if (((Button) v).getText().equals("取消订单")) {
				// Cancelling posts to order/cancel with sign "2", so on success the cancel screen
				// opens and this one closes.
				path = HttpInterface.path + "order/cancel";
				params.clear();
				params.put("orderId", orderId);
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path, params, "2"));
			} else if (((Button) v).getText().equals("申请退货")
					|| ((Button) v).getText().equals("申请退款")) {
			} else if (((Button) v).getText().equals("订单轨迹")) {
				Intent intent1 = new Intent();
				intent1.putExtra("orderId", orderId);
				intent1.setClass(OrderDetailNew.this, DadaLogisticsActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.orderdetail_storename:
			// Special-offer and points orders (types "2" and "3") have no store page to open.
			if (ob.getOrderType().equals("2") || ob.getOrderType().equals("3")) {
				return;

			} else {
				Intent intent7 = new Intent(this, StoreSingePageActivity.class);
				DrugStoreBean dsb =new DrugStoreBean();
				dsb.setId(ob.getStoreId());
				intent7.putExtra("DrugStoreBean", dsb);
				startActivity(intent7);
			}
			break;
		case R.id.orderdetail_storeaddress:
			if (storename == null || storename.equals("")) {
				return;
			}
			DrugStoreBean drugstore = new DrugStoreBean();
			drugstore.setAddress(ob.getStoreAddress());
			// Double.valueOf throws if a coordinate string is null or is not a number.
			drugstore.setLongitude(Double.valueOf(ob.getStoreLongitude()));
			drugstore.setLatitude(Double.valueOf(ob.getStoreLatitude()));
			if (drugstore.getAddress() != null) {
				Intent in = new Intent(this, BaiDuMap.class);
				in.putExtra("sign", "show");
				in.putExtra("addrStr", drugstore.getAddress());
				in.putExtra("longitude", drugstore.getLongitude());
				in.putExtra("latitude", drugstore.getLatitude());
				startActivity(in);
			}
			break;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void finish() {
		// Hands the last known trade status back to the caller as "orderState", and only once a
		// detail has loaded. The result must be set before finish delivers it.
		if (ob != null && ob.getTradeStatus() != null) {
			intent.putExtra("orderState", ob.getTradeStatus());
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is reloaded each time the screen becomes visible again, for example after
		// returning from payment or review.
		intenet();
	}

	@Override
	public void onFinish(String url) {

		// Paired with onPreStart, so the loading dialog covers each request made through
		// HttpUtils_2.
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {

		showLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String t) {

		super.onSuccess(url, t);

		// Responses for the TOKENPASS URL are skipped, and only bodies with "success" true are
		// acted on.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			try {
				JSONObject jo = new JSONObject(t);
				if (!jo.isNull("success") && jo.getBoolean("success")) {
					if (url.equals(HttpInterface.ORDERDTAIL)) {
						global_layout.setVisibility(View.VISIBLE);
						JSONObject obj = jo.getJSONObject("data");
						// The parsed order replaces ob before the message is sent. The handler
						// does not read the message code 1001.
						ob = OrderBean.jsonResolve(obj);
						dataHandler.sendEmptyMessage(1001);
					} else if (url.equals(HttpInterface.afreshorde)) {
						// A successful reorder request opens the cart for the same store and
						// closes this screen.
						Intent intent = new Intent();
						intent.setClass(context,ShoppingCar.class);
						intent.putExtra("drugstorename", ob.getStoreName());
						intent.putExtra("drugstoreid", ob.getStoreId());
						startActivity(intent);
						finish();
					}
				}
			} catch (JSONException e) {
				// A malformed body is only logged, and the screen keeps its previous contents.
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
	}
	
	/**
	 * Requests the reorder endpoint with the loaded order's id; onSuccess handles the reply. It
	 * reads ob, so a detail must have loaded first.
	 */
	public void addOrder() {
		HttpParams httpParams = new HttpParams();
		httpParams.put("orderid", ob.getOrderId());
		httpParams.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(context.kJHttp,
				HttpInterface.afreshorde, httpParams, OrderDetailNew.this, true);
	}
	
	// sign: "2" after cancelling the order, "3" after confirming receipt
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The constructor receives the activity's shared params map, and the task keeps that same
		 * object.
		 */
		String path;
		Map<String, String> params;
		/**
		 * The raw response body, set on the background thread and read in onPostExecute.
		 */
		private String data;
		String sign;

		public myAsyncTask(String path, Map<String, String> params, String sign) {
			this.path = path;
			this.params = params;
			this.sign = sign;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog opens on the main thread before the post and closes in
			// onPostExecute.
			context.showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// A non-null body counts as success here; whether the action worked is decided from
			// its JSON.
			data = HttpUtils_2.post(path, params);

			return data != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			if (result) {
				try {
					JSONObject jo = new JSONObject(data);
					// On failure, the toast text comes from "msg", then "message", then the
					// fallback "未知错误" (unknown error).
					if (!jo.isNull("success") && jo.getBoolean("success")) {

						global_layout
								.setVisibility(View.VISIBLE);
						if (sign.equals("1")) {

						} else if (sign.equals("2")) {
							Intent intent = new Intent();
							intent.putExtra("orderid", orderId);
							intent.setClass(OrderDetailNew.this,
									OrderCancle.class);
							startActivity(intent);
							finish();
						} else if (sign.equals("3")) {
							intenet();
						}
					} else if(!jo.isNull("msg")){
						showShortToast(jo.getString("msg"));
					}else if(!jo.isNull("message")){
						showShortToast(jo.getString("message"));
					}else {
						showShortToast("未知错误");
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				// A null body shows the fail layout. Its refresh button reloads the order detail,
				// not the failed action.
				fail_layout.setVisibility(View.VISIBLE);
			}
		}

	}
	
	/**
	 * Shows the consignee panel with the courier row and its divider, and hides the pickup code.
	 */
	private void allInfoShow(){
		consignee_info.setVisibility(View.VISIBLE);
		colocrline.setVisibility(View.VISIBLE);
		sendinfo_layout.setVisibility(View.VISIBLE);
		sendinfo_line.setVisibility(View.VISIBLE);
		code_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Like allInfoShow, but the courier row and its divider are hidden.
	 */
	private void storeInfoShow(){
		consignee_info.setVisibility(View.VISIBLE);
		colocrline.setVisibility(View.VISIBLE);
		sendinfo_layout.setVisibility(View.GONE);
		sendinfo_line.setVisibility(View.GONE);
		code_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows only the pickup code and hides the consignee panel and its line. The courier row is
	 * left as it was.
	 */
	private void codeShow(){
		consignee_info.setVisibility(View.GONE);
		colocrline.setVisibility(View.GONE);
		code_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the consignee panel, its line and the pickup code together.
	 */
	private void allDismiss(){
		consignee_info.setVisibility(View.GONE);
		colocrline.setVisibility(View.GONE);
		code_layout.setVisibility(View.GONE);
	}
}
