/*
 * Lets the user choose one of three invoice types and, for two of them, enter a title, then
 * returns the choice to the caller as an activity result. A title passed in as "invoicehead"
 * pre-fills the field. The radio group keeps the type value and the title field's enabled state in
 * step, and the confirm button reads both.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;

/**
 * 功能描述：发票
 */
public class Invoiceinfo extends BaseActivity {

	private RadioGroup rg;
	private Button confirm;
	private EditText title_edit;
	/**
	 * Invoice type returned to the caller: 0, 1 or 2, matching the three radio buttons. It stays 0
	 * until a button change is seen.
	 */
	private int type = 0;
	private String invoicehead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_info);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setActionTitle("发票信息");
		rg = (RadioGroup) findViewById(R.id.invoice_rg);
		confirm = (Button) findViewById(R.id.invoice_confirm_but);
		title_edit = (EditText) findViewById(R.id.invoice_title_edit);
		invoicehead = getIntent().getStringExtra("invoicehead");
		if (invoicehead != null) {
			title_edit.setText(invoicehead);
		}
	}

	@Override
	protected void initEvents() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.invoice_rb1:
					type = 0;
					// Type 0 needs no title, so the field is disabled; types 1 and 2 enable it
					// again.
					title_edit.setEnabled(false);
					break;
				case R.id.invoice_rb2:
					type = 1;
					title_edit.setEnabled(true);
					break;
				case R.id.invoice_rb3:
					type = 2;
					title_edit.setEnabled(true);
					break;

				default:
					break;
				}

			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = null;
				Intent intent = getIntent();
				// Types 1 and 2 require a non-empty title, and an empty field shows a toast and
				// keeps the screen open; type 0 returns only the type. The result reuses the
				// launching intent, so its original extras travel back alongside "type" and
				// "title".
				if (type == 2 || type ==1) {
					title = title_edit.getText().toString();
					if (title == null || title.equals("")) {
						Toast.makeText(Invoiceinfo.this, "请填写抬头", Toast.LENGTH_SHORT).show();
					} else {
						intent.putExtra("type", type);
						intent.putExtra("title", title);
						setResult(OrderActivityNew.Result_OK, intent);
						finish();
					}
				} else {
					intent.putExtra("type", type);
					setResult(OrderActivityNew.Result_OK, intent);
					finish();

				}
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(title_edit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(title_edit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;

		default:
			break;
		}
		// Returns true for every item, including those the switch does not handle.
		return true;
	}

}
