/*
 * Lets a signed-in user submit feedback text. Tapping the confirm layout trims the input, fills
 * the shared map with the content and the user's token, and queues a MyAsyncTask through
 * putAsyncTask. The task posts the map to the feedback/add endpoint off the UI thread, then parses
 * the reply as JSON. It closes the screen only when the reply's success flag is true.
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
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySetFeedback extends BaseActivity implements View.OnClickListener{
	private LinearLayout queding;
	private EditText shuru;
	private String path;
	public String datab;
	private HashMap<String, String> map ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<String, String>();
		setContentView(R.layout.set_activity_feedback);
		setActionTitle("意见反馈");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		queding=(LinearLayout) findViewById(R.id.set_activity_feedback_queding);
		shuru=(EditText) findViewById(R.id.set_activity_feedback_edit);
	}

	@Override
	protected void initEvents() {
		queding.setOnClickListener(this);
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
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.set_activity_feedback_queding://确定
			String fankui = shuru.getText().toString().trim();
			// The input is trimmed first, so text made only of whitespace counts as empty and
			// shows a toast instead of sending a request.
			if(fankui.length() > 0){
				path = HttpInterface.path+"feedback/add";
				// The map field is reused for every tap, so clearing it first makes sure only the
				// content and token keys from this submission are sent.
				map.clear();
			 	map.put("content",fankui);
			 	map.put("token", userBean.getToken());
				putAsyncTask(new MyAsyncTask(path, map));
			}else{
				showShortToast("内容为空");
			}
			break;
		}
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

		/**
		 * A null or empty body skips parsing entirely. A missing or null success key, success set
		 * to false, or a JSON parse error leaves the screen open with no message. Only success
		 * true shows a toast and finishes the activity.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			dismissLoadingDialog();
			if (result) {
				try {
					JSONObject jo = new JSONObject(data);
					if(!jo.isNull("success")){
					if (jo.getBoolean("success")) {
						showShortToast("提交成功");
						finish();
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}

}
