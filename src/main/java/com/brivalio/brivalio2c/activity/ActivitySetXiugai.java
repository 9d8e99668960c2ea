/*
 * Changes the user's password. The confirm button's listener reads the current, new and repeated
 * passwords, checks them locally, and if all checks pass, posts the token, new password and old
 * password to the mall/reset endpoint through MyAsyncTask. On a successful reply, the returned
 * user object is parsed and saved, the server's message is shown, clearActivity is called and the
 * stored user info is cleared. Any other reply shows only the server's message.
 */
package com.brivalio.brivalio2c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySetXiugai extends BaseActivity{
		private LinearLayout queding;
		private EditText dangqian,newmm,querenmm;
		private String password;
		private HashMap<String, String> map ; 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			map = new HashMap<String, String>();
			setContentView(R.layout.set_activity_xiugai);
			setActionTitle("修改密码");
			initViews();
			initEvents();
		}
		
		@Override
		protected void initViews() {
			dangqian=(EditText) findViewById(R.id.set_activity_dangqian);
			newmm=(EditText) findViewById(R.id.set_activity_new);
			querenmm=(EditText) findViewById(R.id.set_activity_queren);
			queding=(LinearLayout) findViewById(R.id.queren);
		}
		
		@Override
		protected void initEvents() {
			queding.setOnClickListener(new View.OnClickListener() {
				private String yuanmm;
				private String path;
				private String password2;

				@Override
				public void onClick(View arg0) {
					yuanmm =  dangqian.getText().toString().trim();
					password = newmm.getText().toString().trim();
					password2 = querenmm.getText().toString().trim();
					// The checks run in order: any empty field first, then a mismatch between the
					// new and repeated passwords, then the length, with both bounds inclusive. For
					// example, abc typed twice passes the first two checks but fails at length 3,
					// while lengths 4 and 12 are accepted and sent.
					if(password!=null&&!password.isEmpty()&&password2!=null&&!password2.isEmpty()&&yuanmm!=null&&!yuanmm.isEmpty()){
							if(password.equals(password2)){
								//判断输入的密码长度是否在4~12位之间
								if(password.length()<4||password.length()>12){
									showShortToast("请输入4~12位的密码！");
								}else{
									path=HttpInterface.path+"mall/reset";
									// map is an activity field shared by every attempt, so it is
									// cleared before the token, password and opassword parameters
									// are added.
									map.clear();
									map.put("token", userBean.getToken());
									map.put("password", password);
									map.put("opassword", yuanmm);
									putAsyncTask(new MyAsyncTask(path, map));
								}
							}else{
								showShortToast("新密码和确认密码不一致");
							}
						}else{
							showShortToast("密码不为空");
						}
				}
			});
			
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
		public void onPreStart(String url) {

		}

		@Override
		public void onFinish(String url) {

		}

		@Override
		public void onSuccess(String url, String t) {
			super.onSuccess(url, t);

		}

		@Override
		public void onFailure(String url, int errorNo, String strMsg) {

		}
		
		
		/** 使用AsyncTask与服务器交互，传一个路径和一个参数集合 */
		private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
			private String path, data;
			private Map<String, String> parameter;

			public MyAsyncTask(String path, Map<String, String> parameter) {
				this.path = path;
				this.parameter = parameter;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				data = HttpUtils_2.post(path, parameter);
				if (data == null || data.isEmpty()) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				super.onPostExecute(result);
				dismissLoadingDialog();
				// result is false only when the POST returned null or an empty body, and that case
				// is reported as a network problem. A JSON parse error in either the envelope or
				// its obj field is only printed, so nothing appears on screen.
				if (result) {
					try {
						HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(data));
						if (hrb.isSuccess()) {// 如果请求成功
							UserBean userbean = UserBean.JsonResolve(new JSONObject(hrb.getObj()));
							userbean.saveUserInfo(ActivitySetXiugai.this);// 保存用户
							showShortToast(hrb.getMessage());
							clearActivity();
							UserBean.clearInfo(ActivitySetXiugai.this);
						} else {// 如果请求失败
							showShortToast(hrb.getMessage());

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showShortToast("请检查网络");
				}
			}
		}
	
	

}
