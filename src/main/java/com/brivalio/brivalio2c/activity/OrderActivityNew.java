/*
 * Runs the checkout screen for one store's cart. It loads an order preview from order/view, shows
 * the goods, address, delivery, payment, coupon, points, invoice and memo rows, and asks
 * order/price again after each pricing change. It checks the chosen address with
 * order/checkReturnAddress and finally posts order/add. Every request goes through myAsyncTask,
 * whose sign string picks GET or POST and the branch of onPostExecute that reads the reply.
 * Requests share the params map and the raw reply field datad. Child screens return their choices
 * through onActivityResult under request codes 1 to 5.
 */
package com.brivalio.brivalio2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单界面
 * 
 */
public class OrderActivityNew extends BaseActivity implements View.OnClickListener {
	/**
	 * Result code that onActivityResult accepts. It equals 1, not Activity.RESULT_OK (-1), so
	 * child screens must return exactly 1 for their result to be read.
	 */
	public static int Result_OK=0x001;
	/** 收货地址列表控件 */
	private LinearLayout address;
	/** 送货方式中的‘快递 派送’的列表项 */
	private LinearLayout deliverymethod1l;
	private LinearLayout cardsubtractrmoney_layout;
	private LinearLayout discountmoney_layout;
	/**
	 * Row of extra-service checkboxes for door delivery. It is shown only when order/view lists
	 * services and door delivery is selected. Each checkbox is made visible only for its
	 * supportCode ("008", "009" or "010").
	 */
	private LinearLayout addition_layout;
	private CheckBox addition_layout_c1;
	private CheckBox addition_layout_c2;
	private CheckBox addition_layout_c3;
	/** 送货方式中的‘到店自提’的列表项  */
	private LinearLayout deliverymethod2l;
	/** 支付方式选择列表项 */
	private LinearLayout paymethod3l;
	private LinearLayout integralsubtractrmoney_layout;
	/** 页面输入、选择发票信息 */
	private LinearLayout invoice;
	/** 页面输入、选择优惠券 */
	private LinearLayout Card;
	/** 配送方式：快递 派送 单选按钮 */
	private RadioButton deliverymethod1;
	/** 配送方式：到店自提 单选按钮 */
	private RadioButton deliverymethod2;
	private LinearLayout cashLayout;
	/**快递 派送的配送费用*/
	private TextView deliverymoney_txt;
	private TextView deliverymoney_txt1;
	private TextView deliverymoneys_txt;
	/** 支付方式：在线支付、货到付款 */
	private TextView opaymethod_txt;
	private LinearLayout zong_layout;
	/** 重新联网，刷新数据 */
	private Button refresh_but;
	
