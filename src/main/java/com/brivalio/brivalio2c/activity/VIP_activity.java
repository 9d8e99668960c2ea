/*
 * Shows the membership-card activity text for one merchant. initViews reads merchantId from the
 * Intent, and intenet sends it as mercode in a GET to vipDocumentController/queryVipDocument.
 * MyAsyncTask fetches the reply off the main thread into the data field, and onPostExecute writes
 * obj.vipActivityInstruction into the single text view or shows a toast on failure.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡专享活动
 */
public class VIP_activity extends BaseActivity {
	private VIP_activity context;
	private TextView txt;
	private String merchantId;
	public String data;
	private Map<String, String> datamap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vipactivity);
		initViews();
	}

	@Override
	protected void initViews() {
		context = this; setActionTitle("会员卡专项活动");
		txt = (TextView) findViewById(R.id.vipactivity_txt);
		merchantId = getIntent().getStringExtra("merchantId");
		intenet();
	}

	private void intenet(){
		String path = HttpInterface.path+"vipDocumentController/queryVipDocument";
		datamap.clear();
		// Without a merchantId the request is sent with no parameters.
		if(merchantId != null){
			datamap.put("mercode", merchantId);
		}
		putAsyncTask(new MyAsyncTask(path));
	}
	
	private class MyAsyncTask extends AsyncTask<Void,Void,Boolean>{
		String path;
		public MyAsyncTask(String path) {
			this.path=path;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();context.showLoadingDialog();
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				data= HttpUtils_2.sendget(path, datamap);
				// An empty body counts as failure just like null; datamap is cleared on every exit
				// path, including after an encoding exception.
				if(data!=null && !data.isEmpty()){
					datamap.clear(); return true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			datamap.clear(); return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);context.dismissLoadingDialog();
			JSONObject jo;
			if(result){
				try {
					jo=new JSONObject(data);
					if(!jo.isNull("success") && jo.getBoolean("success")){
						JSONObject obj=jo.getJSONObject("obj");
						txt.setText(obj.getString("vipActivityInstruction"));
					}else{
						// If success is false and the reply has no message key, getString throws
						// and the catch block only logs it, so no toast appears.
						showShortToast(jo.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showShortToast("网络访问异常");
			}
		}
	}

	@Override
	protected void initEvents() {
	}
}
