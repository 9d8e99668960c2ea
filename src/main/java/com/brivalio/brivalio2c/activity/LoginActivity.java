/*
 * Runs phone-number sign-in in two modes chosen by a radio group, SMS verification code or
 * password, and both post to the same register endpoint with the value under "validate". Requests
 * go through MyAsyncTask, which copies the shared datamap, sends a POST for sign "1" or a GET for
 * sign "2", and handles the JSON reply on the UI thread. A successful code request starts a Timer
 * that feeds a 60-second countdown to a Handler, which updates the code button. An SMS receiver
 * bound to the code field is registered in initViews and unregistered in onDestroy, together with
 * the timer and handler cleanup.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.broadcastreceiver.SmsReciver;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：登录注册页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private TextView hint_txt;
	private TextView register_txt;
	private TextView forget_txt;
	private EditText phoneedit;

	/**
	 * Request parameters built by onClick; they are cleared and refilled before each request.
	 */
	private Map<String, String> datamap = new HashMap<String, String>();

	private EditText code_edit;
	private EditText passwordedit;
	private Button finishbut;
	private RadioGroup rg;
	private RadioButton rb1;
	private RadioButton rb2;
	private Button code_but;
	private LoginActivity context;
	private LinearLayout register_layout;
	/**
	 * Drives the verification-code countdown; it is replaced on each successful code request after
	 * the previous timer is cancelled.
	 */
	public Timer timer;
	private SmsReciver smsReciver;
	private LinearLayout code_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		this.context = this;
		finishbut = (Button) findViewById(R.id.login_confimr_but);
		phoneedit = (EditText) findViewById(R.id.login_phone_editText);
		passwordedit = (EditText) findViewById(R.id.login_password_editText);
		code_but = (Button) findViewById(R.id.login_verificationcode_but);
		code_edit = (EditText) findViewById(R.id.login_verificationcode_edit);
		code_layout = (LinearLayout) findViewById(R.id.login_verificationcode_layout);
		hint_txt = (TextView) findViewById(R.id.login_hint_txt);
		register_txt = (TextView) findViewById(R.id.login_register_txt);
		forget_txt = (TextView) findViewById(R.id.login_forgetpassword_txt);
		register_layout = (LinearLayout) findViewById(R.id.login_register_layout);
		rg = (RadioGroup) findViewById(R.id.login_rg);
		rb1 = (RadioButton) findViewById(R.id.login_rb1);
		rb2 = (RadioButton) findViewById(R.id.login_rb2);
		setActionTitle("登录");
		UserBean lastUserBean = UserBean.getLastUserInfo(this);
		// Pre-fills the phone field with the last stored user's phone when one exists.
		if (TextUtils.notEmpty(lastUserBean.getPhone())) {
			phoneedit.setText(lastUserBean.getPhone());
		}
		isActionBarBack(false);

		smsReciver = new SmsReciver(code_edit);
		IntentFilter intentFilter = new IntentFilter();
		// Priority 999 ranks this receiver high in the ordered delivery of incoming SMS
		// broadcasts. The registration is matched by unregisterReceiver in onDestroy.
		intentFilter.setPriority(999);
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReciver, intentFilter);
	}

	@Override
	protected void initEvents() {
		finishbut.setOnClickListener(this);
		phoneedit.setOnClickListener(this);
		passwordedit.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
		code_but.setOnClickListener(this);
		register_txt.setOnClickListener(this);
		forget_txt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		String path;
		switch (v.getId()) {
		case R.id.login_verificationcode_but:// 获取验证码
			if (verificationPhoneNumber(phoneedit.getText().toString())) {
				// Disabled before the request; it is enabled again on failure in onPostExecute or
				// when the countdown reaches its end.
				code_but.setEnabled(false);
				path = HttpInterface.path + "mall/fvalidate";
				datamap.clear();
				datamap.put("phone", phoneedit.getText().toString());
				putAsyncTask(new MyAsyncTask(path, "2"));
			}
			break;
		case R.id.login_confimr_but:// 登录注册

			if (verificationPhoneNumber(phoneedit.getText().toString().trim())) {
				path = HttpInterface.path + "mall/fregister";
				datamap.clear();
				// Both modes send the same "class" and "phone" fields; only the source of
				// "validate" differs, the code field for rb1 or the password field for rb2. If
				// neither button is checked, nothing is sent.
				datamap.put("class", "1");
				datamap.put("phone", phoneedit.getText().toString().trim());
				if (rb1.isChecked()) {
					if (TextUtils.notEmpty(code_edit.getText().toString()
							.trim())) {
						datamap.put("validate", code_edit.getText().toString()
								.trim());
						putAsyncTask(new MyAsyncTask(path, "1"));
					} else {
						showShortToast("填写验证码");
					}

				} else if (rb2.isChecked()) {
					if (verificationPassword(passwordedit.getText().toString()
							.trim())) {
						datamap.put("validate", passwordedit.getText()
								.toString().trim());
						putAsyncTask(new MyAsyncTask(path, "1"));
					}
				}
			}

			break;
		case R.id.login_register_txt:// 注册
			Intent registerIntent = new Intent(this, RegisterPhoneNumber.class);
			startActivity(registerIntent);
			break;
		case R.id.login_forgetpassword_txt:// 忘记密码
			Intent forgetIntent = new Intent(this, BackPasswordActivity.class);
			startActivity(forgetIntent);
			break;

		default:
			break;
		}

	}

	/**
	 * 验证手机号码是否正确
	 * 
	 * @param string
	 * @return
	 */
	@SuppressLint("NewApi")
	private boolean verificationPhoneNumber(String string) {
		boolean t = false;
		if (string != null && !string.isEmpty()) {
			// Accepts exactly eleven digits: a string of eleven digits passes, while ten digits or
			// any non-digit character fails with a toast.
			Pattern p = Pattern.compile("^\\d{11}$");
			Matcher matcher = p.matcher(string);
			System.out.println("手机号码验证：" + string);
			if (matcher.matches()) {
				t = true;
			} else {
				showShortToast("手机号码格式不正确");
			}
		} else {
			showShortToast("请输入手机号码");
		}
		return t;
	}

	/**
	 * 验证密码是否正确
	 * 
	 * @param string
	 * @return
	 */
	@SuppressLint("NewApi")
	private boolean verificationPassword(String string) {
		boolean t = false;
		if (string != null && !string.isEmpty()) {
			// With matches() the whole string must fit, so any 4 to 16 characters are accepted;
			// for example, "abc" fails and "abcd" passes.
			Pattern p = Pattern.compile("[\\w\\W]{4,16}$");
			Matcher matcher = p.matcher(string);

			if (matcher.matches()) {
				t = true;
			} else {
				showShortToast("密码格式不正确");
			}
		} else {
			showShortToast("请输入密码");
		}
		return t;
	}

	/**
	 * 单选按钮切换
	 * 
	 * @param group
	 * @param checkedId
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.login_rb1:
			// Code mode highlights rb1, shows the hint and code row, and hides the password field
			// and register row; the rb2 branch does the reverse.
			rb1.setTextColor(context.getResources().getColor(R.color.white));
			rb2.setTextColor(context.getResources()
					.getColor(R.color.but_confirm));
			hint_txt.setVisibility(View.VISIBLE);
			passwordedit.setVisibility(View.GONE);
			code_layout.setVisibility(View.VISIBLE);
			register_layout.setVisibility(View.GONE);
			break;
		case R.id.login_rb2:
			hint_txt.setVisibility(View.INVISIBLE);
			rb2.setTextColor(context.getResources().getColor(R.color.white));
			rb1.setTextColor(context.getResources()
					.getColor(R.color.but_confirm));
			code_layout.setVisibility(View.GONE);
			passwordedit.setVisibility(View.VISIBLE);
			register_layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		String sign;
		Map<String, String> requestParams;
		String response;

		public MyAsyncTask(String path, String sign) {
			this.path = path;
			this.sign = sign;
			// Copy taken at construction, so onClick can clear and refill datamap without changing
			// a request already queued.
			this.requestParams = new HashMap<String, String>(datamap);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showLoadingDialog();
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {
			if (sign.equals("1")) {
				response = HttpUtils_2.post(path, requestParams);
			} else if (sign.equals("2")) {
				try {
					response = HttpUtils_2.sendget(path, requestParams);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Response stays null after an encoding exception or an unknown sign, and both null
			// and empty count as failure. The parameter copy is cleared on either path.
			if (response == null || response.isEmpty()) {
				requestParams.clear();
				return false;
			}

			requestParams.clear();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			context.dismissLoadingDialog();
			if (result) {
				try {
					HttpResponseBean hrb = HttpResponseBean
							.jsonResolve(new JSONObject(response));
					if (hrb.isSuccess()) {
						if (sign.equals("1")) {
							// On success for sign "1", the user object is parsed from the reply's
							// obj field and saved, then MainActivity is opened and clearActivity
							// is called.
							UserBean userbean = UserBean
									.JsonResolve(new JSONObject(hrb.getObj()));
							userbean.saveUserInfo(context);
							startActivity(MainActivity.class);
							clearActivity();
						} else if (sign.equals("2")) {
							// Any running countdown is stopped and pending countdown messages are
							// dropped before a new one starts, so a repeated request does not run
							// two timers.
							if (timer != null) {
								timer.cancel();
							}
							verificationcodecountdown
									.removeCallbacksAndMessages(null);
							timer = new Timer();
							// Fires immediately and then every second, sending 60, 59, ... 0 and
							// then -1; that last message resets the button and cancels the timer,
							// so the countdown spans about 61 seconds.
							timer.schedule(new TimerTask() {
								int i = 60;

								public void run() {
									verificationcodecountdown
											.sendEmptyMessage(i);
									i--;
								}
							}, 0, 1000);
							showShortToast("验证码已发送");
						}
					} else {
						showShortToast(hrb.getMessage());
						code_but.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("请检查网络");
					code_but.setEnabled(true);
				}
			} else {
				showShortToast("请检查网络");
				code_but.setEnabled(true);
			}

		}
	}

	@SuppressLint("HandlerLeak")
	private Handler verificationcodecountdown = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("msg.what:" + msg.what);
			if (msg.what >= 0) {
				code_but.setText("剩余(" + msg.what + ")");
			} else {
				code_but.setText("获取验证码");
				code_but.setEnabled(true);
				timer.cancel();
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown and drops queued messages so no button updates arrive after
		// destruction, then releases the SMS receiver registered in initViews.
		if (timer != null) {
			timer.cancel();
		}
		verificationcodecountdown.removeCallbacksAndMessages(null);
		unregisterReceiver(smsReciver);
		super.onDestroy();
	}
}