	private LinearLayout remakes;
	private TextView integralsubtxt;
	/** 订单支付总价 */
	private TextView paymoneytxt;
	private TextView paymoneytxt_one;
	private TextView cardsubtxt;
	/** 商品金额 */
	private TextView moneytxt;
	private TextView usernametxt;
	private TextView phonenumtxt;
	private TextView addresstxt;
	private TextView invoicetitletxt;
	private TextView remaketxt;
	/** 提交订单按钮 */
	private Button paybut;
	/** 订单送货方式：默认为1为快递派送，2为到店自提 */
	private String deliverymethod = "1";
	/** 订单提交的支付方式：默认为1为在线支付，2为货到付款 */
	private String payment = "1";
	/** 发票类型：默认为0，0为不开发票*/
	private String invoicetype = "0";
	/** 选中的优惠券信息 */
	private TextView cardnametxt;
	private TextView cardmoneytxt;
	/**
	 * Total to pay as last reported by the server. Submission needs it to be non-null and not "0".
	 * Cash-coupon results subtract from it for display only.
	 */
	public String payTotalMoney;
	/**
	 * Count of usable cash coupons from the server. The cash coupon row opens its picker only when
	 * this is non-null, non-empty and not "0".
	 */
	public String cashCouponAmount;
	private TextView cashcardnumtxt;
	private TextView order_cash_txt1;
	/** 订单中礼券金额 */
	public String paycouponMoney;
	public String costcreditsMoney;
	public String goodsCost;
	public String goodsPayMoney;
	private TextView order_cashmoney_txt;
	/**
	 * Selected address id. It is null until an address arrives from order/view or the address
	 * list, and it becomes "" when that address is deleted elsewhere; submit treats both as no
	 * address.
	 */
	public String addressid;
	public String addressPlus;
	private TextView text_remind;
	/**
	 * Coupon chosen on the coupon screen but not yet confirmed. It moves into couponid only after
	 * the sign "5" price request succeeds, so a failed repricing keeps the old coupon.
	 */
	private String tempcouponid;
	private String cardname;
	private String cardyouhui;
	private TextView integralnumtxt;
	private TextView useintegralnumedit;
	/**
	 * Points amount the user typed, already capped at the available points. It becomes useintegral
	 * only after the sign "3" price request succeeds.
	 */
	protected String tempuseintegral;
	private TextView discountmoney_txt;
	/**
	 * Usable points as a string. It is "0" when the server reports no total points; the points
	 * dialog is refused for null, "" or "0".
	 */
	public String integral;
	public String integrals;
	public String receivingPreson;
	private TextView cardnumtxt;
	/**快递 派送的运费...数据源 from 服务器*/
	public String freightFee;
	public String addresss;
	public String receivingPresonTel;
	private AlertDialog.Builder integraldialog;
	private EditText integraldiae;
	/**
	 * Points actually applied to the order. changeMoney sets it from the server's costcredits, and
	 * it is sent as costcredits on later price requests and on submit.
	 */
	private String useintegral;
	/**
	 * Confirmed coupon id sent with price and submit requests. It may be null, and the
	 * delivery-switch requests put it into params even then.
	 */
	private String couponid;
	/** 店铺名 */
	private String storename;
	/** 买家留言 */
	private String buyermemo;
	private List<DrugBean> dlist=new ArrayList<DrugBean>();
	/**
	 * Single request map shared by every request. Each request clears and refills it right before
	 * it starts a task, and the task keeps a reference to this same map, not a copy.
	 */
	private Map<String, String> params=new HashMap<String, String>();
	private NoScrollLitview listview;
	private messageBroadcastReceiver msgReceiver;
	private LayoutInflater inflater;
	private OrderActivityNew context;
	/**店铺id(门店id)*/
	private String storeid;
	/**
	 * supportCode values from the last order/view reply. A non-empty array is the condition for
	 * showing the extra-service row again when switching back to door delivery.
	 */
	public String[] suparray;
	private LinearLayout daddress ;
	boolean intenetresult;
	/** 发票头 */
	private String invoicehead;
	/**
	 * Raw reply text of the last request. doInBackground writes it and onPostExecute parses it,
	 * then clears it to null.
	 */
	public String datad;
	/**可用优惠券数量*/
	public String couponAmount;
	public String storeCity;
	/**地址校验状态值*/
	private String addressStatus;
	private LinearLayout addressStatus_useless;
	private LinearLayout addressStatus_change;
	/**是否超出配送时间*/
	private boolean overstepSendTime;
	/**是否超出营业时间*/
	private boolean overstepBusinessTime;
	/**
	 * supportId values for the three extra services, taken from order/view when present. A checked
	 * service whose id never arrived contributes an empty entry to the supports list.
	 */
	public String service1="";
	public String service2="";
	public String service3="";
	private LinearLayout linearLayout_remind;
	private String cashDiscount;
	/**
	 * Ids of the chosen cash coupons returned by the cash coupon screen. changeMoney empties this
	 * list after any repricing, so coupons must be picked again after prices change.
	 */
	private ArrayList<String> cashIds;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		Intent it = getIntent();
		// Every request sends storeid, so this screen depends on the caller putting "storeid" in
		// the intent.
		storeid = it.getStringExtra("storeid");
		storename = it.getStringExtra("storename");
		setActionTitle("确认订单");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// The receiver listens for address deletions made on other screens; it is unregistered in
		// onDestroy, so the register/unregister pair must stay balanced.
		msgReceiver = new messageBroadcastReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.brivalio.brivalio2c.APP.OrderAdressDelete");
		registerReceiver(msgReceiver, filter1);
		context = this;
		listview=(NoScrollLitview)findViewById(R.id.mylistview);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		address = (LinearLayout) findViewById(R.id.order_address_layout);
		daddress = (LinearLayout) findViewById(R.id.order_address_dlayout);
		invoice = (LinearLayout) findViewById(R.id.order_invoice_layout);
		remakes = (LinearLayout) findViewById(R.id.order_remakes_layout);
		addition_layout=(LinearLayout)findViewById(R.id.order_deliverymethod_addition_layout);
		addition_layout_c1=(CheckBox)findViewById(R.id.order_deliverymethod_addition_r1);
		addition_layout_c2=(CheckBox)findViewById(R.id.order_deliverymethod_addition_r2);
		addition_layout_c3=(CheckBox)findViewById(R.id.order_deliverymethod_addition_r3);
		Card = (LinearLayout) findViewById(R.id.order_Card_layout);
		zong_layout=(LinearLayout) findViewById(R.id.ordera_zong_layout);
		refresh_but=(Button) findViewById(R.id.ordera_refresh_but);
		order_cashmoney_txt=(TextView)findViewById(R.id.order_cashmoney_txt);
		cardmoneytxt = (TextView) findViewById(R.id.order_cardmoney_txt);
		cardnumtxt = (TextView) findViewById(R.id.order_cardnum_txt);
		cashcardnumtxt = (TextView) findViewById(R.id.order_cash_coupon_txt);
		cardnametxt = (TextView) findViewById(R.id.order_cardname_txt);
		deliverymethod1 = (RadioButton) findViewById(R.id.order_deliverymethod_rb1);
		deliverymethod2 = (RadioButton) findViewById(R.id.order_deliverymethod_rb2);
		paymethod3l = (LinearLayout) findViewById(R.id.order_paymethod_rb3_layout);
		opaymethod_txt = (TextView) findViewById(R.id.order_paymethod_rb3_txt);
		deliverymethod1l = (LinearLayout) findViewById(R.id.order_deliverymethod_rb1_layout);
		deliverymethod2l = (LinearLayout) findViewById(R.id.order_deliverymethod_rb2_layout);
		moneytxt = (TextView) findViewById(R.id.order_money_txt);
		integralsubtxt = (TextView) findViewById(R.id.order_integralsubtractrmoney_txt);
		paymoneytxt = (TextView) findViewById(R.id.order_paymoney_txt);
		paymoneytxt_one = (TextView) findViewById(R.id.order_paymoney_txt_one);
		paybut = (Button) findViewById(R.id.order_pay_but);
		integralsubtractrmoney_layout=(LinearLayout) findViewById(R.id.order_integralsubtractrmoney_layout);
		cardsubtractrmoney_layout=(LinearLayout) findViewById(R.id.order_cardsubtractrmoney_layout);
		discountmoney_layout=(LinearLayout) findViewById(R.id.order_discountmoney_layout);
		usernametxt = (TextView) findViewById(R.id.order_username_txt);
		phonenumtxt = (TextView) findViewById(R.id.order_phonenum_txt);
		addresstxt = (TextView) findViewById(R.id.order_address_txt);
		invoicetitletxt = (TextView) findViewById(R.id.order_invoicetitle_txt);
		remaketxt = (TextView) findViewById(R.id.order_remake_txt);
		integralnumtxt = (TextView) findViewById(R.id.order_Integralnum_txt);
		useintegralnumedit = (TextView) findViewById(R.id.order_useintegralnum_edit);
		deliverymoney_txt = (TextView) findViewById(R.id.order_deliverymoney_txt);
		deliverymoneys_txt = (TextView) findViewById(R.id.order_nodeliverymoney_txt);
		deliverymoney_txt1 = (TextView) findViewById(R.id.order_deliverymoney_txt1);
		discountmoney_txt = (TextView) findViewById(R.id.order_discountmoney_txt);
		order_cash_txt1=(TextView)findViewById(R.id.order_cash_txt1);
		cardsubtxt=(TextView)findViewById(R.id.order_cardsubtractrmoney_txt);
		cashLayout=(LinearLayout)findViewById(R.id.order_Cash_layout);
		addressStatus_useless=(LinearLayout)findViewById(R.id.addressStatus_useless);
		addressStatus_change=(LinearLayout)findViewById(R.id.addressStatus_change);
		linearLayout_remind=(LinearLayout)findViewById(R.id.LinearLayout_remind);
		text_remind=(TextView)findViewById(R.id.text_remind);
		
