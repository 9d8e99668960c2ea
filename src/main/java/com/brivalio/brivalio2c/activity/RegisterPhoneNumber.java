/*
 * Handles the phone-number step of registration with two requests that share MyAsyncTask, told
 * apart by its sign string. The code button sends a GET to mall/validate and, on success, starts a
 * Timer that counts 60 down to 0 on the button through the verificationcodecountdown Handler. The
 * confirm button sends the phone and typed code to mall/dovalidate and, on success, opens
 * RegisterPasswordActivity with the phone as a "phone" bundle entry. An SmsReciver given the code
 * field is registered in initViews and unregistered in onDestroy, which also stops the timer and
 * drops queued countdown messages.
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

public class RegisterPhoneNumber extends BaseActivity implements View.OnClickListener {
	private RegisterPhoneNumber context;
	private Button finishbut;
	private EditText phonenumberedit;
	private Button verificationcodebut;
	private EditText verificationcodeedit;
	/**
	 * Replaced on each successful code request; null until the first one.
	 */
	public Timer timer;
	/**
	 * Shared by both buttons; each click clears it before adding its own keys.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Built during construction on the main thread, so handleMessage runs there even though the
	 * TimerTask sends from the Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler verificationcodecountdown = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("msg.what:" + msg.what);
			// Values 60 down to 0 are shown as the label; the first negative value restores the
			// text, re-enables the button and stops the timer.
			if (msg.what >= 0) {
				verificationcodebut.setText(String.valueOf(msg.what));
			} else {
				verificationcodebut.setText("获取验证码");
				verificationcodebut.setEnabled(true);
				timer.cancel();
			}
		}
	};
	private String basepath;
	private SmsReciver smsReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phonenumber);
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

		default:
			break;
		}
		return true;
	}

	@Override
	protected void initViews() {
		context = this;
		finishbut = (Button) findViewById(R.id.registerp_confirm_but);
		phonenumberedit = (EditText) findViewById(R.id.registerp_phonenumber_edit);
		verificationcodebut = (Button) findViewById(R.id.registerp_verificationcode_but);
		verificationcodeedit = (EditText) findViewById(R.id.registerp_verificationcode_edit);
		setActionTitle("注册");
		basepath = HttpInterface.path;
		// The receiver gets the code field; it is registered here and unregistered in onDestroy,
		// so the two calls must stay paired.
		smsReciver = new SmsReciver(verificationcodeedit);
		IntentFilter intentFilter = new IntentFilter();
		// Priority 999 ranks this receiver above lower-priority receivers of SMS_RECEIVED.
		intentFilter.setPriority(999);
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReciver, intentFilter);
	}

	@Override
	protected void initEvents() {
		finishbut.setOnClickListener(this);
		verificationcodebut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerp_verificationcode_but:
			if (verificationPhoneNumber(phonenumberedit.getText().toString())) {
				// The button stays disabled until the reply arrives; each failure path in
				// onPostExecute, or the end of the countdown, enables it again.
				verificationcodebut.setEnabled(false);
				String path = basepath + "mall/validate";
				map.clear();
				// This path sends the untrimmed text while confirm trims it, so a trailing space
				// fails the 11-digit check here.
				map.put("phone", phonenumberedit.getText().toString());
				putAsyncTask(new MyAsyncTask(path, "verification", map));
			}
			break;
		case R.id.registerp_confirm_but:
			if (verificationPhoneNumber(phonenumberedit.getText().toString()
					.trim())) {
				map.clear();
				String path = basepath + "mall/dovalidate";
				map.put("phone", phonenumberedit.getText().toString().trim());
				map.put("validate", verificationcodeedit.getText().toString()
						.trim());
				putAsyncTask(new MyAsyncTask(path, "confirm", map));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证手机号码格式，确保提交的号码正确
	 * 
	 * @param phonenumber
	 */
	@SuppressLint("NewApi")
	private boolean verificationPhoneNumber(String phonenumber) {
		boolean flag = false;
		if (phonenumber == null || phonenumber.isEmpty()) {
			showShortToast("请输入手机号码");
		} else {
			// Exactly eleven digits: "12345678901" passes, while "1234567890" or anything with a
			// space or dash is rejected.
			Pattern p = Pattern.compile("^\\d{11}$");
			Matcher matcher = p.matcher(phonenumber);
			System.out.println("电话号码验证：" + phonenumber);
			if (matcher.matches()) {
				flag = true;
			} else {
				showShortToast("手机号码格式不正确");
			}
		}
		return flag;
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String path;
		private Map<String, String> parameter;
		private String sign;
		private String data;

		public MyAsyncTask(String path, String sign,
				Map<String, String> parameter) {
			this.sign = sign;
			this.path = path;
			this.parameter = parameter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showLoadingDialog();
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// GET request; an encoding failure or an empty reply both yield false.
				data = HttpUtils_2.sendget(path, parameter);
				if (data != null && !data.isEmpty()) {
					return true;
				} else {
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			context.dismissLoadingDialog();
			if (result) {
				try {
					HttpResponseBean hrb = HttpResponseBean
							.jsonResolve(new JSONObject(data));
					if (hrb.isSuccess()) {
						if (sign.equals("confirm")) {
							Bundle bundle = new Bundle();
							bundle.putString("phone", phonenumberedit.getText()
									.toString().trim());
							startActivity(RegisterPasswordActivity.class,
									bundle);
						} else if (sign.equals("verification")) {
							// An earlier countdown is stopped and its queued numbers dropped, so
							// two countdowns never write to the button together.
							if (timer != null) {
								timer.cancel();
							}
							verificationcodecountdown
									.removeCallbacksAndMessages(null);
							timer = new Timer();
							// Fires at once and then every 1000 ms: it sends 60, 59, ... 0, then
							// -1 at about 61 s, which ends the countdown.
							timer.schedule(new TimerTask() {
								int i = 60;

								@Override
								public void run() {
									verificationcodecountdown.sendEmptyMessage(i);
									i--;
								}
							}, 0, 1000);
							showShortToast("验证码已发送");
						}
					} else {
						showShortToast(hrb.getMessage());
						if (sign.equals("verification")) {
							verificationcodebut.setEnabled(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (sign.equals("verification")) {
						verificationcodebut.setEnabled(true);
					}
				}
			} else {
				// A failed or empty request re-enables the code button for either sign.
				verificationcodebut.setEnabled(true);
			}
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(smsReciver);
		if (timer != null) {
			timer.cancel();
		}
		// Pending countdown messages are removed so none reach the views after destroy.
		verificationcodecountdown.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
