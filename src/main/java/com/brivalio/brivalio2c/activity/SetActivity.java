/*
 * Settings screen. Its rows open the edit and about screens, start a version check through
 * ExamineUpdata, or clear the saved user info. initViews finds the rows and builds the helpers,
 * then initEvents attaches this activity as their click handler, so the two must run in that
 * order. The mymedicine text has its own listener, which opens CopyOfHealthDateActivity.
 */
package com.brivalio.brivalio2c.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.ExamineUpdata;
import com.brivalio.brivalio2c.bean.UserBean;

public class SetActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout abountapp;
	private LinearLayout updatalayout;
	private LinearLayout xiugai;
	private LinearLayout exitbut;
	private TextView mymedicine;
	private LinearLayout share;
	private ExamineUpdata examineUpdata;// 更新工具类



	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	private RemoteViews contentView;
	private ProgressDialog m_progressDlg;
	private Handler m_mainHandler;
	private Intent updateIntent;
	public String data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		setActionTitle("设置");
		initViews();
		initEvents();
	}
	

	@Override
	protected void initViews() {
		mymedicine = (TextView)findViewById(R.id.mymedicine);
		mymedicine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetActivity.this , CopyOfHealthDateActivity.class);
				startActivity(intent);
			}
		});
		// These are built once per screen. The progress dialog uses a horizontal bar with a
		// determinate value.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		abountapp = (LinearLayout) findViewById(R.id.set_abountapp_layout);
		exitbut = (LinearLayout) findViewById(R.id.set_exit_but);
		updatalayout =(LinearLayout) findViewById(R.id.set_updataapp_layout);
		xiugai=(LinearLayout) findViewById(R.id.set_xiugai_layout);
		m_mainHandler = new Handler();
		m_progressDlg = new ProgressDialog(this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setIndeterminate(false);
		// Built after the base class has set kJHttp. The update row calls checkVersion on it.
		examineUpdata = new ExamineUpdata(this, null,kJHttp);
	}

	@Override
	protected void initEvents() {
		abountapp.setOnClickListener(this);
		xiugai.setOnClickListener(this);
		exitbut.setOnClickListener(this);
		updatalayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the two navigation cases. The update and exit cases leave it
		// unused.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.set_updataapp_layout:
			examineUpdata.checkVersion();
			break;
		case R.id.set_xiugai_layout:
			it.setClass(this, ActivitySetXiugai.class);
			startActivity(it);
			break;
		case R.id.set_abountapp_layout:
			it.setClass(this, ActivitySetAbout.class);
			startActivity(it);
			break;
		case R.id.set_exit_but:
			// Clears the saved user info but does not finish this screen.
			UserBean.clearInfo(SetActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The base handling runs first. After that, home closes the screen, and every item is
		// reported as handled by returning true.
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
}
