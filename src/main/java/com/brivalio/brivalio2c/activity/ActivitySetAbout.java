/*
 * Displays the installed app's version name: initViews asks the PackageManager for this package's
 * info and writes the name into the version TextView. Like the other settings screens, it inherits
 * BaseActivity's HTTP callbacks and keeps an AsyncTask helper that posts a parameter map through
 * HttpUtils_2 while the loading dialog is shown.
 */
package com.brivalio.brivalio2c.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

public class ActivitySetAbout extends BaseActivity implements View.OnClickListener{
	private LinearLayout pingfen,xieyi;
	private HashMap<String, String> map ;
	private String path;
	private TextView version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<String, String>();
		setContentView(R.layout.set_activity_about);
		setActionTitle("关于药店加");
		initViews();
		initEvents();
	}

	/**
	 * Flag 0 asks for the basic PackageInfo fields, which include versionName. For example, a
	 * versionName of 2.1 gives a label ending in Version 2.1; versionCode is read but not shown.
	 */
	@Override
	protected void initViews() {
		version=(TextView) findViewById(R.id.version);
	    PackageInfo info = null;
	    PackageManager manager=this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    int versionCode = info.versionCode;
	    String name=info.versionName;
	    version.setText("药店加 Version " + name);
		
	}
	@Override
	protected void initEvents() {
		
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

		/**
		 * Runs on the UI thread before doInBackground starts, so the loading dialog stays visible
		 * for the whole request until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		/**
		 * Runs off the UI thread. A null or empty response body counts as failure and anything
		 * else as success, and the body is kept in data so onPostExecute can read it later.
		 */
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
			if (result) {
			}
		}
	}
	

}
