/*
 * Checks the two password fields when the confirm button is pressed, then builds a phone/password
 * form in the shared map and runs it through MyAsyncTask. The task shows the loading dialog before
 * the request, stores the raw reply in its data field on the background thread, and reads it in
 * onPostExecute on the UI thread. Failure replies, JSON errors and empty replies each end in a
 * toast.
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
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second registration step. It takes the phone number from the "phone" extra and checks the
 * password. It then posts to mall/register, saves the returned user and opens
 * PersonalInformationActivity.
 */
public class RegisterPasswordActivity extends BaseActivity {
	/**
	 * Holds this activity so the inner task can call its dialog and toast methods.
	 */
	private RegisterPasswordActivity context;
	private Button confirmbut;
	private EditText passwordedit;
	private EditText confirmedit;
	private String phone;
	/**
	 * Reused by every click: cleared and refilled, then passed by reference to the new task.
	 */
	protected Map<String, String> map = new HashMap<String, String>();
	protected String basepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resgister_password);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		confirmbut = (Button) findViewById(R.id.registerpassword_confirm_but);
		passwordedit = (EditText) findViewById(R.id.registerpassword_passwordedit);
		confirmedit = (EditText) findViewById(R.id.registerpassword_confirm_edit);

		basepath = HttpInterface.path;
		// Null when the launching Intent has no "phone" extra; it is sent as is.
		phone = getIntent().getStringExtra("phone");
		setActionTitle("注册");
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
		// Returning true marks every menu item as handled.
		return true;
	}

	@Override
	protected void initEvents() {
		confirmbut.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String password = passwordedit.getText().toString().trim();
				if (password != null && !password.isEmpty()) {
					// matches() needs the whole trimmed text to fit, so a length of 4 to 16 from
					// the class is enforced; "ab12" passes and "ab1" fails.
					Pattern p = Pattern.compile("[[a-zA-Z0-9]*]{4,16}$");
					Matcher matcher = p.matcher(password);
					if (matcher.matches()) {

						// Both fields are trimmed before comparing, so leading or trailing spaces
						// in either do not cause a mismatch.
						if (password
								.equals(confirmedit.getText().toString().trim())) {
							String path = basepath + "mall/register";
							map.clear();
							map.put("phone", phone);
							map.put("password", password);
							putAsyncTask(new MyAsyncTask(path, map));
						} else {
							showShortToast("输入密码不一致");
						}
					} else {
						showShortToast("请输入4~12位长度的密码");
					}

				} else {
					showShortToast("请输入密码");
				}
			}
		});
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
			// A null or empty reply counts as failure and leads to the network toast.
			data = HttpUtils_2.post(path, parameter);
			if (data != null && !data.isEmpty()) {
				return true;
			} else {
				return false;
			}
		}

		@SuppressLint("CommitPrefEdits")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			context.dismissLoadingDialog();
			if (result) {
				try {
					// Invalid JSON in the reply or in its obj field lands in the catch below.
					HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(data));
					if (hrb.isSuccess()) {
						// The user record is read from the response's obj field and stored before
						// PersonalInformationActivity starts.
						UserBean userbean = UserBean.JsonResolve(new JSONObject(hrb.getObj()));
						userbean.saveUserInfo(context);
						startActivity(PersonalInformationActivity.class);
						// clearActivity runs after the next screen is started.
						clearActivity();
					}else{
						showShortToast(hrb.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("注册失败");
				}
			} else {
				showShortToast("请检查网络");
			}

		}

	}

}
