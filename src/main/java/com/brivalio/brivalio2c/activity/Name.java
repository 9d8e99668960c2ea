/*
 * Edits one profile field, chosen by the "flag" intent extra as "sex", "name" or "nickname", and
 * saves it to the mall/modify endpoint. Setup shows either the sex radio pair or the text field
 * and fills it from the inherited userBean. The save menu item posts the token plus that single
 * field. A successful reply carries the updated user as JSON, which is stored locally before the
 * screen returns RESULT_OK and closes; failures only show a toast.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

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
import org.kymjs.kjframe.http.HttpParams;

public class Name extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private String flag;
	private RadioButton manrb, womanrb;
	private EditText namee;
	private LinearLayout sexlayout;
	public String data;
	/**
	 * Activity reference used where the response handler needs a Context.
	 */
	private Name context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name);
		initViews();
		initEvents();
	}

	private Map<String, String> datamap = new HashMap<String, String>();

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		context = this;
		flag = getIntent().getStringExtra("flag");
		data = getIntent().getStringExtra("data");
		manrb = (RadioButton) findViewById(R.id.name_man_rb1);
		womanrb = (RadioButton) findViewById(R.id.name_woman_rb2);
		namee = (EditText) findViewById(R.id.name_name_editText);
		sexlayout = (LinearLayout) findViewById(R.id.name_sex_layout);
		// Any sex value other than 1, e.g. 0, is shown as woman.
		if (flag.equals("sex")) {
			sexlayout.setVisibility(LinearLayout.VISIBLE);
			setActionTitle("性别");
			if (userBean.getSex() == 1) {
				manrb.setChecked(true);
				womanrb.setChecked(false);
			} else {
				manrb.setChecked(false);
				womanrb.setChecked(true);
			}
		} else if (flag.equals("name")) {
			// Name and nickname share one EditText; only the title and prefilled value differ.
			namee.setVisibility(EditText.VISIBLE);
			setActionTitle("姓名");
			namee.setText(userBean.getName());
		} else if (flag.equals("nickname")) {
			namee.setVisibility(EditText.VISIBLE);
			setActionTitle("昵称");
			namee.setText(userBean.getNickName());
		}
	}

	@Override
	protected void initEvents() {
		// Only the sex mode needs change listeners; the text modes read the field when saving.
		if (flag.equals("sex")) {
			manrb.setOnCheckedChangeListener(this);
			womanrb.setOnCheckedChangeListener(this);
		} else if (flag.equals("name")) {
			namee.setVisibility(EditText.VISIBLE);
			namee.setHint("请输入姓名");
		} else if (flag.equals("nickname")) {
			namee.setVisibility(EditText.VISIBLE);
			namee.setHint("请输入昵称");
		}
	}

	/**
	 * A checked button writes its code into userBean at once (1 man, 0 woman), and saving reads
	 * the sex from there. The sibling being unchecked fires with isChecked false and is ignored.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.name_man_rb1:
				manrb.setChecked(true);
				womanrb.setChecked(false);
				userBean.setSex(1);
				break;
			case R.id.name_woman_rb2:
				womanrb.setChecked(true);
				manrb.setChecked(false);
				userBean.setSex(0);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		new MenuInflater(this).inflate(R.menu.name, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// Every mode posts to the same endpoint; the field name sent ("sex", "truename" or
		// "nickname") selects which value changes.
		String path = HttpInterface.path + "mall/modify";
		HttpParams params = new HttpParams();
		switch (item.getItemId()) {
		case android.R.id.home:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					namee.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.name_save:
			params.put("token", userBean.getToken());
			if (flag.equals("sex")) {
				params.put("sex", userBean.getSex() + "");
				HttpUtils_2.HttpRequest(kJHttp, path, params, this, false);
			} else if (flag.equals("name")) {
				String name = namee.getText().toString();
				// An empty name or nickname sends no request, and the screen stays open without a
				// message.
				if (name != null && !name.equals("")) {
					params.put("truename", name);
					HttpUtils_2.HttpRequest(kJHttp, path, params, this, false);
				}
			} else if (flag.equals("nickname")) {
				String nickname = namee.getText().toString();
				if (nickname != null && !nickname.equals("")) {
					params.put("nickname", nickname);
					HttpUtils_2.HttpRequest(kJHttp, path, params, this, false);
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void onPreStart(String t) {

	}

	/**
	 * Runs when a request ends either way and hides the keyboard left open by the text field.
	 */
	@Override
	public void onFinish(String t) {

		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				namee.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
	public void onSuccess(final String url, String t) {
		super.onSuccess(url, t);
		// Responses for HttpInterface.TOKENPASS are left to the base class call above.
		if (url.equals(HttpInterface.TOKENPASS)) {

		}else{
			try {
				JSONObject jo = new JSONObject(t);
				HttpResponseBean hrb=HttpResponseBean.jsonResolve(jo);
				if (hrb.isSuccess()) {
					// The reply's obj string holds the updated user, which replaces the saved copy
					// before the caller gets RESULT_OK.
					UserBean userbean = UserBean.JsonResolve(new JSONObject(hrb.getObj()));
					userbean.saveUserInfo(context);
					setResult(RESULT_OK);
					finish();
					showShortToast("修改信息成功");
				} else {
					showShortToast(hrb.getMessage());
				}
			} catch (JSONException e) {
				// An unparsable reply gets a generic toast, and the screen stays open.
				e.printStackTrace();
				showShortToast("数据异常");
			}
		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// Any transport failure shows the same network toast, whatever errorNo is.
		showShortToast("请检查网络");
	}

}
