/*
 * Drives the order-confirmation screen: it loads the order summary from the server, lets the user
 * change delivery mode, coupon, credits, address, invoice and memo, and then submits the order.
 * Every server call goes through myAsyncTask with a sign code ("1" load view, "2" submit, "3"
 * credits price, "4" delivery price, "5" coupon price), and onPostExecute branches on that code.
 * The tasks share the params map and the datad response buffer with the activity. Pending choices
 * (tempcouponid, tempuseintegral, the new delivery mode) are committed only after the matching
 * price request succeeds, and changeMoney refreshes the totals from each price response.
 */
package com.brivalio.brivalio2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.ReceivingAddress;
import com.brivalio.brivalio2c.myview.NoScrollLitview;
import com.brivalio.brivalio2c.myview.OnClickItem;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * onActivityResult only acts when resultCode equals this value, so screens opened for a result
	 * must set 1 explicitly. Android's Activity.RESULT_OK is -1 and would be ignored.
	 */
	public static int Result_OK=1;
	private OrderActivity context;
	
	private RadioButton paymethod1,paymethod2,deliverymethod1,deliverymethod2;
	private LinearLayout paymethod1l,paymethod2l,deliverymethod1l,deliverymethod2l,address,
	invoice,remakes,addition_layout,Card,daddress;
	private CheckBox addition_layout_c1,addition_layout_c2,addition_layout_c3;
	private NoScrollLitview listview;
	private AlertDialog.Builder integraldialog;
	private EditText integraldiae;
	private LayoutInflater inflater;
	private TextView moneytxt,integralsubtxt,paymoneytxt,addresstxt,usernametxt,
	phonenumtxt,invoicetitletxt,remaketxt,deliverymoneys_txt,deliverymoney_txt1,
	deliverymoney_txt,discountmoney_txt,cardsubtxt,cardnumtxt,integralnumtxt,cardmoneytxt,cardnametxt,useintegralnumedit;
	private LinearLayout integralsubtractrmoney_layout,cardsubtractrmoney_layout,discountmoney_layout;
	private Button paybut,refresh_but;
	/**
	 * Sent as the "payment" field on submit. After a successful submit, "1" routes to OrderPay
	 * when the amount is nonzero; any other value routes straight to PayResult.
	 */
	private String payment="1";//默认在线支付
	/**
	 * Changed only in the sign "4" success branch, so it always reflects the delivery mode the
	 * server last priced, not just the radio the user tapped.
	 */
	private String deliverymethod="1";//默认配送
	private String invoicetype="0";//默认不需要发票
	private String invoicehead;//发票抬头
	private String buyermemo;//买家备注
	private String couponid;//优惠劵id
	private String referrerid;//推荐人
	private String goodsamount;
	private String goodsid;
	public String addressid;//收货地址id
	/**
	 * Goods rows from the last sign "1" response. The list click handler indexes into it by row
	 * position, so it must stay in the same order as the views added to listview.
	 */
	private List<DrugBean> dlist=new ArrayList<DrugBean>();
	private LinearLayout zong_layout;
	/**
	 * One map reused by every request: each caller clears and refills it. The task keeps a
	 * reference to this same map, not a copy, so it should not be rebuilt while a request is still
	 * running.
	 */
	private Map<String, String> params=new HashMap<String, String>();
	public String couponAmount;//优惠劵数量，为0时不能选择优惠劵
	public String storeCity;
	public String goodsCost;//商品合计金额
	public String integral;//积分数>0 才能输入积分
	public String integrals;//积分描述
	public String costcreditsMoney;//积分抵扣金额
	public String payTotalMoney;
	public String freightFee;//运费
	public String receivingPreson;//收货人
	public String receivingPresonTel;
	public String addresss,addressPlus;
	public String paycouponMoney;//优惠抵扣金额
	private String storeid,storename,cardname,cardyouhui;
	/**
	 * Coupon picked in ChooseCard but not yet priced; it is copied into couponid only when the
	 * sign "5" request succeeds.
	 */
	private String tempcouponid;
	/**
	 * Credits currently applied, as returned in the "integral" field of a price response. Null
	 * until a response sets it, in which case submit omits costcredits.
	 */
	private String useintegral;
	/**
	 * Support codes from the sign "1" response. When switching back to delivery, the
	 * extra-services row is shown again only if this array is non-empty.
	 */
	public String[] suparray;
	/**
	 * Raw response text written by doInBackground and read by onPostExecute of the same task; it
	 * is reset to null after every task finishes.
	 */
	public String datad;
	/**
	 * Credits entered in the dialog (possibly clamped), held until the sign "3" price request
	 * succeeds and it becomes useintegral.
	 */
	protected String tempuseintegral;
	boolean intenetresult;
	/**
	 * Reads the store, referrer and goods extras. goodsid and goodsamount stay null when the
	 * starting Intent omits them, and every request then leaves those fields out.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		Intent intent = getIntent();
		storeid=intent.getStringExtra("storeid");
		storename=intent.getStringExtra("storename");
		referrerid=intent.getStringExtra("referrerid");
		goodsid=intent.getStringExtra("goodsid");
		goodsamount=intent.getStringExtra("goodsamount");
		setActionTitle("确认订单");
		initViews();
		initEvents();
	}
	/**
	 * Binds the views and wires the radio listeners. Handling of the clickable rows is attached
	 * separately in initEvents.
	 */
	@Override
	protected void initViews() {
		context=this;
		listview=(NoScrollLitview) findViewById(R.id.mylistview);
		// Used later both for the credits dialog's EditText and for each goods row in the list.
		inflater = (LayoutInflater)getSystemService(context.LAYOUT_INFLATER_SERVICE);//初始化 容器--inflater
		address=(LinearLayout) findViewById(R.id.order_address_layout);
		daddress=(LinearLayout) findViewById(R.id.order_address_dlayout);
		invoice=(LinearLayout) findViewById(R.id.order_invoice_layout);
		remakes=(LinearLayout) findViewById(R.id.order_remakes_layout);
		addition_layout=(LinearLayout) findViewById(R.id.order_deliverymethod_addition_layout);
		addition_layout_c1=(CheckBox) findViewById(R.id.order_deliverymethod_addition_r1);
		addition_layout_c2=(CheckBox) findViewById(R.id.order_deliverymethod_addition_r2);
		addition_layout_c3=(CheckBox) findViewById(R.id.order_deliverymethod_addition_r3);
		Card=(LinearLayout) findViewById(R.id.order_Card_layout);
		zong_layout=(LinearLayout) findViewById(R.id.ordera_zong_layout);
		refresh_but=(Button) findViewById(R.id.ordera_refresh_but);
		cardmoneytxt=(TextView) findViewById(R.id.order_cardmoney_txt);
		cardnumtxt=(TextView) findViewById(R.id.order_cardnum_txt);
		cardnametxt=(TextView) findViewById(R.id.order_cardname_txt);

		// 支付及方式
		paymethod1=(RadioButton) findViewById(R.id.order_paymethod_rb1);
		paymethod2=(RadioButton) findViewById(R.id.order_paymethod_rb2);
		deliverymethod1=(RadioButton) findViewById(R.id.order_deliverymethod_rb1);
		deliverymethod2=(RadioButton) findViewById(R.id.order_deliverymethod_rb2);
		paymethod1l=(LinearLayout) findViewById(R.id.order_paymethod_rb1_layout);
		paymethod2l=(LinearLayout) findViewById(R.id.order_paymethod_rb2_layout);
		deliverymethod1l=(LinearLayout) findViewById(R.id.order_deliverymethod_rb1_layout);
		deliverymethod2l=(LinearLayout) findViewById(R.id.order_deliverymethod_rb2_layout);
		moneytxt=(TextView) findViewById(R.id.order_money_txt);
		integralsubtxt=(TextView) findViewById(R.id.order_integralsubtractrmoney_txt);
		paymoneytxt=(TextView) findViewById(R.id.order_paymoney_txt);
		paybut=(Button) findViewById(R.id.order_pay_but);
		integralsubtractrmoney_layout=(LinearLayout) findViewById(R.id.order_integralsubtractrmoney_layout);
		cardsubtractrmoney_layout=(LinearLayout) findViewById(R.id.order_cardsubtractrmoney_layout);
		discountmoney_layout=(LinearLayout) findViewById(R.id.order_discountmoney_layout);
		usernametxt=(TextView) findViewById(R.id.order_username_txt);
		phonenumtxt=(TextView) findViewById(R.id.order_phonenum_txt);
		addresstxt=(TextView) findViewById(R.id.order_address_txt);
		invoicetitletxt=(TextView) findViewById(R.id.order_invoicetitle_txt);
		remaketxt=(TextView) findViewById(R.id.order_remake_txt);
		integralnumtxt=(TextView) findViewById(R.id.order_Integralnum_txt);//可用积分
		useintegralnumedit=(TextView) findViewById(R.id.order_useintegralnum_edit);//使用积分
		deliverymoney_txt=(TextView) findViewById(R.id.order_deliverymoney_txt);
		deliverymoneys_txt=(TextView) findViewById(R.id.order_nodeliverymoney_txt);
		deliverymoney_txt1=(TextView) findViewById(R.id.order_deliverymoney_txt1);
		discountmoney_txt =(TextView) findViewById(R.id.order_discountmoney_txt);
		cardsubtxt=(TextView) findViewById(R.id.order_cardsubtractrmoney_txt);
		
		// Each pay radio unchecks the other, so only one stays checked. The unchecked radio's
		// listener then fires with isChecked false and does nothing. Checking the first radio sets
		// payment to "2" and checking the second sets it to "1".
		paymethod1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					paymethod2.setChecked(false);
					payment="2";//选择线下支付
				}
			}
		});
		paymethod2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					paymethod1.setChecked(false);
					payment="1";
				}
			}
		});
		// The delivery radios only keep each other exclusive. They never change deliverymethod;
		// that happens in the sign "4" success branch once the new freight price is known.
		deliverymethod1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					deliverymethod2.setChecked(false);
					intenetresult=true;
				}
			}
		});
		deliverymethod2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					deliverymethod1.setChecked(false);
					intenetresult=true;
				}
			}
		});
	}
	/**
	 * Routes clicks from the rows, buttons and credits field to onClick, and opens a goods detail
	 * screen when a list row is tapped.
	 */
	@Override
	protected void initEvents(){
		useintegralnumedit.setOnClickListener(this);
		refresh_but.setOnClickListener(this);
		paymethod1l.setOnClickListener(this);
		paymethod2l.setOnClickListener(this);
		deliverymethod1l.setOnClickListener(this);
		deliverymethod2l.setOnClickListener(this);
		address.setOnClickListener(this);
		invoice.setOnClickListener(this);
		remakes.setOnClickListener(this);
		Card.setOnClickListener(this);
		paybut.setOnClickListener(this);
		listview.setOnclickItem(new OnClickItem() {//list 中 项的点击
			@Override
			public void clickItem(int position, View view) {
				// The row position is used directly as an index into dlist, which matches because
				// the rows are added in dlist order.
				if (!dlist.isEmpty()) {
					DrugBean drug = dlist.get(position);
					if (drug != null) {
						// Sets the flag checked in onResume, so returning from the detail screen
						// reloads the order view.
						sign1True=true;
						Intent intent = new Intent();
						intent.setClass(OrderActivity.this, DrugDetail.class);
						drug.setStoreId(drug.getStoreId());
						drug.setStostoreName(storename);
						intent.putExtra("drug", drug);
						startActivity(intent);
					}
				}
			}
		});
	}
	@Override
	protected void onResume() {
		if(sign1True){
			intenet();
			sign1True=false;
		}
		super.onResume();
	}
	/**
	 * Builds the sign "1" GET request for the order view. It is sent with storeid and token, plus
	 * the referrer and goods fields only when present.
	 */
	private void intenet(){
		final String path="http://203.0.113.23:8080/morder/view";
		params.clear();
		params.put("storeid",storeid);
		if(referrerid!=null){
			params.put("referrerid", referrerid);
		}
		//不为空时才提交
		if(goodsamount!=null){
			params.put("goodsamount", goodsamount);
		}
		if(goodsid!=null){
			params.put("goodsid", goodsid);
		}
		params.put("token", userBean.getToken());
		putAsyncTask(new myAsyncTask(path, params, "1"));
	}
	/**
	 * Central click handler for the order screen. Delivery switches, credits and submit each build
	 * a request in the shared params map; the address, invoice, memo and coupon rows open other
	 * screens for a result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//配送方式切换，网络请求
		case R.id.order_deliverymethod_rb1_layout://配送
			// A request is sent only when the tapped mode differs from the current one. It asks
			// for freighttype "1", and the sign "4" handler then flips deliverymethod on success
			// or restores the radios on failure.
			if (!deliverymethod.equals("1")) {
				final String path1="http://203.0.113.23:8080/order/price";
				params.clear();
				params.put("storeid", storeid);
				if(goodsamount!=null){
					params.put("goodsamount", goodsamount);
				}
				if(goodsid!=null){
					params.put("goodsid", goodsid);
				}
				params.put("freighttype", "1");
				params.put("couponid", couponid);
				params.put("costcredits", useintegral);
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path1, params, "4"));
			}
			break;
		case R.id.order_deliverymethod_rb2_layout://自提
			// Mirror of the delivery case: it asks for freighttype "2" (self pickup) and waits for
			// the sign "4" response before committing the change.
			if (!deliverymethod.equals("2")) {
				final String path2="http://203.0.113.23:8080/order/price";
				params.clear();
				params.put("storeid", storeid);
				params.put("freighttype", "2");
				params.put("couponid", couponid);
				if(goodsamount!=null){
					params.put("goodsamount", goodsamount);
				}
				if(goodsid!=null){
					params.put("goodsid", goodsid);
				}
				params.put("costcredits", useintegral);
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path2, params, "4"));
			}
			break;
		case R.id.order_address_layout://收货地址
			Intent intent = new Intent();
			intent.setClass(this,AddressList.class);
			intent.putExtra("sign", "order");
			intent.putExtra("addressId", addressid);
			// Request code 1 is matched in onActivityResult, which fills in the receiver, phone
			// and address and stores the new addressid.
			startActivityForResult(intent, 1);
			break;
		//发票信息
		case R.id.order_invoice_layout:
			Intent intent3 = new Intent();
			intent3.setClass(this,Invoiceinfo.class);
			if(invoicehead!=null){
				intent3.putExtra("invoicehead", invoicehead);
			}
			startActivityForResult(intent3, 4);
			break;
			//买家留言
		case R.id.order_remakes_layout:
			Intent intent1 = new Intent();
			intent1.setClass(this,OrderRemakes.class);
			if(buyermemo!=null){
				intent1.putExtra("buyermemo", buyermemo);
			}
			startActivityForResult(intent1, 3);
			break;
			//优惠劵
		case R.id.order_Card_layout:
			// The coupon screen opens only when the last response reported a coupon count that is
			// neither empty nor "0"; otherwise the tap does nothing.
			if(couponAmount!=null&&!couponAmount.equals("")&&!couponAmount.equals("0")){
				Intent intent2 = new Intent();
				intent2.setClass(this,ChooseCard.class);
				intent2.putExtra("integral", useintegral);
				intent2.putExtra("storename", storename);
				intent2.putExtra("storeid", storeid);
				if(couponid!=null){
					intent2.putExtra("couponid", couponid);//设置默认值
				}
				if(referrerid!=null){
					intent2.putExtra("referrerid", referrerid);
				}
				if(goodsamount!=null){
					intent2.putExtra("goodsamount", goodsamount);
				}
				if(goodsid!=null){
					intent2.putExtra("goodsid", goodsid);
				}
				startActivityForResult(intent2, 2);
			}
			break;
		case R.id.order_useintegralnum_edit://编辑积分使用
			// With no usable credits, the tap only shows a toast. Otherwise a dialog asks for an
			// amount, whose text doubles as the dialog message.
			if(integral!=null&&!integral.equals("0")&&!integral.equals("")){
				integraldialog=new AlertDialog.Builder(this);
				integraldiae=(EditText) inflater.inflate(R.layout.integral_edittext, null);
				integraldialog.setTitle("请输入使用积分").setMessage(integrals).setIcon(android.R.drawable.ic_dialog_info)
				.setView(integraldiae)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String inputintegral=integraldiae.getText().toString().trim();
						// A lone "." is rejected before parsing; any other non-empty text goes
						// through Double.valueOf.
						if(inputintegral.equals(".")){
							showShortToast("格式不正确");
						}else{
							if(TextUtils.notEmpty(inputintegral)){
								Double integraluse= Double.valueOf(integraldiae.getText().toString().trim());
								// The entry is capped at the available credits. With integral
								// "50", typing 80 gives "50", while typing 30 gives "30.0" because
								// the Double is turned into a string.
								if(integraluse>Double.valueOf(integral)){
									tempuseintegral=integral;
								}else{
									tempuseintegral=integraluse+"";
								}
								final String path="http://203.0.113.23:8080/order/price";
								params.clear();
								params.put("storeid", storeid);
								if(goodsid!=null){
									params.put("goodsid", goodsid);
								}
								if(goodsamount!=null){
									params.put("goodsamount", goodsamount);
								}
								if(referrerid!=null){
									params.put("referrerid", referrerid);
								}
								if(couponid!=null){
									params.put("couponid", couponid);
								}
								params.put("costcredits", tempuseintegral);
								params.put("freighttype", deliverymethod);
								// Unlike the other requests, this one reads the token from the
								// "userinfo" shared preferences instead of userBean.
								params.put("token", getSharedPreferences("userinfo", MODE_PRIVATE).getString("token", null));
								putAsyncTask(new myAsyncTask(path, params, "3"));
							}else{
								showShortToast("请输入积分");
							}
						}
					}
				}).setNegativeButton("取消", null);
				integraldialog.show();
			}else{
				showShortToast("您没有积分");
			}
			break;
		case R.id.order_paymethod_rb1_layout:
			paymethod1.setChecked(true);
			break;
		case R.id.order_paymethod_rb2_layout:
			paymethod2.setChecked(true);
			break;
		case R.id.order_pay_but://请提提交订单 网络请求
			// Submission requires a store and a known, non-"0" payable total, so nothing is sent
			// before a price or view response has set payTotalMoney.
			if(storeid!=null&&payTotalMoney!=null&&!payTotalMoney.equals("0")){
				final String path="http://203.0.113.23:8080/morder/add";
				params.clear();
				params.put("storeid", storeid);
				params.put("freighttype", deliverymethod);
				// Extra services and an address are needed only for delivery (mode "1"). Without
				// an address the method returns before any request and only shows a toast.
				if (deliverymethod.equals("1")) {
					// 附加的增量服务
					StringBuffer sb=new StringBuffer();
					if(addition_layout_c1.isChecked()){
						sb.append("1,");
					}
					if(addition_layout_c2.isChecked()){
						sb.append("2,");
					}
					if(addition_layout_c3.isChecked()){
						sb.append("3,");
					}
					// The trailing comma is cut off: with boxes 1 and 3 checked, sb is "1,3," and
					// supports is sent as "1,3". If no box is checked, the field is omitted.
					if(sb.toString().length()>0){
						params.put("supports", sb.toString().substring(0,sb.toString().length()-1));
					}
					if(addressid!=null&&!addressid.equals("")){
						params.put("addressid", addressid);
					}else{
						showShortToast("请填写地址");
						return;
					}
				}
				if(goodsid!=null){
					params.put("goodsid", goodsid);
				}
				if(goodsamount!=null){
					params.put("goodsamount", goodsamount);
				}
				if(buyermemo!=null&&!buyermemo.equals("")){
					params.put("buyermemo", buyermemo);
				}
				params.put("payment", payment);
				params.put("invoicetype", invoicetype);
				// The invoice head is sent only for invoice types 1 and 2, matching the types for
				// which onActivityResult keeps a title.
				if(invoicetype.equals("2")||invoicetype.equals("1")){
					params.put("invoicehead", invoicehead);
				}
				if(couponid!=null){
					params.put("couponid", couponid);
				}
				if(useintegral!=null){
					params.put("costcredits", useintegral);
				}
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path, params, "2"));
			}
			break;
		case R.id.ordera_refresh_but:
			refresh_but.setVisibility(View.GONE);
			intenet();
			break;
		default:
			break;
		}
	}
	/**
	 * Handles returns from the address (1), coupon (2), memo (3) and invoice (4) screens. Only
	 * results whose resultCode equals Result_OK are processed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Result_OK){
			if (requestCode == 1) {// 收货地址
				if (data != null) {
					//返回一个收货地址
					ReceivingAddress addressbean=(ReceivingAddress) data.getSerializableExtra("addressbean");
					usernametxt.setText(addressbean.getReceivingPresonName());
					phonenumtxt.setText(addressbean.getReceivingPresonTel());
					addresstxt.setVisibility(View.VISIBLE);
					//详细地址
					if(TextUtils.notEmpty(addressbean.getAddress())&&TextUtils.notEmpty(addressbean.getAddressPlus())){
						addresstxt.setText(addressbean.getAddress()+","+addressbean.getAddressPlus());
					}else{
						if(TextUtils.notEmpty(addressbean.getAddress())){
							addresstxt.setText(addressbean.getAddress());
						}else{
							addresstxt.setText(addressbean.getAddressPlus());
						}
					}	addressid = addressbean.getId();
				}
			}else if(requestCode == 2){//优惠劵
				// The picked coupon is held in tempcouponid and priced first; couponid and the
				// coupon labels change only when the sign "5" response succeeds.
				tempcouponid=data.getStringExtra("cardid");
				cardname=data.getStringExtra("cardname");
				cardyouhui=data.getStringExtra("cardyouhui");
				final String path="http://203.0.113.23:8080/order/price";
				params.clear();
				params.put("storeid", storeid);
				if(tempcouponid!=null){
					params.put("couponid", tempcouponid);
				}
				if(goodsamount!=null){
					params.put("goodsamount", goodsamount);
				}
				if(goodsid!=null){
					params.put("goodsid", goodsid);
				}
				if(useintegral!=null){
					params.put("costcredits", useintegral);
				}
				params.put("freighttype", deliverymethod);
				params.put("token", userBean.getToken());
				// The current delivery mode and applied credits go along, so the returned price
				// reflects all choices together.
				putAsyncTask(new myAsyncTask(path, params, "5"));
			}else if(requestCode==3){
				String remark=data.getStringExtra("remark");
				if(remark!=null&&!remark.equals("")){
					buyermemo=remark;
					remaketxt.setText(remark);
				}else{
					buyermemo=null;
					remaketxt.setText("如需特殊说明，请填写");
				}
			}else if(requestCode==4){//发票信息返回
				// The invoice type comes back as an int that defaults to 0 and is stored as a
				// string, for example "0" for no invoice.
				invoicetype=data.getIntExtra("type", 0)+"";
				if(invoicetype.equals("2")||invoicetype.equals("1")){
					invoicehead=data.getStringExtra("title");
					invoicetitletxt.setText(invoicehead);
				}else{
					invoicehead=null;
					invoicetitletxt.setText("如需发票，请填写发票信息");
				}
			}
		}
	}
	//获取跟钱相关的数据的解析
	public void changeMoney(JSONObject jo){
		// Copies the money fields of a price response into the fields and labels. Each key is
		// applied only when present and non-null, so an absent key leaves the previous value on
		// screen. The deduction rows are hidden when their amount is 0.
		try {
			JSONObject obj=jo.getJSONObject("obj");//price返回的obj
			//积分扣减金额
			if(!obj.isNull("costcreditsMoney")){
				costcreditsMoney=obj.getString("costcreditsMoney");
				if(obj.getDouble("costcreditsMoney")!=0){
					integralsubtxt.setText("-￥"+costcreditsMoney);
					integralsubtractrmoney_layout.setVisibility(View.VISIBLE);
				}else{
					integralsubtractrmoney_layout.setVisibility(View.GONE);
				}
			}
			//优惠卷金额
			if(!obj.isNull("paycouponMoney")){
				paycouponMoney=obj.getString("paycouponMoney");
				if(obj.getDouble("paycouponMoney")!=0){
					cardsubtxt.setText("-￥"+paycouponMoney);
					cardsubtractrmoney_layout.setVisibility(View.VISIBLE);
				}else{
					cardsubtractrmoney_layout.setVisibility(View.GONE);
				}
			}
			//商品合计金额
			if(!obj.isNull("goodsCost")){
				goodsCost=obj.getString("goodsCost");
				moneytxt.setText("￥"+goodsCost);
			}
			//使用积分
			if(!obj.isNull("integral")){
				// The server's "integral" value replaces useintegral, so the applied credits shown
				// are whatever the server accepted.
				useintegral=obj.getString("integral");
				if(useintegral!=null){
					useintegralnumedit.setText(useintegral+"");
				}else{
					useintegralnumedit.setText("0");
				}
			}
			//支付总金额
			if(!obj.isNull("payTotalMoney")){
				payTotalMoney=obj.getString("payTotalMoney");
				paymoneytxt.setText("￥"+payTotalMoney);
			}
			//优惠卷数量
			if(!obj.isNull("couponAmount")){
				// Refreshing couponAmount here also changes whether the coupon row can open
				// ChooseCard.
				couponAmount=obj.getString("couponAmount");
				cardnumtxt.setText("共"+couponAmount+"张");
			}//可用积分
			// Available credits are updated only when the card map reports success; integral then
			// controls whether the credits dialog opens.
			if(!obj.isNull("vipCardMap")){
				JSONObject vipCardMap=obj.getJSONObject("vipCardMap");
				if(vipCardMap.getBoolean("success")){
					integrals=vipCardMap.getString("msg");
					integralnumtxt.setText(integrals);
					integral=vipCardMap.getString("integral");
				}
			}//商品优惠金额
			if(!obj.isNull("goodsDiscountMoney")){
				String	goodsDiscountMoney=obj.getString("goodsDiscountMoney");
				paycouponMoney=obj.getString("goodsDiscountMoney");
				if(obj.getDouble("goodsDiscountMoney")!=0){
					discountmoney_txt.setText("-￥"+goodsDiscountMoney);
					discountmoney_layout.setVisibility(View.VISIBLE);
				}else{
					discountmoney_layout.setVisibility(View.GONE);
				}
			} //配送费
			if(!obj.isNull("freightFee")){
				freightFee=obj.getString("freightFee");
				deliverymoney_txt1.setText("￥"+freightFee);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//actionbar回退
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The home button finishes the screen; every menu item is reported as handled by returning
		// true.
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
	/**
	 * Runs one request off the UI thread. The sign code selects GET (sign "1") or POST (signs "2"
	 * to "5") and tells onPostExecute which result branch to take.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean>{
		String path;
		Map<String, String> params;
		String sign;
		public myAsyncTask(String path,Map<String, String> params,String sign) {
			this.path=path;
			this.params=params;
			this.sign=sign;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The pay button stays disabled from here until onPostExecute re-enables it, which
			// prevents a submit while a request is pending.
			context.showLoadingDialog();
			paybut.setEnabled(false);
		}
		/**
		 * Stores a non-null response in datad and returns true. A null response, an unknown sign
		 * or an encoding error returns false, which onPostExecute treats as a network failure.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				//networkRequest 将会在这边操作
				if (sign.equals("1")) {
					String data=HttpUtils_2.sendget(path, this.params);
					if(data!=null){
						datad=data;
						return true;
					}
				}else if(sign.equals("2")||sign.equals("3")||sign.equals("4")||sign.equals("5")){
					String data=HttpUtils_2.post(path, this.params);
					if(data!=null){
						datad=data;
						return true;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}
		/**
		 * Parses datad and dispatches on sign. The loading dialog is closed first, and the pay
		 * button is re-enabled and datad cleared at the end on every path, apart from an unchecked
		 * runtime exception.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();//关闭加载框
			if(result){
				try {
					JSONObject jo=new JSONObject(datad);
					// The response counts as a success only if "success" is present and true; a
					// missing key falls into the failure branch below.
					if(!jo.isNull("success")&&jo.getBoolean("success")){//success为true预示着接口没有问题
						intenetresult=true;
						// Initial load: it shows the main layout, then fills coupons, credits,
						// extra services, the default address, freight, totals and the goods rows
						// from obj.
						if (sign.equals("1")) {
							zong_layout.setVisibility(View.VISIBLE);
							JSONObject obj=jo.getJSONObject("obj");
							//优惠劵数量，为0时不能选择优惠劵
							couponAmount=obj.getString("couponAmount");
							cardnumtxt.setText("共"+couponAmount+"张");
							//可用积分
							JSONObject vipCardMap=obj.getJSONObject("vipCardMap");
							if(vipCardMap.getBoolean("success")){
								integrals=vipCardMap.getString("msg");
								integralnumtxt.setText(integrals);
								integral=vipCardMap.getString("integral");
							}
							//增量服务
							JSONArray supportServiceType=obj.getJSONArray("supportServiceType");
							// Server codes "008", "009" and "010" reveal checkboxes c1 to c3,
							// which the submit branch sends as "1", "2" and "3". Other codes are
							// kept in suparray but show no checkbox.
							if(supportServiceType.length()>0){//如果有增量数据，就初始化当前控件
								addition_layout.setVisibility(View.VISIBLE);//需要增值服务
								suparray=new String[supportServiceType.length()];
								for (int i = 0; i < supportServiceType.length(); i++) {
									suparray[i]=supportServiceType.getJSONObject(i).getString("supportCode");
									String supportCode=supportServiceType.getJSONObject(i).getString("supportCode");
									if(supportCode.equals("008")){
										addition_layout_c1.setVisibility(View.VISIBLE);
									}else if(supportCode.equals("009")){
										addition_layout_c2.setVisibility(View.VISIBLE);
									}else if(supportCode.equals("010")){
										addition_layout_c3.setVisibility(View.VISIBLE);
									}
								}
							} else {
								addition_layout.setVisibility(View.GONE);
							}
							//收货地址
							if(!obj.isNull("UserAddress")){//如果有收货地址
								addresstxt.setVisibility(View.VISIBLE);
								JSONObject UserAddress=obj.getJSONObject("UserAddress");
								addressid=UserAddress.getString("id");
								addresss =UserAddress.getString("address");
								UserAddress.isNull("");
								//详细地址
								addressPlus=UserAddress.getString("houseNumber");
								if(TextUtils.notEmpty(addresss)&&TextUtils.notEmpty(addressPlus)){
									addresstxt.setText(addresss+","+addressPlus);
								}else{
									if(TextUtils.notEmpty(addresss)){
										addresstxt.setText(addresss);
									}else if(TextUtils.notEmpty(addressPlus)){
										addresstxt.setText(addressPlus);
									}
								}
								
								receivingPreson=UserAddress.getString("receivingPreson");
								usernametxt.setText(receivingPreson);//收件人
								receivingPresonTel=UserAddress.getString("receivingPresonTel");
								phonenumtxt.setText(receivingPresonTel);//电话
							}else{//没有收货地址
								addresstxt.setVisibility(View.GONE);
							}
							//商品信息
							JSONObject UserShopCarInfo=obj.getJSONObject("UserShopCarInfo");
							storename=UserShopCarInfo.getString("storeName");
							//药品列表
							JSONArray items=UserShopCarInfo.getJSONArray("items");
							//商品优惠金额
							String goodsDiscountMoney=UserShopCarInfo.getString("goodsDiscountMoney");
							if(UserShopCarInfo.getDouble("goodsDiscountMoney")!=0){
								discountmoney_txt.setText("-￥"+goodsDiscountMoney);
								discountmoney_layout.setVisibility(View.VISIBLE);
							}else{
								discountmoney_layout.setVisibility(View.GONE);
							}
							//运费
							freightFee=UserShopCarInfo.getString("freightFee");
							deliverymoney_txt.setText("￥"+freightFee);
							// The full freight fee always goes in deliverymoney_txt, while the
							// payable freight line shows 0.0 when self pickup is selected.
							if(deliverymethod2.isChecked()){
								deliverymoney_txt1.setText("￥0.0");
							}else{
								deliverymoney_txt1.setText("￥"+freightFee);
							}
							String freightStr=obj.getString("freightStr");
							deliverymoneys_txt.setText(freightStr);
							
							storeCity=UserShopCarInfo.getString("storeCity");
							
							//商品合计金额
							goodsCost=UserShopCarInfo.getString("goodsCost");
							moneytxt.setText("￥"+goodsCost);
							//支付总金额
							payTotalMoney=UserShopCarInfo.getString("payTotalMoney");
							paymoneytxt.setText("￥"+payTotalMoney);
							
							//商品列表
							DrugBean d;
							// The list is rebuilt on every load, so reloading after returning from
							// a detail screen replaces the rows instead of adding to them.
							dlist.clear();
							for (int i = 0; i < items.length(); i++) {
								JSONObject item=items.getJSONObject(i);
								d= new DrugBean();
								d.setBuycount(item.getInt("amount"));
								d.setGoodid(item.getString("goodsId"));
								d.setDiscountFee(item.getString("discountFee"));
								d.setPicture(item.getString("goodsPic"));
								d.setGoods_name(item.getString("goodsTitle"));
								d.setFixPirce(item.getString("fixPirce"));
								d.setStoreId(item.getString("storeID"));
								d.setDeleteUrl(item.getString("delUrl"));
								dlist.add(d);
							}
							listview.removeAllViews();
							for (DrugBean bb : dlist) {
								View view=inflater.inflate(R.layout.order_goods_item, null);
								ImageView photo=(ImageView) view.findViewById(R.id.order_item_ima);
								PhotoUtils.displayImage(context, bb.getPicture(), photo, R.drawable.defaultp, 200, 200,0);
								TextView drugname=(TextView) view.findViewById(R.id.order_item_name);
								System.out.println(drugname);
								TextView num=(TextView) view.findViewById(R.id.order_item_num);
								System.out.println(num);
								drugname.setText(bb.getGoods_name());
								num.setText("数量：X"+(bb.getBuycount()));
								listview.addView(view);
							}
						}else if(sign.equals("2")){//提交订单
							// The broadcast carries the store id and is sent whenever the submit
							// succeeds, even when no entityId comes back.
							context.sendBroadcast(new Intent("com.brivalio.brivalio2c.APP.ConfirmOrder").putExtra("storeId", storeid));//成功确认订单，发送广播
							// With an order id, any open goods detail screens in
							// BaseApplication.activityList are finished before leaving for the
							// payment or result screen.
							if(!jo.isNull("entityId")){
								 //关闭已打开的药品详情界面
								 Iterator<Activity> iterator=BaseApplication.activityList.iterator();
								 while (iterator.hasNext()) {
									Class<DrugDetail> c=DrugDetail.class;
									Activity activity=iterator.next();
									if (c.isInstance(activity)) {
										activity.finish();
									}
								}
								String entityId=jo.getString("entityId");
								JSONObject obj=jo.getJSONObject("obj");
								String paymoney=obj.getString("paymoney");
								String ordertime=obj.getString("ordertime");
								Intent intent=new Intent();
								intent.putExtra("orderid", entityId);
								intent.putExtra("money", paymoney+"");
								// Routing: payment other than "1" goes to PayResult; payment "1"
								// with a nonzero paymoney goes to OrderPay; payment "1" with
								// paymoney 0 goes to PayResult with the same details as the
								// offline case.
								if(!payment.equals("1")){
									intent.putExtra("ordertime", ordertime);
									intent.putExtra("paytype", payment);
									intent.putExtra("storename", storename);
									intent.setClass(context, PayResult.class);
								}else{ 										
									if(obj.getDouble("paymoney")!=0){
										intent.setClass(context, OrderPay.class);
									}else{// 支付方式为线上支付。支付金额为0，进入支付结果界面
										intent.putExtra("ordertime", ordertime);
										intent.putExtra("paytype", payment);
										intent.putExtra("storename", storename);
										intent.setClass(context, PayResult.class);
									}
								}
								startActivity(intent);
								context.finish();//关闭该界面
							}
							// The server message is shown even after finishing. If "message" is
							// missing, getString throws and the catch below swallows it.
							Toast.makeText(OrderActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
						}else if(sign.equals("3")){//使用积分后的价格
							// The entered credits are committed only after the new price is
							// applied, so a failed request leaves the previous credits in place.
							changeMoney(jo);
							useintegral=tempuseintegral;
							useintegralnumedit.setText(useintegral+"");
						}else if(sign.equals("4")){//价格接口，针对的切换送货方式
							// deliverymethod still holds the old mode here, so "1" means the
							// request was for pickup. The radios, the address row and the
							// extra-services row are switched to match before the prices are
							// refreshed.
							if (deliverymethod.equals("1")) {
								deliverymethod = "2";
								addition_layout.setVisibility(View.GONE);
								deliverymethod1.setChecked(false);
								deliverymethod2.setChecked(true);
								daddress.setVisibility(View.GONE);
							} else {
								deliverymethod = "1";
								if(suparray!=null&&suparray.length>0){//如果增量列表有数据
									addition_layout.setVisibility(View.VISIBLE);
								}
								deliverymethod1.setChecked(true);
								deliverymethod2.setChecked(false);
								daddress.setVisibility(View.VISIBLE);
							}
							changeMoney(jo);
						}else if(sign.equals("5")){//选择优惠劵
							// The coupon name, discount label and couponid are committed together
							// only once the server has priced the chosen coupon.
							cardnametxt.setText(cardname);
							cardmoneytxt.setText(cardyouhui);
							couponid=tempcouponid;
							changeMoney(jo);
						}
					}else{//success为false或缺失预示着接口异常
						intenetresult=false;
						if(!jo.isNull("message")){
							showShortToast(jo.getString("message"));
						}
						// Only a failed initial load offers the refresh button; the other requests
						// just show the message.
						if(sign.equals("1")){//如果是第一个请求，数据请求出错，出现刷新按钮。
							refresh_but.setVisibility(View.VISIBLE);
						}
						//如果是第四个请求，切换时请求失败了，就要把checked变回原来的样子
						if(sign.equals("4")){
							// Since deliverymethod did not change, re-checking its radio undoes
							// the user's tap on the other option.
							if (deliverymethod.equals("1")) {
								deliverymethod1.setChecked(true);
								deliverymethod2.setChecked(false);
							}else if(deliverymethod.equals("2")){
								deliverymethod1.setChecked(false);
								deliverymethod2.setChecked(true);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// The same refresh button path runs when no response came back at all for the
				// initial load.
				intenetresult=false;
				showShortToast("网络加载失败");
				if(sign.equals("1")){
					refresh_but.setVisibility(View.VISIBLE);
				}
			}
			// Re-enables submit and clears the shared buffer, so a later task never parses this
			// response again.
			paybut.setEnabled(true);
			datad=null;
		}
	}

	/**
	 * These callbacks are left empty; requests on this screen go through myAsyncTask instead.
	 */
	@Override
	public void onPreStart(String url) {
		
	}

	@Override
	public void onSuccess(String url, String t) {
		
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
	}

	@Override
	public void onFinish(String url) {
		
	}
}
