/*
 * Records one blood oxygen reading and uploads it. setRootView finds the views. initEvent, which
 * LXActivity runs after setRootView, wires the ruler, the date-then-time pickers and the save
 * button. Both pickers write into the one shared Calendar and redraw the time text. Saving parses
 * that text back, refuses a future time, disables the button and sends the request. The reply
 * either finishes the screen or re-enables the button.
 */
package com.brivalio.brivalio2c.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.myview.RulerView;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录血氧: the saturation (SpO2, 70 to 100 percent) is picked on a ruler, the time of the
 * measurement defaults to now. A saved reading finishes with RESULT_OK.
 */
public class BloodOxygenNote extends LXActivity implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {
	private ScrollView scrollview;
	private TextView boNumber;
	private RulerView boRuler;
	private TextView botime;
	private EditText remarks;
	private Button but;
	/**
	 * Minute precision only; the save button parses the shown text with this same format, so the
	 * uploaded time is exactly the displayed minute.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** The time of the measurement; the date and time dialogs change it. */
	private final Calendar meTime = Calendar.getInstance();

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_blood_oxygen);
		setActionTitle("记录血氧");
		scrollview = (ScrollView) findViewById(R.id.bloodoxygen_scrollview);
		boNumber = (TextView) findViewById(R.id.bloodOxygen_number);
		boRuler = (RulerView) findViewById(R.id.bloodOxygen_ruler);
		botime = (TextView) findViewById(R.id.bloodOxygen_time);
		remarks = (EditText) findViewById(R.id.bloodOxygen_remarks);
		but = (Button) findViewById(R.id.bloodOxygen_but);
	}

	@Override
	public void initEvent() {
		boRuler.initViewParam(98, 70, 100, 1);
		boNumber.setText(oxygenValue());
		boRuler.setValueChangeListener(new RulerView.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				boNumber.setText(oxygenValue());
			}
		});
		boRuler.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the ruler is dragged the ScrollView must not take the gesture.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrollview.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					scrollview.requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Returning false leaves the event to the ruler itself, so dragging still moves
				// it.
				return false;
			}
		});
		// Seconds and milliseconds are cleared so the Calendar agrees with the minute-only text
		// shown below.
		meTime.set(Calendar.SECOND, 0);
		meTime.set(Calendar.MILLISECOND, 0);
		botime.setText(timeFormat.format(meTime.getTime()));
		botime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date first; its answer opens the time.
				new DatePickerDialog(BloodOxygenNote.this, BloodOxygenNote.this, meTime
						.get(Calendar.YEAR), meTime.get(Calendar.MONTH), meTime
						.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Date d = timeFormat.parse(botime.getText().toString());
					// Because seconds are dropped, the current minute passes: at 10:30:45 the text
					// 10:30 parses to 10:30:00, earlier than now.
					if (d.getTime() > System.currentTimeMillis()) {
						showShortToast("测量时间不能晚于当前时间");
						return;
					}
					// Disabled until the reply comes, so a second tap cannot send a duplicate;
					// every failure path re-enables it.
					but.setEnabled(false);
					intenet(d.getTime());
				} catch (ParseException e) {
					// Reached only when the text no longer matches timeFormat.
					showShortToast("请选择测量时间");
				}
			}
		});
	}

	/** The ruler value as a whole percent. */
	private String oxygenValue() {
		// Math.round on the float gives the nearest whole number, e.g. 97.6 becomes "98".
		return String.valueOf(Math.round(boRuler.getValue()));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the date fields change; hour and minute are kept, so the time dialog opened next
		// starts from the previous time.
		meTime.set(year, monthOfYear, dayOfMonth);
		botime.setText(timeFormat.format(meTime.getTime()));
		new TimePickerDialog(this, this, meTime.get(Calendar.HOUR_OF_DAY),
				meTime.get(Calendar.MINUTE), true).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		meTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		meTime.set(Calendar.MINUTE, minute);
		botime.setText(timeFormat.format(meTime.getTime()));
	}

	/**
	 * 网络请求: uploads the reading measured at time (epoch milliseconds).
	 */
	private void intenet(long time) {
		// The value is read from the ruler again at send time, not taken from boNumber.
		HttpInterface.AddBloodO2(time, oxygenValue(), remarks.getText().toString(), "",
				userBean.getId(), kJHttp, this);
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		super.onFailure(url, errorNo, strMsg);
		showShortToast(strMsg);
		but.setEnabled(true);
	}

	@Override
	public void onSuccess(String url, String t) {
		// The super call stores the reply in the inherited hrb; the local below of the same name
		// hides that field here.
		super.onSuccess(url, t);
		// Replies to other requests are ignored.
		if (url.equals(HttpInterface.AddBloodO2Url)) {
			try {
				HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
				if (hrb.isSuccess()) {
					showShortToast("添加成功");
					// BloodOxygenDetail reloads on the platform RESULT_OK.
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					showShortToast(hrb.getMessage());
					but.setEnabled(true);
				}
			} catch (JSONException e) {
				showShortToast("数据解析失败");
				but.setEnabled(true);
			}
		}
	}
}
