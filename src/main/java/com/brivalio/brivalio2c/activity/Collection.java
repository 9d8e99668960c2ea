/*
 * Shows a favorites menu of five rows, each opening CollectionContent with a type code that says
 * which favorites list to show. onCreate sets the layout, then initViews looks up the five rows
 * before initEvents registers this activity as their click listener. That order is required
 * because initEvents dereferences the fields initViews fills. onClick maps the rows to codes "1"
 * to "5", and the home action closes the screen.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;

/**
 * 收藏列表
 * */
public class Collection extends BaseActivity implements View.OnClickListener {
	private LinearLayout clerklayout; // 店员
	private LinearLayout druglayout; // 药品
	private LinearLayout drugstorelayout; // 药店
	private LinearLayout pharmacistlayout; // 药师
	private LinearLayout doctorlayout; // 医师
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_activity);
		setActionTitle("收藏");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		clerklayout = (LinearLayout) findViewById(R.id.collection_clerk_layout);
		druglayout = (LinearLayout) findViewById(R.id.collection_drug_layout);
		drugstorelayout = (LinearLayout) findViewById(R.id.collection_drugstore_layout);
		pharmacistlayout = (LinearLayout) findViewById(R.id.collection_pharmacist_layout);
		doctorlayout = (LinearLayout) findViewById(R.id.collection_doctor_layout);
	}

	@Override
	protected void initEvents() {
		clerklayout.setOnClickListener(this);
		druglayout.setOnClickListener(this);
		drugstorelayout.setOnClickListener(this);
		pharmacistlayout.setOnClickListener(this);
		doctorlayout.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		// One intent is built per click; a view id not listed below falls to default and starts
		// nothing.
		Intent intent = new Intent();
		intent.setClass(Collection.this, CollectionContent.class);
		switch (v.getId()) {
		case R.id.collection_drugstore_layout:
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.collection_drug_layout:
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.collection_pharmacist_layout:
			intent.putExtra("type", "3");
			startActivity(intent);
			break;
		case R.id.collection_clerk_layout:
			intent.putExtra("type", "4");
			startActivity(intent);
			break;
		case R.id.collection_doctor_layout:
			intent.putExtra("type", "5");

			startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * 点击返回按钮时关闭Activity
	 */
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
		// Returns true for every item, including ones not handled here, after super has seen it.
		return true;
	}

}
