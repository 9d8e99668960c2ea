/*
 * Lets a user recover a password by phone: one button asks the server to text a code, the other
 * sends phone and code for validation and opens ResetPasswordActivity on success. Each click
 * checks the number, refills the shared map and starts a MyAsyncTask whose sign, "verification" or
 * "confirm", selects the follow-up in onPostExecute. A successful send starts a Timer that ticks a
 * Handler each second to count the code button down from 60. An SMS receiver registered in
 * initViews can fill the code field; onDestroy unregisters it and stops the countdown.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.broadcastreceiver.SmsReciver;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//找回密码
public class BackPasswordActivity extends BaseActivity implements View.OnClickListener{
	private BackPasswordActivity context;
	private EditText phoneedit;//手机号文本框
	private EditText verificationedit;//验证码文本框
	 /**
	  * Cleared and refilled on every click and handed to MyAsyncTask as the same object, so it
	  * holds only the latest request's parameters.
	  */
	 private Map<String,String> map = new HashMap<String,String>();  
	private Button confirmbut,verificationbut;//确认和验证码按钮
	public Timer timer;//60s倒计时
	private String basepath;//路径
	/**
	 * Keeps the code as typed at confirm time, whereas the phone is read again from its field when
	 * the response arrives.
	 */
	private String verificationcode;
	private SmsReciver smsReciver;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_password);
		context=this;
		initViews();
		initEvents();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	@Override
	protected void initViews() {
		phoneedit=(EditText) findViewById(R.id.backpassword_phoneedit);
		confirmbut=(Button) findViewById(R.id.back_confirm_but);
		verificationbut=(Button) findViewById(R.id.back_verification_but);
		verificationedit=(EditText) findViewById(R.id.back_verification_edit);
		
		basepath= HttpInterface.path;//获取项目根路径
		setActionTitle("找回密码");
		/**
		 * 自动读取短信验证码
		 */
		smsReciver = new SmsReciver(verificationedit);
		// Priority 999 places this receiver early among those for incoming SMS broadcasts;
		// onDestroy undoes this registration.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(999);
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReciver, intentFilter);
	}

	@Override
	protected void initEvents() {
		confirmbut.setOnClickListener(this);
		verificationbut.setOnClickListener(this);
	}


	/**
	 * 点击效果
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_verification_but://发送验证码
			if(verificationPhoneNumber(phoneedit.getText().toString().trim())){
				verificationbut.setEnabled(false); //在还没获取到网络发送成功回调时禁用按钮，防止多次重复点击
				String path=basepath+"mall/find";
				map.clear();
				map.put("phone", phoneedit.getText().toString().trim());
				putAsyncTask(new MyAsyncTask(path,"verification",map)); 
				}
			break;
		case R.id.back_confirm_but://提交
			if(verificationPhoneNumber(phoneedit.getText().toString().trim())){
			map.clear();
			String path=basepath+"mall/dovalidate";
			map.put("phone", phoneedit.getText().toString().trim());
			verificationcode=verificationedit.getText().toString().trim();
			map.put("validate", verificationedit.getText().toString().trim());
			putAsyncTask(new MyAsyncTask(path,"confirm",map)); 	
			}
			break;
		}
	}
	/**
	 * Created on the activity's thread, so messages sent from the Timer thread update the button
	 * on the UI thread. msg.what is the seconds left: 60 down to 0 are shown, and -1 restores the
	 * label, re-enables the button and cancels the timer.
	 */
	@SuppressLint("HandlerLeak")
	private Handler verificationcodecountdown=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what>=0){
				verificationbut.setText("剩余("+String.valueOf(msg.what)+")");
			}
			else{
				verificationbut.setText("获取验证码");
				verificationbut.setEnabled(true);
				timer.cancel();
			}
		}
	};
	
	/**
	 * 手机号码验证
	 * @param phonenumber
	 * @return
	 */
	@SuppressLint("NewApi")
	private boolean verificationPhoneNumber(String phonenumber){
		boolean vision=false;
		
		if(phonenumber==null||phonenumber.isEmpty()){
			showShortToast("请输入手机号码");
		}else{
		// Accepts exactly eleven digits and nothing else, so "12345" or a number with a leading
		// "+" gets the format toast.
		Pattern pattern = Pattern.compile("^\\d{11}$");
		Matcher matcher = pattern.matcher(phonenumber);
		if (matcher.matches()) vision=true;
		else showShortToast("手机号码格式不正确");
		}
		
		return vision;
	}
	
	
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean>{

		private Map<String,String> parameter;
	    private String path;
	    private String sign;
	    private String data;
	    
		public MyAsyncTask(String path,String sign,Map<String,String> parameter){
			this.sign=sign;
			this.path=path;
			this.parameter=parameter;
		}
		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// Only a non-empty response counts as success; an encoding exception is printed
				// and also yields false.
				data=HttpUtils_2.sendget(path, parameter);
				if(data!=null&&(!data.isEmpty())){
					return true;
				}else return false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			 
			return false;
		}
		
		  /** 
	     * 当后台操作结束时，此方法将会被调用 
	     */
	    @Override  
	    protected void onPostExecute(Boolean result) {
	    	super.onPostExecute(result);
	    	// Pairs with showLoadingDialog in onPreExecute, closing the dialog whatever the
	    	// outcome.
	    	context.dismissLoadingDialog();
	    	if(result){
				try {
					HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(data));
					if(hrb.isSuccess()){
						
						if(sign.equals("verification")){
				    		// Cancelling the old timer and dropping queued ticks keeps two
				    		// countdowns from writing to the button when a code is resent.
				    		if(timer!=null) timer.cancel();
				    		verificationcodecountdown.removeCallbacksAndMessages(null);
				    		timer = new Timer();  
				            timer.schedule(new TimerTask() {  
				                int i = 60;  
				  
				                @Override  
				                public void run() {  
				                	// Post-decrement sends 60 at once, then one less each second,
				                	// reaching -1 after 61 seconds.
				                	verificationcodecountdown.sendEmptyMessage(i--);  
				                }  
				            }, 0, 1000);  
				            showShortToast("验证码已发送");
				    	}else if(sign.equals("confirm")){
				    		Bundle bundle=new Bundle();
				    		bundle.putString("phone", phoneedit.getText().toString().trim());
				    		bundle.putString("verificationcode", verificationcode);
				    		startActivity(ResetPasswordActivity.class, bundle);
				    		// Cleared once the reset screen is started, so coming back shows an
				    		// empty form.
				    		phoneedit.setText("");
				    		verificationedit.setText("");
				    	}
					} else {
						showShortToast(hrb.getMessage());
						// Only the verification request re-enables its button on a server error,
						// since only that click disabled it.
						if (sign.equals("verification"))
							verificationbut.setEnabled(true);
					}
				} catch (JSONException e) {
					// Parse failures and empty responses re-enable the code button whichever
					// request failed.
					verificationbut.setEnabled(true);
					showShortToast("获取数据失败");
					e.printStackTrace();
				}
			}else{
				verificationbut.setEnabled(true);
				showShortToast("获取数据失败");
			}
	    }
	    /**
	     * 执行异步操作前调用此方法
	     */
	@Override  
   protected void onPreExecute() {  
       super.onPreExecute();  
       context.showLoadingDialog();
   } 
		
	}
	/**
	 * These request callbacks stay empty; this screen sends its requests through MyAsyncTask.
	 */
	@Override
	public void onPreStart(String url) {
		
		
	}
	
	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);

	}
	
	
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
		
	}
	@Override
	public void onFinish(String url) {
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown and drops queued ticks so nothing reaches the button after the
		// activity is gone.
		unregisterReceiver(smsReciver);
		if(timer!=null) timer.cancel();
		verificationcodecountdown.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
