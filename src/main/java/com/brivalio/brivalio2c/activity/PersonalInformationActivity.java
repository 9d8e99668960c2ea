/*
 * Profile completion screen that collects a nickname, a sex and a birthday and posts them to the
 * mall/modify path under the HttpInterface base path. The confirm button checks the fields in
 * order (nickname, then sex, then date) and stops at the first problem with a toast. Valid values
 * are written to the shared datamap, which MyAsyncTask posts off the main thread and then clears.
 * On the main thread the response is parsed and, on success, the returned user is saved. A menu
 * item skips the whole step and opens MainActivity.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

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

public class PersonalInformationActivity extends BaseActivity{
	private String basepath;
	private Button confirmbut;
	private PersonalInformationActivity context;
	private DatePicker datePicker;
	private EditText nicknameedit;
	private RadioGroup radioGroup;
	/**
	 * Raw response written by doInBackground and parsed in onPostExecute.
	 */
	public String data;
	/**
	 * Filled on the main thread by the confirm click, then posted and cleared in doInBackground.
	 */
	private Map<String, String> datamap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = this;
		confirmbut = (Button) findViewById(R.id.personalinfo_confirm_but);
		datePicker = (DatePicker) findViewById(R.id.personalinfo_datePicker);
		nicknameedit = (EditText) findViewById(R.id.personalinfo_nickname_edit);
		radioGroup = (RadioGroup) findViewById(R.id.personalinfo_radioGroup);
		setActionTitle("完善个人信息");
		isActionBarBack(false);
		basepath = HttpInterface.path;
	}

	@Override
	protected void initEvents() {
		
		confirmbut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 means no radio button is checked; man maps to 1 and woman to 0, the same
				// coding PersonalInfo uses to pick a default head image.
				int sex = -1;
				String nickname = nicknameverification();
				if(nickname==null){
					showShortToast("昵称不正确");
				}else{
					//性别
					int sexselect = radioGroup.getCheckedRadioButtonId();
					
					switch (sexselect) {
					case R.id.personalinfo_radio_man:
						sex = 1;
						break;
					case R.id.personalinfo_radio_woman:
						sex = 0;
						break;
					}
					if(sex==-1){
						showShortToast("请选择性别");
					}else{
						//生日
						int year = datePicker.getYear();
						// getMonth is zero-based, so January is sent as 1.
						int month = datePicker.getMonth()+1;
						int day = datePicker.getDayOfMonth();
						System.out.println(year);
						System.out.println(month);
						System.out.println(day);
						if(year==0){
							showShortToast("请选择生日“年”");
						}else if(month==0){
							showShortToast("请选择生日“月”");
						}else if(day==0){
							showShortToast("请选择性别“日”");
						}else{
							String path = basepath+"mall/modify";
							SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
							// Without a stored user id the button does nothing.
							if(sp.getString("id", null)!=null){
								datamap.put("phone", sp.getString("phone", null));
								datamap.put("nickname", nickname);
								datamap.put("sex", String.valueOf(sex));
								datamap.put("token", userBean.getToken());
								datamap.put("birthday", year+"-"+month+"-"+day);
								putAsyncTask(new MyAsyncTask(path));
							}
						}
					}
				}
			}
		});
	}
	@SuppressLint("NewApi")
	private String nicknameverification() {
		String pattern;		
		String nickname = nicknameedit.getText().toString().trim();//获取edittext里的字符串
		
		if(nickname == null || nickname.isEmpty()){
			return null;
		}else{
			pattern = "[\\u4E00-\\u9FA5\\w]{2,12}";//正则表达式 
		}
		 
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(nickname);
		if(m.matches()){//匹配
			return nickname;
		}else{
			return null;
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.personal_menu, menu);
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
			// Skipping opens MainActivity and closes this screen without saving anything.
			case R.id.personal_tiao:
				startActivity(MainActivity.class);
				finish();
				break;
		}
		return true;
	}
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean>{
		String path;
		public MyAsyncTask(String path) {
			this.path =path;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showLoadingDialog();
		}
		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {
			// A null or empty reply counts as failure; datamap is cleared on both paths, so the
			// next click starts from an empty map.
			data = HttpUtils_2.post(path, datamap);
			if(data == null || data.isEmpty()){
				datamap.clear();
				return false;
			}
			datamap.clear();
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// True leads to JSON parsing, with a failure toast if parsing throws, while false
			// means no reply came back and gives the network toast.
			context.dismissLoadingDialog();
			super.onPostExecute(result);
			if(result){
				try {
					HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(data));
					if(hrb.isSuccess()){
						UserBean userbean = UserBean.JsonResolve(new JSONObject(hrb.getObj()));
						userbean.saveUserInfo(context);
						showShortToast("完善信息成功");
					}else{
						showShortToast(hrb.getMessage());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("完善信息失败");
				}
			}else{
				showShortToast("请检查网络");
			}
		}
	}
 }
