/*
 * Confirms a membership card for the signed-in user. It either binds the card number passed in the
 * Intent or, with the switch turned off, asks the server to create a new card. Both choices post
 * to the same vipcard/create_relation path through myAsyncTask, which sends the shared params map
 * off the main thread, stores the raw reply in datad and parses it in onPostExecute, using flag
 * "1" for binding and "2" for creating. On a usable reply it opens ToReceiveVip with the card
 * details and a title, then finishes. initViews must run before any task, because the task reaches
 * the loading dialog through the context field that initViews sets.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 绑定会员卡
 */
public class BinderVip extends BaseActivity {

	/** 返回注册网络数据 */
	public String datad;
	/**
	 * Set to this in initViews; myAsyncTask uses it for the loading dialog and to finish the
	 * screen.
	 */
	private BinderVip context;
	private Switch isyour_switch;
	private TextView vipcode_txt, vipusername_txt, describe_txt;
	private Button confirm_but;
	private Intent intent;
	/**
	 * Reused by every request: it is cleared and refilled on each click and handed to the task by
	 * reference, so it must keep one request's fields until doInBackground has posted them.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	private String memcardno, cardholder, handset, storeid, pharid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binder_vip);
		initViews();
		initEvents();
	}

	@SuppressLint("NewApi")
	@Override
	protected void initViews() {
		context=this;
		setActionTitle("绑定会员卡");
		intent = getIntent();
		cardholder = intent.getStringExtra("cardholder");
		storeid = intent.getStringExtra("storeid");
		pharid = intent.getStringExtra("pharid");
		memcardno = intent.getStringExtra("memcardno");
		handset = intent.getStringExtra("handset");

		describe_txt = (TextView) findViewById(R.id.binder_describe_txt);
		isyour_switch = (Switch) findViewById(R.id.binder_isyour_switch);
		// The switch starts on, so a click with no change binds the passed card number.
		isyour_switch.setChecked(true);
		vipcode_txt = (TextView) findViewById(R.id.binder_vipcode_txt);
		vipcode_txt.setText(memcardno);
		vipusername_txt = (TextView) findViewById(R.id.binder_vipusername_txt);
		vipusername_txt.setText(cardholder);
		confirm_but = (Button) findViewById(R.id.binder_confimr_but);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initEvents() {
		confirm_but.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// On binds memcardno with flag "1"; off requests a new card with type "create" and
				// flag "2", sending no card number.
				if (isyour_switch.isChecked()) {
					intenet();
				} else {
					String path=HttpInterface.path+"vipcard/create_relation";
					params.clear();
					params.put("token", userBean.getToken());
			        // Store and employee ids are sent only when the Intent supplied them.
			        if(storeid!=null) params.put("getStore", storeid);
			        if(pharid!=null) params.put("empUserId",pharid);
			        params.put("type", "create");
					putAsyncTask(new myAsyncTask(path, params, "2"));
					
				}
			}
		});
		isyour_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					confirm_but.setText("确认");
				} else {
					confirm_but.setText("领取会员卡");
				}

			}
		});
	}

	/**
	 * Builds the bind request from the token, the optional store and employee ids and the card
	 * number from the Intent, then hands it to putAsyncTask with flag "1".
	 */
	private void intenet() {
		String path=HttpInterface.path+"vipcard/create_relation";
		params.clear();
		params.put("token", userBean.getToken());
        if(storeid!=null){params.put("getStore", storeid);}
        if(pharid!=null) {params.put("empUserId", pharid);}
        params.put("cardNumber", memcardno);
		putAsyncTask(new myAsyncTask(path, params, "1"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
	 * Runs one POST. onPreExecute shows the dialog, doInBackground stores a non-null reply in the
	 * outer datad and returns true, and onPostExecute dismisses the dialog before parsing. A null
	 * reply returns false, and the screen shows nothing more.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;
        String flag;
        public myAsyncTask(String path, Map<String, String> params,String flag) {
			this.path = path;
			this.params = params;
			this.flag=flag;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showLoadingDialog();
		}
		@Override
		protected Boolean doInBackground(Void... args) {
			Boolean b = false;
			String datad = HttpUtils_2.post(path, params);
			if (datad != null) {
				// The local datad shadows the field, so the outer instance is named explicitly;
				// onPostExecute reads the field.
				BinderVip.this.datad = datad;
				b = true;
			}
			return b;
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			if (result) {
				try {
					JSONObject jo = new JSONObject(datad);
					if(flag.equals("1")){
		              // For binding, a false success shows the server's msg; storeId is read from
		              // the top level of the reply, not from cardInfo.
		              if(jo.getBoolean("success")){
		            	  	JSONObject cardInfo=jo.getJSONObject("cardInfo");
		            	  	String cardNumber=cardInfo.getString("cardNumber");
		            	  	String storeId=jo.getString("storeId");
		            	  	String mName=cardInfo.getString("mName");
		            	  	String mLogo=cardInfo.getString("mLogo");
		            	  	Intent intent=new Intent();
		            	  	intent.putExtra("cardNumber", cardNumber);
		            	  	intent.putExtra("mName", mName);
		            	  	intent.putExtra("mLogo", mLogo);
		            	  	intent.putExtra("storeId", storeId);
		            	  	intent.putExtra("title", "绑定会员卡成功");
		            	  	intent.setClass(context, ToReceiveVip.class);
		            	  	startActivity(intent);
		            	  	context.finish();
		              }else {
					  showShortToast(jo.getString("msg"));
				   }
					}else if(flag.equals("2")){
						   // The create reply is judged only by whether cardInfo is present, and
						   // the store id passed on comes from the Intent; without cardInfo
						   // nothing is shown.
						   if(!jo.isNull("cardInfo")){
								JSONObject cardInfo=jo.getJSONObject("cardInfo");
				        	  	String cardNumber=cardInfo.getString("cardNumber");
				        	  	String mName=cardInfo.getString("mName");
				        	  	String mLogo=cardInfo.getString("mLogo");
				        	  	Intent intent=new Intent();
				        	  	intent.putExtra("cardNumber", cardNumber);
				        	  	intent.putExtra("mName", mName);
				        	  	intent.putExtra("mLogo", mLogo);
				        	  	intent.putExtra("title", "领取会员卡成功");
				        	  	intent.putExtra("storeId", storeid);
				        	  	intent.setClass(context, ToReceiveVip.class);
				        	  	startActivity(intent);
								context.finish();
		            	  	 }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Cleared after every run, whatever the result, so the next task never parses an old
			// reply.
			datad = null;
		}
	}

	/**
	 * Requests here go through myAsyncTask instead of the request callbacks, so these overrides
	 * add nothing beyond the base class.
	 */
	@Override
	public void onPreStart(String url) {
		
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		
	}

	@Override
	public void onFinish(String url) {
		
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
	}
}