		deliverymethod1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
						// Keeps the two delivery radios mutually exclusive when either one is
						// checked directly. Unchecking does nothing, so both can end up unchecked
						// only through code.
						if (ischeck == true) {
							deliverymethod2.setChecked(false);
							intenetresult=true;
						}
					}
				});
		deliverymethod2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
						if (ischeck == true) {
							deliverymethod1.setChecked(false);
							intenetresult=true;
						}
					}
				});
	}

	@Override
	protected void initEvents() {
		cashLayout.setOnClickListener(this);
		useintegralnumedit.setOnClickListener(this);
		refresh_but.setOnClickListener(this);
		paymethod3l.setOnClickListener(this);
		deliverymethod1l.setOnClickListener(this);
		deliverymethod2l.setOnClickListener(this);
		address.setOnClickListener(this);
		invoice.setOnClickListener(this);
		remakes.setOnClickListener(this);
		Card.setOnClickListener(this);
		paybut.setOnClickListener(this);
		// Tapping a goods row opens its detail page. sign1True is set first so that returning to
		// this screen runs a full order/view reload in onResume.
		listview.setOnclickItem(new OnClickItem() {
			@Override
			public void clickItem(final int position, View view) {
					if(!dlist.isEmpty()){
						final DrugBean drug =dlist.get(position);
						if (drug == null) {// 如果drug没有
						} else {
							// Marks that the cart may change while the detail page is open.
							sign1True=true;
							Intent myintent = new Intent();// new 一个
							myintent.setClass(OrderActivityNew.this,
									DrugDetail.class);// DrugDeatl
							drug.setStoreId(drug.getStoreId());
							drug.setStostoreName(storename);
							myintent.putExtra("drug", drug);// 放入drug数据
							startActivity(myintent);// 跳转myintent
						}// 如果drug有，就开启商品详情

					}
				}
			});
	}

	@Override
	protected void onResume() {
		// Reloads the order preview only while sign1True is set. It then clears the flag, so
		// ordinary resumes such as returning from the address or coupon screens do not reload.
		if (sign1True == true) {
			intenet();
			sign1True = false;
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
	/**
	 * 首次获取网络数据得到数据
	 */
	private void intenet() {
				// Builds the order/view request as sign "1" (a GET). freighttype follows whichever
				// radio is checked and is left out when neither is. addressid is sent whenever it
				// is non-null, including the "" left by a deleted address.
				final String path = HttpInterface.path + "order/view";
				params.clear();
				params.put("storeid", storeid);
				if (deliverymethod1.isChecked()) {
					params.put("freighttype", "1");
				} else if (deliverymethod2.isChecked()) {
					params.put("freighttype", "2");
				}
				if (addressid != null) {
					params.put("addressid", addressid);
				}
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path, params, "1"));
			}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_deliverymethod_rb1_layout:// 快递 派送 选择
			// Requests a price for door delivery only when it is not already the current method.
			// deliverymethod itself changes only after the sign "4" reply succeeds.
			if (!deliverymethod.equals("1")) {// 如果..不等于1，就
				String path = HttpInterface.path + "order/price";
				params.clear();
				params.put("storeid", storeid);
				params.put("freighttype", "1");
				params.put("couponid", couponid);
				params.put("costcredits", useintegral);
				params.put("token", userBean.getToken());
				// The address is sent only for door delivery and only when one is set. The pickup
				// branch below never sends it.
				if(addressid!=null&&!addressid.equals("")){
					params.put("addressid", addressid);
				}
				putAsyncTask(new myAsyncTask(path, params, "4"));
			}
			break;
		case R.id.order_deliverymethod_rb2_layout:// 到店自提 选择
			if (!deliverymethod.equals("2")) {// 如果...不等于2的话
				String path = HttpInterface.path + "order/price";
				params.clear();
				params.put("storeid", storeid);
				params.put("freighttype", "2");
				params.put("couponid", couponid);
				params.put("costcredits", useintegral);
				params.put("token", userBean.getToken());	
				putAsyncTask(new myAsyncTask(path, params, "4"));
			}
			break;
		case R.id.order_address_layout:// 收货地址
			Intent intent1 = new Intent();
			intent1.setClass(this, AddressList.class);
			intent1.putExtra("sign", "order");
			intent1.putExtra("addressId", addressid);
			startActivityForResult(intent1, 1);
			break;
		case R.id.order_paymethod_rb3_layout:// 支付方式选择
			// The payment dialog lists only the methods the store supports, based on flags updated
			// by supportForPayAndFreight. If both flags are false, the list is empty.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final  List<String> marrayList=new ArrayList<String>();
			if(supportOnlinePay){
				marrayList.add("在线支付");
			}
			if(supportArrivePay){
				marrayList.add("货到付款");
			}
			final String[] strarr = new String[marrayList.size()];
			for(int i=0;i<marrayList.size();i++){
				strarr[i]=marrayList.get(i);
			}
			builder.setItems(strarr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The choice is matched by its label text, not by its index, because
							// the index shifts when the store does not support online payment.
							if (strarr[which].equals("在线支付")) {
								opaymethod_txt.setText("在线支付");
								payment = "1";
							} else if(strarr[which].equals("货到付款")){
								opaymethod_txt.setText("货到付款");
								payment = "2";
							}else{
								payment = "0";
							}
						}

					});
			builder.show();
			break;
		case R.id.order_invoice_layout:// 发票
			Intent intent2 = new Intent();
			intent2.setClass(this, Invoiceinfo.class);
			if (invoicehead != null) {
				intent2.putExtra("invoicehead", invoicehead);
			}
			startActivityForResult(intent2, 4);
			break;
		case R.id.order_remakes_layout:// 买家留言
			Intent intent3 = new Intent();
			intent3.setClass(this, OrderRemakes.class);
			if (buyermemo != null) {
				intent3.putExtra("buyermemo", buyermemo);
			}
			startActivityForResult(intent3, 3);
			break;
		case R.id.order_Card_layout:// 优惠券
			// The coupon picker opens only when couponAmount is a non-empty count other than "0".
			// Otherwise the tap does nothing.
			if(couponAmount!=null&&!couponAmount.equals("")&&!couponAmount.equals("0")){
				Intent intent4 = new Intent();
				intent4.setClass(this, ChooseCardNew.class);
				intent4.putExtra("integral", useintegral);
				intent4.putExtra("storeid", storeid);
				if(couponid!=null){
					intent4.putExtra("couponid", couponid);
				}
				startActivityForResult(intent4, 2);
			}
			break;
		case R.id.order_useintegralnum_edit:// 积分
			// With no usable points the user gets a toast. Otherwise a dialog asks for an amount
			// and sends it as a sign "3" price request.
			if(integral==null||integral.equals("0")||integral.equals("")){
				showShortToast("您没有积分");
			}else{
			integraldialog = new AlertDialog.Builder(this);
			integraldiae = (EditText) inflater.inflate(R.layout.integral_edittext, null);
			final EditText ed = (EditText) integraldiae.findViewById(R.id.integral_edit);
			ed.addTextChangedListener(new TextWatcher() {  
				        public void afterTextChanged(Editable s) {  
				     
				        }  
			  
				        public void beforeTextChanged(CharSequence s, int start, int count,  
				         int after) {  
				     
				        }  
				  
				    
				        // 小数点后最多保留一位
				        public void onTextChanged(CharSequence s, int start, int before, int can) {  
				            // Trims input to one decimal place. For example, "12.345" has posDot 2
				            // and 6-2-1 = 3 digits after the dot, so it becomes "12.3" and the
				            // cursor moves to the end. The setText call fires this listener again,
				            // and that second pass stops because only one decimal digit is left.
				            String temp = s.toString();  
				  
				            int posDot = temp.indexOf(".");  
				            if (posDot < 0)  return;  
				            if (temp.length() - posDot - 1 > 1)  
				            {  
				            	temp=temp.substring(0, posDot+2);
				            	ed.setText(temp); 
				            	ed.setSelection(temp.length());
				            }  
				        }  
				    });
			
			integraldialog.setTitle("请输入使用积分").setMessage(integrals)
				.setIcon(android.R.drawable.ic_dialog_info).setView(integraldiae)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A lone "." is rejected because Double.valueOf would throw on it.
							// Empty input gets its own toast.
							String inputintegral=integraldiae.getText().toString().trim();
							if(inputintegral.equals(".")){
								showShortToast("格式不正确");
							}else if(TextUtils.notEmpty(inputintegral)){
								Double integraluse=Double.valueOf(integraldiae.getText().toString().trim());
								// Caps the request at the available points. With integral "300",
								// input 500 sends "300" and input 120 sends "120.0", because a
								// Double concatenated with "" keeps its decimal part.
								if(integraluse>Double.valueOf(integral)){
									tempuseintegral=integral;
								}else{
									tempuseintegral=integraluse+"";
								}
								String path = HttpInterface.path + "order/price";
								params.clear();
								params.put("storeid", storeid);
								if (couponid != null) {
									params.put("couponid", couponid);
								}
								params.put("costcredits", tempuseintegral);
								// Sends the current delivery method, which can be "" when the
								// store offers neither delivery option.
								params.put("freighttype", deliverymethod);
								params.put("token", userBean.getToken());
								putAsyncTask(new myAsyncTask(path, params, "3"));
							}else{
								showShortToast("请输入积分");
							}
				         }
				})
				.setNegativeButton("取消", null);
				integraldialog.show();
			}
			break;
		case R.id.order_Cash_layout:
			// Opens the cash coupon picker only when the cash coupon count is set and not "0". The
			// picker gets the current total and any ids already chosen so it can show them.
			if(cashCouponAmount!=null&&!cashCouponAmount.equals("0")&&!cashCouponAmount.equals("")){
				Intent intent5 = new Intent();
				intent5.setClass(this,ChooseCashCard.class);
				intent5.putExtra("integral", useintegral);
				intent5.putExtra("storeid", storeid);
				intent5.putExtra("freighttype", deliverymethod);
				intent5.putExtra("payTotalMoney", payTotalMoney);
				intent5.putStringArrayListExtra("cashIds", cashIds);
				if(couponid!=null){
					intent5.putExtra("couponid", couponid);
				}
				startActivityForResult(intent5, 5);
			}
			break;
		case R.id.order_pay_but:
			// The pay button's text acts as the submit gate. VerificationAddressStatus changes it
			// to another label for unusable addresses, and then taps do nothing.
			if(paybut.getText().equals("提交订单")){
			// payTotalMoney must be a value other than the exact string "0", so a reply such as
			// "0.0" still passes this check.
			if (storeid != null&&payTotalMoney!=null&&!payTotalMoney.equals("0")) {// 如果店铺id不为空，执行
				final String path = HttpInterface.path + "order/add";
				params.clear();
				params.put("storeid", storeid);
				params.put("freighttype", deliverymethod);
				if(deliverymethod.equals("1")){
					// Joins the checked services' supportIds and cuts the trailing comma. For
					// example, with c1 and c3 checked it sends service1 + "," + service3.
					StringBuffer sb=new StringBuffer();
					if(addition_layout_c1.isChecked()){
						sb.append(service1+",");
					}
					if(addition_layout_c2.isChecked()){
						sb.append(service2+",");
					}
					if(addition_layout_c3.isChecked()){
						sb.append(service3+",");
					}
					if(sb.toString().length()>0){
						params.put("supports", sb.toString().substring(0, sb.toString().length()-1));
					}
					// Door delivery needs an address. Status "2" attaches it, and statuses "1" and
					// "3" stop with a toast. Any other status, including null, lets the order go
					// on without addressid.
					if (addressid==null||addressid.equals("")) {
						showShortToast("请填写地址");
						break;
					}else{
						if("2".equals(addressStatus)){
						params.put("addressid", addressid);
						}else if("1".equals(addressStatus)){
							showShortToast("请升级地址");
							break;
						}else if("3".equals(addressStatus)){
							showShortToast("请更换地址");
							break;
						}
					}
				}
				if(buyermemo!=null&&!buyermemo.equals("")){
					params.put("buyermemo", buyermemo);
				}
				// payment "0" blocks submission. Otherwise the payment type, invoice type, the
				// invoice head for types "1" and "2", the coupon, points and cash coupon ids are
				// added.
				if(!payment.equals("0")){
					params.put("paytype", payment);
					params.put("invoicetype", invoicetype);
					if(invoicetype.equals("2")||invoicetype.equals("1")){
						params.put("invoicehead", invoicehead);
					}
					if(couponid!=null){
						params.put("couponid", couponid);
					}
					if(useintegral!=null){
						params.put("costcredits", useintegral);
					}
					if(cashIds!=null&&cashIds.size()>0){
						// Builds a comma list of cash coupon ids. For example, ["7","9"] becomes
						// "7,9" after the last comma is deleted.
						StringBuffer ca = new StringBuffer();
						for(int i=0;i<cashIds.size();i++){
							ca.append(cashIds.get(i)+",");
						}
						if(ca.length()>0){
							ca.deleteCharAt(ca.length()-1);
						}
						params.put("cashCouponIds", ca.toString());
					}
					params.put("token", userBean.getToken());
					putAsyncTask(new myAsyncTask(path, params, "2"));
				}else{
					showShortToast("支付方式有问题，请重新选择。");
				}
			}
			}
			break;
		case R.id.ordera_refresh_but://重新联网，刷新数据按钮
			// The refresh button appears only after the order/view request fails, and it hides
			// itself before retrying.
			refresh_but.setVisibility(View.GONE);
			intenet();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other code are ignored entirely, including back presses on the child
		// screens.
		if(resultCode==Result_OK){
			if (requestCode == 1) {// 收货地址返回
				if (data != null) {
					// A returned address is shown at once, but its usability is decided by the
					// sign "6" check that follows, which sets addressStatus and the pay button.
					ReceivingAddress	addressbean = (ReceivingAddress) data.getSerializableExtra("addressbean");
					usernametxt.setText(addressbean.getReceivingPresonName());
					phonenumtxt.setText(addressbean.getReceivingPresonTel());
					addresstxt.setVisibility(View.VISIBLE);
					if (TextUtils.notEmpty(addressbean.getAddress())&&TextUtils.notEmpty(addressbean.getAddressPlus())) {
						addresstxt.setText(addressbean.getAddress()+","+ addressbean.getAddressPlus());
					}else if(TextUtils.notEmpty(addressbean.getAddress())){
						addresstxt.setText(addressbean.getAddress());
					}else{
						addresstxt.setText(addressbean.getAddressPlus());
					}
					addressid = addressbean.getId();// 地址ID
					// Checks whether the newly chosen address is inside the store's delivery
					// range.
					final String path =HttpInterface.path + "order/checkReturnAddress";
					params.clear();
					params.put("storeid", storeid);
					params.put("addressid",addressid);
					params.put("token", userBean.getToken());
					putAsyncTask(new myAsyncTask(path, params, "6"));
				}
			} else if (requestCode ==2) {// 卡券返回
				// Stores the coupon as pending and reprices with it (sign "5"). The coupon name
				// and discount shown on the row update only when that request succeeds.
				tempcouponid = data.getStringExtra("cardid");
				cardname = data.getStringExtra("cardname");
				cardyouhui = data.getStringExtra("cardyouhui");
				String path = HttpInterface.path + "order/price";
				params.clear();
				params.put("storeid", storeid);
				if (tempcouponid != null) {
					params.put("couponid", tempcouponid);
				}
				if (useintegral != null) {
					params.put("costcredits", useintegral);
				}
				params.put("freighttype", deliverymethod);
				params.put("token", userBean.getToken());
				putAsyncTask(new myAsyncTask(path, params, "5"));
			} else if (requestCode == 3) {// 买家留言
				String remark = data.getStringExtra("remark");
				// An empty memo clears buyermemo and restores the hint, so submit leaves buyermemo
				// out.
				if (remark == null || remark.equals("")) {
					buyermemo = null;
					remaketxt.setText("如需特殊说明，请填写");
				} else {
					buyermemo = remark;
					remaketxt.setText(remark);
				}
			}else if(requestCode==4){
				// The invoice type defaults to 0 (no invoice) when the extra is missing. Only
				// types 1 and 2 keep a title; any other type drops the previous title.
				invoicetype=data.getIntExtra("type", 0)+"";
				if(invoicetype.equals("2")||invoicetype.equals("1")){
					invoicehead = data.getStringExtra("title");
					invoicetitletxt.setText(invoicehead);
				}else{
					invoicehead = null;
					invoicetitletxt.setText("如需发票，请填写发票信息");
				}
			}else if(requestCode==5){
				cashDiscount=data.getStringExtra("cashDiscount");
				cashIds=data.getStringArrayListExtra("cashIds");
				// Applies the cash discount for display only. For example, payTotalMoney "50.00"
				// and cashDiscount "5" show "￥45.0", while payTotalMoney itself keeps the server
				// value.
				if(cashDiscount!=null){
					order_cash_txt1.setText("-￥"+cashDiscount);
					paymoneytxt.setText("￥"+(Double.parseDouble(payTotalMoney)-Double.parseDouble(cashDiscount)));
					paymoneytxt_one.setText("￥"+(Double.parseDouble(payTotalMoney)-Double.parseDouble(cashDiscount)));
					order_cashmoney_txt.setText("-￥" + cashDiscount);
				}else{
					order_cash_txt1.setText("-￥0.0");
					order_cashmoney_txt.setText("");
					paymoneytxt.setText("￥" + payTotalMoney);
					paymoneytxt_one.setText("￥" + payTotalMoney);
				}
			}
		}
	}
	/**
	 * Maps the address status to the pay button. "1" and "3" grey it out and replace the "提交订单"
	 * label, which makes the submit case do nothing. "2" restores the label and its selector. Any
	 * other value changes nothing.
	 */
	private void VerificationAddressStatus(String Status){
		if(Status.equals("1")){
			addressStatus_useless.setVisibility(View.VISIBLE);
			addressStatus_change.setVisibility(View.GONE);
			paybut.setText("请升级地址");
			paybut.setBackgroundColor(Color.parseColor("#d9d9d9"));
		}else if(Status.equals("2")){
			addressStatus_useless.setVisibility(View.GONE);
			addressStatus_change.setVisibility(View.GONE);
			paybut.setText("提交订单");
			paybut.setBackgroundResource(R.drawable.paybut_selector);
		}else if(Status.equals("3")){
			addressStatus_useless.setVisibility(View.GONE);
			addressStatus_change.setVisibility(View.VISIBLE);
			paybut.setText("超出配送范围");
			paybut.setBackgroundColor(Color.parseColor("#d9d9d9"));
		}
	}
	/**是否支持在线支付*/
	private boolean supportOnlinePay=true;
	/**
	 * Payment flags start true, so both methods are offered until the server says otherwise.
	 * Delivery flags start false until order/view reports them.
	 */
	private boolean supportArrivePay=true;
	private boolean supportFreightToDoor;
	private boolean supportFreightToStore;
	/**
	 * Applies the store's payment and delivery support flags from order/view and puts
	 * deliverymethod and the radios into a state the store allows. A key that is missing or null
	 * leaves that flag as it was.
	 */
	public void supportForPayAndFreight(JSONObject obj) throws JSONException {
		if (!obj.isNull("supportOnlinePay")) {
			supportOnlinePay = obj.getBoolean("supportOnlinePay");
		}
		if (!obj.isNull("supportArrivePay")) {
			supportArrivePay = obj.getBoolean("supportArrivePay");
		}
		if (!obj.isNull("supportFreightToDoor")) {
			supportFreightToDoor = obj.getBoolean("supportFreightToDoor");
		}
		if (!obj.isNull("supportFreightToStore")) {
			supportFreightToStore = obj.getBoolean("supportFreightToStore");
		}
		// Without door delivery the method falls back to pickup ("2") when the store supports it.
		// If it supports neither, the method becomes "" and both rows are hidden.
		if (!supportFreightToDoor) {
			deliverymethod1l.setVisibility(View.GONE);
			addition_layout.setVisibility(View.GONE);
			deliverymethod="";
			deliverymethod1.setChecked(false);
			if(!supportFreightToStore){
				deliverymethod2l.setVisibility(View.GONE);
			}else{
				deliverymethod2l.setVisibility(View.VISIBLE);
				deliverymethod="2";
				deliverymethod2.setChecked(true);
			}
		} else {
			deliverymethod1l.setVisibility(View.VISIBLE);
			// If pickup is already checked and still supported, the extra-service row is hidden
			// and deliverymethod is left untouched. Otherwise door delivery is forced: the method
			// becomes "1" and the extra row is shown when services exist.
			if(deliverymethod2.isChecked()&&supportFreightToStore){
				addition_layout.setVisibility(View.GONE);
			}else{
			if(suparray!=null&&suparray.length>0){
				addition_layout.setVisibility(View.VISIBLE);
			}
			deliverymethod="1";
			deliverymethod1.setChecked(true);
			}
			if(!supportFreightToStore){
				deliverymethod2l.setVisibility(View.GONE);
			}else{
				deliverymethod2l.setVisibility(View.VISIBLE);
			}
		}
	}
	/**订单派送时间超时提示，及到店自提时间超时
	 * **/
	private void OrderRemind(){
		// Shows the after-hours notice that fits the checked delivery method. With neither radio
		// checked it changes nothing.
		if(deliverymethod1.isChecked()){
			if(overstepSendTime){
				linearLayout_remind.setVisibility(View.VISIBLE);
				text_remind.setText("超出配送时间，我们将明天一早给您配送。");
			}else{
				linearLayout_remind.setVisibility(View.GONE);
			}
		}else if(deliverymethod2.isChecked()){
			if(overstepBusinessTime){
				linearLayout_remind.setVisibility(View.VISIBLE);
				text_remind.setText("已超出营业时间，请明天来门店自提。");
			}else{
				linearLayout_remind.setVisibility(View.GONE);
			}
			// Pickup needs no delivery address, so the pay button is reset to its normal submit
			// state whatever addressStatus holds.
			VerificationAddressStatus("2");
		}
	}
	/**用于order/price更改数据
	 * */
	public void changeMoney(JSONObject jo){
		// Applies an order/price reply. Each field updates only when present and non-null. A zero
		// points or coupon deduction leaves its row as it was, so a row shown earlier stays
		// visible.
		try {
			JSONObject obj = jo.getJSONObject("data");
			if (!obj.isNull("costCreditsMoney")) {
				costcreditsMoney = obj.getString("costCreditsMoney");
				if (obj.getDouble("costCreditsMoney") != 0) {
					integralsubtxt.setText("-￥" + costcreditsMoney);
					integralsubtractrmoney_layout.setVisibility(View.VISIBLE);
				}
			}
			if (!obj.isNull("couponTotalMoney")) {
				paycouponMoney = obj.getString("couponTotalMoney");
				if (obj.getDouble("couponTotalMoney") != 0) {
					cardsubtxt.setText("-￥" + paycouponMoney);
					cardsubtractrmoney_layout.setVisibility(View.VISIBLE);
				}
			}
			if (!obj.isNull("goodsCost")) {
				goodsCost = obj.getString("goodsCost");
				moneytxt.setText("￥" + goodsCost);
			}
			if (!obj.isNull("costcredits")) {
				useintegral = obj.getString("costcredits");

				if (useintegral != null) {
					useintegralnumedit.setText(useintegral + "");
				} else {
					useintegralnumedit.setText("0");
				}
			}
			if (!obj.isNull("payTotalMoney")) {
				payTotalMoney = obj.getString("payTotalMoney");
				paymoneytxt.setText("￥" + payTotalMoney);
				paymoneytxt_one.setText("￥" + payTotalMoney);
			}
			if (!obj.isNull("couponAmount")) {
				couponAmount = obj.getString("couponAmount");
				cardnumtxt.setText("共" + couponAmount + "张");
			}
			if (!obj.isNull("cashCouponAmount")) {
				cashCouponAmount = obj.getString("cashCouponAmount");
				cashcardnumtxt.setText("共" + cashCouponAmount + "张");
			}
			// totalIntegral is read without a null check. If it is missing, the JSONException
			// skips every later field in this method, including freightFee and the cash coupon
			// reset. A value of "0" or "0.0" counts as no points.
			if (!obj.getString("totalIntegral").equals("0") && !obj.getString("totalIntegral").equals("0.0")) {
				integrals = "可用" + obj.getString("usableIntegral")+ "积分,抵扣" + obj.getString("usableIntegralMoney")+ "元";
				integralnumtxt.setText(integrals);
				integral = obj.getString("usableIntegral");
			} else {
				integrals = "您没有可用积分";
				integralnumtxt.setText(integrals);
				integral = "0";
			}
			if (!obj.isNull("goodsDiscountMoney")) {
				String goodsDiscountMoney = obj.getString("goodsDiscountMoney");
				// When goodsDiscountMoney is present it overwrites the couponTotalMoney value
				// stored in paycouponMoney a few lines earlier.
				paycouponMoney = obj.getString("goodsDiscountMoney");
				discountmoney_txt.setText("-￥" + goodsDiscountMoney);
			}
			if (!obj.isNull("freightFee")) {
				freightFee = obj.getString("freightFee");
				deliverymoney_txt1.setText("￥" + freightFee);
			}
			// Any repricing invalidates the chosen cash coupons, so their display and id list are
			// reset and the user must pick them again.
			order_cashmoney_txt.setText("");
			order_cash_txt1.setText("-￥0.0");
			if(cashIds!=null){
				cashIds.clear();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**从选择优惠券界面到，返回后，改变数据时用
	 * **/
	public void isChooseCard(){
		// Sends the same sign "5" request as the coupon screen result. It is used after an
		// order/view reload to reapply a pending coupon.
		String path = HttpInterface.path + "order/price";
		params.clear();
		params.put("storeid", storeid);
		if (tempcouponid != null) {
			params.put("couponid", tempcouponid);
		}
		if (useintegral != null) {
			params.put("costcredits", useintegral);
		}
		params.put("freighttype", deliverymethod);
		params.put("token", userBean.getToken());
		putAsyncTask(new myAsyncTask(path, params, "5"));
	}
	class messageBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the deleted address is the one in use, addressid becomes "" and the address row
			// returns to its prompt, so submit asks for a new address.
			if(intent.getAction().equals("com.brivalio.brivalio2c.APP.OrderAdressDelete")){
				if(addressid!=null&&addressid.equals(intent.getStringExtra("adressId"))){
					addressid = "";
					usernametxt.setText("填写收货信息");
					phonenumtxt.setText("");
					addresstxt.setText("");
					addresstxt.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Runs one request off the main thread. sign picks GET ("1") or POST ("2" to "6") and the
	 * onPostExecute branch: 1 view, 2 submit, 3 points, 4 delivery switch, 5 coupon, 6 address
	 * check.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;
		String sign;
		public myAsyncTask(String path, Map<String, String> params, String sign) {
			this.path = path;
			this.params = params;
			this.sign = sign;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showLoadingDialog();//动画
			// The pay button stays disabled from the start of any request until its reply is
			// handled, so an order cannot be submitted while a request is running.
			paybut.setEnabled(false);
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				if (sign.equals("1")) {
					String data = HttpUtils_2.sendget(path, params);
					// A null reply counts as a network failure. Any other text, even an error
					// body, is passed to onPostExecute as success.
					if (data != null) {
						datad = data;
						return true;
					} else {
						return false;
					}
				} else if (sign.equals("2") || sign.equals("3") || sign.equals("4") || sign.equals("5")
						|| sign.equals("6")) {
					String data = HttpUtils_2.post(path, params);
					if (data != null) {
						datad = data;
						return true;
					} else {
						return false;
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Reached for an unknown sign or an encoding error, and handled like a network
			// failure.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			if (result) {
				try {
					JSONObject jo = new JSONObject(datad);
					// The server's success flag decides everything. A missing flag is treated as
					// failure and shows the server's msg when present.
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						intenetresult=true;
						if (sign.equals("1")) {
							zong_layout.setVisibility(View.VISIBLE);
							JSONObject obj = jo.getJSONObject("data");
							// These getString calls have no isNull guard. A missing key throws,
							// and the catch below skips the rest of the view setup, leaving the
							// screen partly filled.
							couponAmount=obj.getString("couponAmount");
							cardnumtxt.setText("共" + couponAmount + "张");
							cashCouponAmount=obj.getString("cashCouponAmount");
							cashcardnumtxt.setText("共"+cashCouponAmount+"张");
							if (!obj.getString("totalIntegral").equals("0") && !obj.getString("totalIntegral").equals("0.0")) {
								integrals = "可用"+obj.getString("usableIntegral")+ "积分,抵扣"+ obj.getString("usableIntegralMoney") + "元";
								integralnumtxt.setText(integrals);
								integral = obj.getString("usableIntegral");
							} else {
								integrals = "您没有可用积分";
								integralnumtxt.setText(integrals);
								integral = "0";
							}
							if(!obj.isNull("overstepSendTime")){
								overstepSendTime=obj.getBoolean("overstepSendTime");
							}
							if(!obj.isNull("overstepBusinessTime")){
								overstepBusinessTime=obj.getBoolean("overstepBusinessTime");
							}
							// Each service code shows its own checkbox and records its supportId.
							// The three checkboxes are only ever made visible here, never hidden
							// again.
							JSONArray supportServiceType=obj.getJSONArray("supportServiceType");
							if(supportServiceType.length()>0){
								addition_layout.setVisibility(View.VISIBLE);
								suparray=new String[supportServiceType.length()];
								for (int i = 0; i < supportServiceType.length(); i++) {
									suparray[i]=supportServiceType.getJSONObject(i).getString("supportCode");
									String supportCode=supportServiceType.getJSONObject(i).getString("supportCode");
									if(supportCode.equals("008")){
										addition_layout_c1.setVisibility(View.VISIBLE);
										if(supportServiceType.getJSONObject(i).has("supportId")){
											service1=supportServiceType.getJSONObject(i).getString("supportId");
										}
									}else if(supportCode.equals("009")){
										addition_layout_c2.setVisibility(View.VISIBLE);
										if(supportServiceType.getJSONObject(i).has("supportId")){
											service2=supportServiceType.getJSONObject(i).getString("supportId");
										}
									}else if(supportCode.equals("010")){
										addition_layout_c3.setVisibility(View.VISIBLE);
										if(supportServiceType.getJSONObject(i).has("supportId")){
											service3=supportServiceType.getJSONObject(i).getString("supportId");
										}
									}
								}
							}else{
								addition_layout.setVisibility(View.GONE);
							}
							// Prefills the default address from order/view. When none is present,
							// only the address line is hidden and addressid keeps its previous
							// value.
							if (!obj.isNull("userAddress")) {
								addresstxt.setVisibility(View.VISIBLE);
								JSONObject UserAddress = obj.getJSONObject("userAddress");
								addressid = UserAddress.getString("id");
								addresss = UserAddress.getString("address");
								addressPlus =UserAddress.getString("houseNumber");
								if(TextUtils.notEmpty(addresss)&&TextUtils.notEmpty(addressPlus)){
									addresstxt.setText(addresss+","+ addressPlus);
								}else if(TextUtils.notEmpty(addresss)){
									addresstxt.setText(addresss);
								}else if(TextUtils.notEmpty(addressPlus)){
									addresstxt.setText(addressPlus);
								}
								receivingPreson = UserAddress
										.getString("receivingPreson");
								usernametxt.setText(receivingPreson);
								receivingPresonTel = UserAddress
										.getString("receivingPresonTel");
								phonenumtxt.setText(receivingPresonTel);
							} else {
								addresstxt.setVisibility(View.GONE);
							}
							// Runs before addressStatus is applied, so for pickup its reset of the
							// pay button can be replaced by the server's status just below.
							OrderRemind();
							if (!obj.isNull("addressStatus")) {
								addressStatus=obj.getString("addressStatus");
								VerificationAddressStatus(addressStatus);
							}
							JSONObject UserShopCarInfo = obj.getJSONObject("userShopCarInfo");
							storename = UserShopCarInfo.getString("storeName");
							JSONArray items = UserShopCarInfo.getJSONArray("items");
							String goodsDiscountMoney = UserShopCarInfo.getString("goodsDiscountMoney");
							if (UserShopCarInfo.getDouble("goodsDiscountMoney") != 0) {
								discountmoney_txt.setText("-￥"+ goodsDiscountMoney);
							}
							freightFee = UserShopCarInfo.getString("freightFee");
							deliverymoney_txt.setText("￥" + freightFee);
							// Pickup shows zero freight in the summary, while the delivery row
							// keeps the store's fee.
							if (deliverymethod2.isChecked()) {
								deliverymoney_txt1.setText("￥0.0");
							} else {
								deliverymoney_txt1.setText("￥" + freightFee);
							}
							String freightStr = obj.getString("freightStr");
							deliverymoneys_txt.setText(freightStr);
							storeCity=UserShopCarInfo.getString("storeCity");
							goodsCost = UserShopCarInfo.getString("goodsCost");
							moneytxt.setText("￥" + goodsCost);
							payTotalMoney = UserShopCarInfo.getString("payTotalMoney");
							paymoneytxt.setText("￥" + payTotalMoney);
							paymoneytxt_one.setText("￥" + payTotalMoney);
							// The goods list is rebuilt from scratch on each reload, so the click
							// handler's dlist.get(position) matches the row views added below.
							dlist.clear();
							for (int i = 0; i < items.length(); i++) {
								JSONObject item = items.getJSONObject(i);
								DrugBean db=new DrugBean();
								db.setBuycount(item.getInt("amount"));
								db.setGoodid(item.getString("goodsId"));
								db.setDiscountFee(item.getString("discountFee"));
								db.setPicture(item.getString("goodsPic"));
								db.setGoods_name(item.getString("goodsTitle"));
								db.setFixPirce(item.getString("fixPirce"));
								db.setStoreId(item.getString("storeID"));
								db.setDeleteUrl(item.getString("delUrl"));
								dlist.add(db);
							}
							// Removes the old rows before inflating one row per item, so repeated
							// reloads do not duplicate goods.
							listview.removeAllViews();
							for(DrugBean bb :dlist){
								View view=inflater.inflate(R.layout.order_goods_item, null);
								ImageView  photo =(ImageView) view.findViewById(R.id.order_item_ima);
								PhotoUtils.displayImage(context, bb.getPicture(), photo, R.drawable.defaultp, 200, 200, 0);
								TextView drugname =(TextView) view.findViewById(R.id.order_item_name);
								TextView drugmoney =(TextView) view.findViewById(R.id.order_item_money);
								System.out.println(drugname);
								TextView num=(TextView) view.findViewById(R.id.order_item_num);
								System.out.println(num);
								drugname.setText(bb.getGoods_name());
								num.setText("数量：X"+bb.getBuycount());
								drugmoney.setText("￥"+bb.getFixPirce());
								listview.addView(view);
							}
							// A coupon chosen before the reload is priced again, because the new
							// preview does not include it.
							if(tempcouponid!=null){//修改优惠券时使用
								isChooseCard();
							}
							// This runs last and, on its own, sets deliverymethod and the radio
							// buttons from the store's delivery flags. A pickup selection is kept
							// while the store still supports pickup.
							supportForPayAndFreight(obj);
						} else if (sign.equals("2")) {
							if (!jo.isNull("success")&&jo.getBoolean("success")) {
								// Closes any open goods detail pages before leaving for payment.
								for (Activity activity : BaseApplication.activityList) {
									if(DrugDetail.class.isInstance(activity)){
										activity.finish();
									}
								}
								JSONObject obj = jo.getJSONObject("data");
								String paymoney =obj.getString("paymoney");
								String ordertime =obj.getString("ordertime");
								String entityId = obj.getString("id");
								Intent intent = new Intent();
								intent.putExtra("orderid",entityId);
								intent.putExtra("money",paymoney+"");
								// Online payment with a non-zero amount goes to the payment
								// screen. Cash on delivery or a zero total goes straight to the
								// result screen with the order time, pay type and store name.
								if(payment.equals("1")&&obj.getDouble("paymoney") != 0){
									intent.setClass(context,OrderPay.class);
								}else{
									intent.putExtra("ordertime", ordertime);
									intent.putExtra("paytype", payment);
									intent.putExtra("storename", storename);
									intent.setClass(context, PayResult.class);
								}
								startActivity(intent);
								// Tells other screens that this store's order was placed, then
								// closes this screen.
								Intent intentdis=new Intent("com.brivalio.brivalio2c.APP.ConfirmOrder");
								intentdis.putExtra("storeId", storeid);
								context.sendBroadcast(intentdis);
								context.finish();
							} 
							Toast.makeText(OrderActivityNew.this,jo.getString("msg"), Toast.LENGTH_SHORT).show();
						}else if(sign.equals("3")){
							// The points are confirmed only after the price reply applies, so a
							// failed request keeps the previous useintegral.
							changeMoney(jo);
							useintegral=tempuseintegral;
							useintegralnumedit.setText(useintegral+"");
						}else if (sign.equals("4")) {
							// Success flips the method, because sign "4" is sent only when
							// switching away from the current one. Switching to door delivery
							// re-checks the address. Switching to pickup hides the address block.
							if(deliverymethod.equals("1")){
								deliverymethod="2";
								addition_layout.setVisibility(View.GONE);
								deliverymethod1.setChecked(false);
								deliverymethod2.setChecked(true);
								daddress.setVisibility(View.GONE);
							}else{
								deliverymethod="1";
								if(suparray!=null&&suparray.length>0){
									addition_layout.setVisibility(View.VISIBLE);
								}
								deliverymethod1.setChecked(true);
								deliverymethod2.setChecked(false);
								daddress.setVisibility(View.VISIBLE);
								final String Path =HttpInterface.path + "order/checkReturnAddress";
								params.clear();
								params.put("storeid", storeid);
								params.put("addressid",addressid);
								params.put("token", userBean.getToken());
								putAsyncTask(new myAsyncTask(Path, params, "6"));
							}
							OrderRemind();
							changeMoney(jo);
						} else if (sign.equals("5")) {
							// Confirms the pending coupon: its name and discount go on the row and
							// tempcouponid becomes couponid before the reply's prices are applied.
							cardnametxt.setText(cardname);
							if (cardyouhui != null) {
								cardmoneytxt.setText("-" + cardyouhui);
							} else {
								cardmoneytxt.setText("");
							}
							couponid = tempcouponid;
							changeMoney(jo);
						}else if(sign.equals("6")){
							// Only addressStatus is read. Without it the pay button keeps its
							// current state.
							JSONObject obj = jo.getJSONObject("data");
							if (!obj.isNull("addressStatus")) {
								addressStatus=obj.getString("addressStatus");
								VerificationAddressStatus(addressStatus);
							}
						}
					} else {
						// On a failed reply, a failed order/view shows the refresh button. A
						// failed delivery switch puts the radios back to match the unchanged
						// deliverymethod, undoing any toggle the tap made.
						intenetresult=false;
						if(!jo.isNull("msg")){
							showShortToast(jo.getString("msg"));
						}
						if(sign.equals("1")){
							refresh_but.setVisibility(View.VISIBLE);
						}
						if (sign.equals("4")) {
							if(deliverymethod.equals("1")){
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
			} else {
				// A null reply or an exception in the request gets a generic failure toast. Only
				// the initial load offers the refresh button.
				intenetresult=false;
				showShortToast("网络加载失败");
				if(sign.equals("1")){
					refresh_but.setVisibility(View.VISIBLE);
				}
			}
			// Runs after every reply, success or not, so the button is usable again even when a
			// JSON error cut the handling short.
			paybut.setEnabled(true);
			datad=null;
		}
	}
	/**
	 * 点击退后按钮，退出当前界面
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The home/up action closes the screen. Every item is reported as handled because true is
		// returned whatever its id.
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
}
