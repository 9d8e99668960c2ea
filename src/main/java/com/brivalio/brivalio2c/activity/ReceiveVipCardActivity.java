/*
 * Shows a form for claiming a store membership card and submits it. initWidget reads storeid,
 * mercode and mName from the intent. initData asks the vip_setinfo endpoint which fields the card
 * needs; onSuccess keeps the logo and cardsetinfo, and refreshUI hides every row whose key is
 * missing from cardsetinfo. Pressing the button validates only the rows still shown, then intenet1
 * posts those same rows to create_relation. On success the activity opens ToReceiveVip, finishes,
 * and sends a refresh broadcast. Both requests report to this activity, and onSuccess tells their
 * replies apart by comparing the URL.
 */
package com.brivalio.brivalio2c.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class ReceiveVipCardActivity extends LXActivity implements DatePickerDialog.OnDateSetListener,View.OnClickListener{

	@BindView(id = R.id.receive_vip_card_headima)
	ImageView headima;
	@BindView(id = R.id.receive_vip_card_button)
	Button button;
	@BindView(id = R.id.receive_vip_card_id_number)
	EditText idNumber;
	@BindView(id = R.id.receive_vip_card_name)
	EditText name;
	@BindView(id = R.id.receive_vip_card_phone)
	EditText phone;
	@BindView(id = R.id.receive_vip_card_day)
	TextView day;
	@BindView(id = R.id.receive_vip_card_sex)
	TextView sex;
	@BindView(id = R.id.receive_vip_card_user_address)
	EditText address;

	@BindView(id = R.id.receive_vip_card_phone_layout)
	LinearLayout phone_layout;
	@BindView(id = R.id.receive_vip_card_name_layout)
	LinearLayout name_layout;
	@BindView(id = R.id.receive_vip_card_sex_layout)
	LinearLayout sex_layout;
	@BindView(id = R.id.receive_vip_card_day_layout)
	LinearLayout day_layout;
	@BindView(id = R.id.receive_vip_card_id_number_layout)
	LinearLayout idNumber_layout;
	@BindView(id = R.id.receive_vip_user_address_layout)
	LinearLayout address_layout;
	
	/**
	 * Store and merchant codes from the intent, sent with both requests.
	 */
	private String storeid;
	private String mercode;
	/**
	 * Set from the vip_setinfo reply and forwarded to ToReceiveVip; refreshUI loads it only when
	 * non-empty.
	 */
	private String merchantLogo;
	/**
	 * Name from the intent, used when the claim reply carries no mName.
	 */
	private String mName;

	/**
	 * Null until vip_setinfo succeeds; only the presence of its keys is read, to decide which rows
	 * stay visible.
	 */
	private JSONObject cardsetinfo;
	/**
	 * Opens on today's date; the picked date arrives in onDateSet.
	 */
	private DatePickerDialog dpd ;
	/**
	 * Broadcast after a successful claim so another screen listening for this action can refresh.
	 */
	private Intent bcintent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_receive_vip_card);
		setActionTitle("领取会员卡");
	}

	@Override
	public void initWidget() {
		storeid=this.getIntent().getStringExtra("storeid");
		mercode=this.getIntent().getStringExtra("mercode");
		mName=this.getIntent().getStringExtra("mName");
		Calendar calendar = Calendar.getInstance();
		// Calendar months count from 0, the same convention DatePickerDialog expects, so no
		// adjustment is needed here.
		dpd= new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void initEvent() {
		bcintent = new Intent();
		bcintent.setAction("com.brivalio.brivalio2c.APP.RefreshStoreSingePageActivity");
		sex_layout.setOnClickListener(this);
		day_layout.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	@Override
	public void initData() {
		String path =HttpInterface.path+"vipcard/vip_setinfo";
		HttpParams params =new HttpParams();
		params.put("storeid", storeid);
		params.put("mercode", mercode);
		params.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(kJHttp, path, params, this, false);
	}
	
	/**
	 * Uses the same isShown checks as the validation in onClick, so only fields the settings asked
	 * for are sent, under the server's parameter names.
	 */
	private void intenet1() {
		String path =HttpInterface.path+"vipcard/create_relation";
		HttpParams params =new HttpParams();
		params.put("storeid", storeid);
		params.put("mercode", mercode);
		params.put("token", userBean.getToken());
		if(phone_layout.isShown())
		params.put("phone", phone.getText().toString());
		if(name_layout.isShown())
		params.put("username", name.getText().toString());
		if(sex_layout.isShown())
		params.put("sex", sex.getText().toString());
		if(day_layout.isShown())
		params.put("birthday", day.getText().toString());
		if(idNumber_layout.isShown())
		params.put("idcard", idNumber.getText().toString());
		if(address_layout.isShown())
		params.put("address", address.getText().toString());
		HttpUtils_2.HttpRequest(kJHttp, path, params, this, false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		// Picking item 0 writes the first option and any other index writes the second.
		case R.id.receive_vip_card_sex_layout:
			AlertDialog.Builder builder = new AlertDialog.Builder(ReceiveVipCardActivity.this);
			String[] items = new String[]{"男","女"};
			builder.setItems(items, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						sex.setText("男");
					}else {
						sex.setText("女");
					}
				}
			});
			builder.show();
			break;
			
			
		case R.id.receive_vip_card_day_layout:
			dpd.show();
			
			break;
			
		// Each failed check shows a toast and breaks out of the switch, so only the first problem
		// is reported and intenet1 runs only when every visible row passes.
		case R.id.receive_vip_card_button:
			String num=phone.getText().toString();
			String IDNum=idNumber.getText().toString();
			// A visible phone row must be non-empty and match isMobileNO.
			if(phone_layout.isShown()){
				if (num == null || TextUtils.isEmpty(num)) {
					Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
					break;
				}else if(!isMobileNO(num)){
					Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if(name_layout.isShown()){
				if (name.getText().toString() == null || name.getText().toString().equals("")) {
					Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if(sex_layout.isShown()){
				if (sex.getText().toString() == null || sex.getText().toString().equals("")) {
					Toast.makeText(this, "请填写性别", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if(day_layout.isShown()){
				if (day.getText().toString() == null || day.getText().toString().equals("")) {
					Toast.makeText(this, "请填写生日", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// A visible ID row must be non-empty and pass personIdValidation.
			if(idNumber_layout.isShown()){
				if (IDNum == null || TextUtils.isEmpty(IDNum)) {
					Toast.makeText(this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
					break;
				}else if(!personIdValidation(IDNum)){
					Toast.makeText(this, "请正确身份证号码", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if(address_layout.isShown()){
				if (address.getText().toString() == null || address.getText().toString().equals("")) {
					Toast.makeText(this, "请填写地址", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			intenet1();
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is 0-based, so 0 is written as month 1; month and day are not zero-padded.
		day.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
	}
	
	/**
	 * 手机号码验证
	 * @param mobiles
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches() tests the whole string: exactly 11 digits, the first being 1 and the second
		// being 3, 5, 7 or 8.
		String telRegex = "[1][3578]\\d{9}";
		return mobiles.matches(telRegex);
	}
	
	/**
	 * 验证身份证号码的格式 以及 15,18位合法性.
	 * 
	 * @param text
	 */
	public boolean personIdValidation(String text) {
		// Checks format only: 15 digits, 18 digits, or 17 digits and an x or X. No checksum is
		// tested.
		String regx = "[0-9]{17}[xX]";
		// matches() also anchors these patterns, so extra characters or spaces fail.
		String reg1 = "[0-9]{15}";
		String regex = "[0-9]{18}";
		return text.matches(regx) || text.matches(reg1) || text.matches(regex);
}

	/**
	 * Requires cardsetinfo to be set. Rows are only ever hidden here, never shown again.
	 */
	private void refreshUI() {
		if (null != merchantLogo && !merchantLogo.equals("")) {
			PhotoUtils.displayImage(this, merchantLogo, headima, R.drawable.defaultp);
		}
		if(!cardsetinfo.has("IDNumber")){
			idNumber_layout.setVisibility(View.GONE);
		}
		if(!cardsetinfo.has("phoneNumber")){
			phone_layout.setVisibility(View.GONE);
		}
		if(!cardsetinfo.has("memberName")){
			name_layout.setVisibility(View.GONE);
		}
		if(!cardsetinfo.has("memberBirthday")){
			day_layout.setVisibility(View.GONE);
		}
		if(!cardsetinfo.has("memberSex")){
			sex_layout.setVisibility(View.GONE);
		}
		if(!cardsetinfo.has("memberAddress")){
			address_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPreStart(String url) {
		super.onPreStart(url);
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// A reply for the token URL is ignored here apart from the superclass handling.
		if (url.equals(HttpInterface.TOKENPASS)) {

		}else if(url.equals(HttpInterface.path + "vipcard/vip_setinfo")){
			try {
				JSONObject json =new JSONObject(t);
				// When the reply reports failure, its msg is shown; if msg contains 未设置, the
				// screen closes.
				if(json.getBoolean("success")){	
						merchantLogo= json.getString("merchantLogo");
						cardsetinfo=json.getJSONObject("cardsetinfo");
						refreshUI();
				}else{
					Toast.makeText(this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					if(json.getString("msg").contains("未设置"))
					finish();
				}
			} catch (Exception e) {
			}
		}else if (url.equals(HttpInterface.path + "vipcard/create_relation")) {
			try {
				JSONObject json =new JSONObject(t);
				if(json.getBoolean("success")){//领取成功
					Intent intent=new Intent();
					intent.putExtra("cardNumber", json.getJSONObject("cardInfo").getString("cardNumber"));
					// Falls back to the intent's mName when cardInfo or its mName is null.
					if(json.isNull("cardInfo")){
						intent.putExtra("mName", mName);
					}else if(json.getJSONObject("cardInfo").isNull("mName")){
						intent.putExtra("mName", mName);
					}else {
						intent.putExtra("mName", json.getJSONObject("cardInfo").getString("mName"));
					}
					intent.putExtra("mLogo", merchantLogo);
					intent.putExtra("title", "领取会员卡成功");
					intent.putExtra("storeId", storeid);
					intent.setClass(this, ToReceiveVip.class);
					startActivity(intent);
					// The broadcast is sent after finish() is requested; both calls complete in
					// this handler.
					finish();
					sendBroadcast(bcintent);
				}else{
					Toast.makeText(this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				try {
					JSONObject json =new JSONObject(t);
					this.showShortToast(json.getString("msg"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		super.onFailure(url, errorNo, strMsg);
	}

	@Override
	public void onFinish(String url) {
		super.onFinish(url);
	}
}
