/*
 * Records one blood sugar reading: the value comes from a ruler, the date and time from a dialog
 * holding a DatePicker and a TimePicker, a meal-related time slot from a list dialog, and a note
 * from a text field. initEvent wires listeners to the pickers and views that setRootView looks up,
 * so setRootView must have run first. The add button turns the displayed time text into epoch
 * milliseconds in meTime, disables itself and calls intenet. The network callbacks either finish
 * the screen with a result or re-enable the button.
 */
package com.brivalio.brivalio2c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.myview.RulerView;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录血糖
 */
public class BloodSugarNote extends LXActivity {
	private TextView bsNumber;
	/**
	 * Set from the slot dialog to the chosen index plus one, so 1 to 7; it keeps the int default 0
	 * if no slot is picked.
	 */
	protected int timeQuantum;
	private RulerView bsRuler;
	private TextView bstime;
	private TextView bstimeslot;
	private ImageView bstimeima1,bstimeima2;
	private Button but;
	private EditText ps_shuru;
	/**
	 * Result code 1, passed to setResult after a successful save.
	 */
	public static int RESULT_OK=1;
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_blood_sugar);
		setActionTitle("记录血糖");
		scrollview = (ScrollView) findViewById(R.id.bloodsugar_scrollview);
		bsNumber = (TextView) findViewById(R.id.bloodSugar_number);
		bsRuler = (RulerView) findViewById(R.id.bloodSugar_ruler);
		bstime = (TextView) findViewById(R.id.bloodSugar_time);
		bstimeslot = (TextView) findViewById(R.id.bloodSugar_time_slot);
		bstimeslot.setText("选择时间段");
		bstimeima1 = (ImageView) findViewById(R.id.youjiantou1);
		bstimeima2 = (ImageView) findViewById(R.id.youjiantou2);
		but = (Button) findViewById(R.id.bloodSugar_but);
		ps_shuru = (EditText) findViewById(R.id.ps_shuru);
		// Inflated once and reused by alertDialog, so the pickers keep their values between
		// openings of the dialog.
		dialogLayout = LayoutInflater.from(this).inflate(
				R.layout.time_layout, null);
		datePicker = (DatePicker) dialogLayout.findViewById(R.id.datePicker);
		timePicker = (TimePicker) dialogLayout.findViewById(R.id.timePicker);
	}

	private ScrollView scrollview;
	/**
	 * Epoch milliseconds parsed from bstime's text when the add button is pressed; this is the
	 * time sent with the reading.
	 */
	private long meTime;
	@Override
	public void initEvent() {
		// 当前血糖数值
		bsNumber.setText(bsRuler.getValue() + "");
		// 当前时间
		Time t = new Time();
		t.setToNow();
		// Time.month is zero-based, so March is 2 here and shown as 3.
		int Tmonth = t.month + 1;
		// Minutes are padded to two digits, so minute 5 shows as ":05" and matches the "mm" field
		// parsed on submit.
		if (t.minute < 10) {
			bstime.setText(t.year + "-" + Tmonth + "-" + t.monthDay + " "
					+ t.hour + ":0" + t.minute);
		} else {
			bstime.setText(t.year + "-" + Tmonth + "-" + t.monthDay + " "
					+ t.hour + ":" + t.minute);
		}
		bsRuler.setValueChangeListener(new RulerView.OnValueChangeListener() {

			@Override
			public void onValueChange(float value) {
				// 显示改变后的血糖数值
				bsNumber.setText(bsRuler.getValue() + "");
			}
		});
		bsRuler.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// 当用户开始触摸时，不允许ScrollView截获事件，只让刻度尺处理。
				// 当手指抬起时，恢复ScrollView的触摸事件截获。
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrollview.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					scrollview.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}
				// Returning false leaves the event to the ruler's own handling; the listener only
				// toggles whether the ScrollView may intercept.
				return false;
			}
		});

		bstimeima1.setOnClickListener(this);
		bstimeima2.setOnClickListener(this);
		// 添加的按钮
		but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 拿到时间
				String time = bstime.getText().toString();
				// If the text does not parse, the ParseException is printed, the button stays
				// enabled and nothing is sent.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d = null;
				try {
					d = sdf.parse(time);
					meTime = d.getTime();
					// The button stays disabled until onFailure or onSuccess re-enables it, which
					// blocks duplicate submissions while a request is pending.
					but.setEnabled(false);
					intenet();
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		});
		// Reflection looks for a private DatePicker field named mYearPicker or mYearSpinner and
		// hides that view; if neither name is declared, nothing is hidden.
		try {
			Field[] f = datePicker.getClass().getDeclaredFields();
			for (Field field : f) {
				if (field.getName().equals("mYearPicker")
						|| field.getName().equals("mYearSpinner")) {
					field.setAccessible(true);
					Object year = new Object();
					((View) field.get(datePicker)).setVisibility(View.GONE);
				}
			}
		} catch (SecurityException e) {
			Log.d("ERROR", e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.d("ERROR", e.getMessage());
		} catch (IllegalAccessException e) {
			Log.d("ERROR", e.getMessage());
		}
		// Captured once here; each opening of the time dialog presets the hour to this hour plus
		// one and the minute to 0.
		date = new Date();
		// 点击事件
		bstime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				timePicker.setIs24HourView(true); // 设置24小时制
				timePicker.setCurrentHour(date.getHours() + 1);
				timePicker.setCurrentMinute(00);
				int minute = timePicker.getCurrentMinute();
				// s2 is filled before the dialog shows, so confirming without touching the
				// TimePicker still yields a time; the leading spaces separate it from the date
				// part.
				s2 = "  " + timePicker.getCurrentHour() + ":"
						+ (minute < 10 ? "0" + minute : minute);
				// 下面监听TimePicker控件的时间更改事件
				timePicker
						.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
							@Override
							public void onTimeChanged(TimePicker view,
									int hourOfDay, int minute) {
								s2 = "  " + hourOfDay + ":"
										+ (minute < 10 ? "0" + minute : minute);
							}
						});
				// alertDialog is assigned later in initEvent, but before any click can arrive, so
				// it is set when shown.
				alertDialog.show();

			}
		});

		// 日期选择对话框
		alertDialog = (AlertDialog) new AlertDialog.Builder(this)
				.setTitle("请选择日期和时间").setView(dialogLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// getMonth is zero-based, so one is added; s1 and s2 are joined into the
						// text later parsed on submit.
						s1 = datePicker.getYear() + "-"
								+ (datePicker.getMonth() + 1) + "-"
								+ datePicker.getDayOfMonth();
						String dateString = s1 + "" + s2;
						bstime.setText(dateString);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}).create();
		// bstimeslot点击事件
		bstimeslot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BloodSugarNote.this);
				final String[] timeslot={"早餐前","早餐后","午餐前","午餐后","晚餐前","晚餐后","睡觉前"};
				builder.setItems(timeslot, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For example, choosing the third entry (index 2) stores 3.
						timeQuantum=which+1;
						bstimeslot.setText(timeslot[which]);
					}
				});
				builder.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	Date date;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private View dialogLayout;
	private AlertDialog alertDialog;
	String s1, s2;

	/**
	 * 网络请求
	 * 
	 */
	private void intenet() {
		// Sends the time, the displayed value text, the note, an empty string, the user id and the
		// slot; the reply arrives in onSuccess or onFailure, with this activity as the listener.
		HttpInterface.AddBloodSugar(meTime, bsNumber.getText().toString(),
				ps_shuru.getText().toString(), "", userBean.getId(), timeQuantum, kJHttp, this);
	}

	@Override
	public void onPreStart(String url) {
		// 请求开始的方法
		super.onPreStart(url);
	}

	@Override
	public void onFinish(String url) {
		super.onFinish(url);

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {

		super.onFailure(url, errorNo, strMsg);
		showShortToast(strMsg);
		// Re-enabled so the user can retry after a failed request.
		but.setEnabled(true);
	}

	@Override
	public void onSuccess(String url, String t) {

		super.onSuccess(url, t);
		// Only the add-reading reply is handled; on success the screen closes with RESULT_OK,
		// otherwise the server message is shown and the button is re-enabled.
		if (url.equals(HttpInterface.AddBloodSugarUrl)) {
			try {
				HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
				if (hrb.isSuccess()) {
					showShortToast("添加成功");
					setResult(RESULT_OK);
					finish();
				} else {
					showShortToast(hrb.getMessage());
					but.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not valid JSON also makes the button usable again.
				but.setEnabled(true);
			}
		} 
	}

}
