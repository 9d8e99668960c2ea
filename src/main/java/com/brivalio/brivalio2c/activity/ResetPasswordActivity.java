/*
 * Collects a new password for the phone number and verification code passed in by the starting
 * Intent, checks it locally, and then posts phone, password and code to the mall/reset endpoint on
 * a background task. The click handler validates the trimmed input, fills the shared map and hands
 * a MyAsyncTask to putAsyncTask. The task shows a loading dialog and posts off the UI thread. Back
 * on the UI thread it parses the reply into an HttpResponseBean. On success it moves to the login
 * screen, a rejected reply shows the server's message, and unparseable JSON shows a failure toast.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
	private ResetPasswordActivity context;
	private EditText passwordedit;
	private Button confirmbut;
	private String path;
	/**
	 * Reused for every submit: it is cleared and refilled on each valid click, and this same
	 * instance is handed to the task, not a copy of it.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private String phonenumber;
	private String verificationcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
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
		// Returns true for every item, so the event is treated as handled even when it is not the
		// home button.
		return true;
	}

	@Override
	protected void initViews() {
		context = this;
		passwordedit = (EditText) findViewById(R.id.reset_passwordedit);
		confirmbut = (Button) findViewById(R.id.reset_confirm_but);
		// Both extras come from the screen that starts this one; if either is missing, the field
		// is null and the map later holds a null value for that key.
		phonenumber = getIntent().getStringExtra("phone");
		verificationcode = getIntent().getStringExtra("verificationcode");
		setActionTitle("重设密码");
	}

	@Override
	protected void initEvents() {
		confirmbut.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String password = passwordedit.getText().toString().trim();
				if (password == null || password.isEmpty()) {
					showShortToast("请输入密码");
					return;
				}
				// The length check runs first, so a 3-character or 17-character entry is rejected
				// without reaching the regex; verificationPassword then needs the whole trimmed
				// text to fit its pattern.
				if (password.length() < 4 || password.length() > 16
						|| !verificationPassword(passwordedit.getText()
								.toString().trim())) {
					showShortToast("请输入4~16位长度的密码");
					return;
				}
				path = HttpInterface.path + "mall/reset";
				map.clear();
				map.put("phone", phonenumber);
				map.put("password", password);
				map.put("validate", verificationcode);
				putAsyncTask(new MyAsyncTask(path, map));

			}
		});

	}

	@SuppressLint("NewApi")
	private boolean verificationPassword(String password) {
		boolean result = false;
		if (password == null || password.isEmpty()) {
			showShortToast("请输入密码");
		} else {
			// matches() tests the entire string, so the trailing $ adds nothing and {4,16} bounds
			// the full length of the input.
			Pattern pattern = Pattern.compile("[[a-zA-Z0-9]*]{4,16}$");
			Matcher matcher = pattern.matcher(password);
			if (matcher.matches()) {
				result = true;
			} else {
				showShortToast("请输入4~16位长度的密码");
				return result;
			}
		}
		return result;

	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String path;
		private Map<String, String> parameter;
		private String data;

		public MyAsyncTask(String path, Map<String, String> parameter) {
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
			data = HttpUtils_2.post(path, parameter);
			// An empty body counts as failure just like null; onPostExecute then only dismisses
			// the dialog and shows no message.
			if (data == null || data.isEmpty()) {
				return false;
			}
			return true;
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
						showShortToast("重新设置密码成功");
						startActivity(LoginActivity.class);
						clearActivity();
					} else {
						showShortToast(hrb.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("重新设置密码失败");
				}

			}

		}
	}

}
