/*
 * Records one blood-pressure reading. The user drags two round dials to set the systolic and
 * diastolic numbers, picks a date and time, types a remark and submits. Each dial's touch listener
 * turns the drag geometry into an angle through getAngle, rotates the dial image and shows the
 * derived number. The angle reached at finger-up is kept in sysDialAngle or diaDialAngle, so the
 * next drag continues from it. On submit, onClick copies the shown texts, setMeTime turns the date
 * and time labels into epoch milliseconds, and intenet posts them. The button stays disabled until
 * onSuccess or onFailure either closes the screen or re-enables it.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressNote extends BaseActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	/**
	 * Result code set after a successful save. Its value 1 differs from Activity.RESULT_OK (-1),
	 * so a caller must compare against this field.
	 */
	public static int Result_OK = 1;
	private RelativeLayout date_layout;
	private RelativeLayout time_layout;
	private DatePickerDialog dpd;
	private TimePickerDialog tpd;
	private TextView date_text;
	private TextView time_text;
	private Button button;
	private EditText ps_shuru;
	private ImageView yuanpan135;
	private ImageView yuanpan90;
	private TextView bloodnumb;
	private TextView bloodnumb2;
	private ScrollView scrollview;
	/**
	 * Accumulated rotation of each dial in degrees. It is stored at finger-up and passed to
	 * getAngle as the base for the next drag.
	 */
	int sysDialAngle = 0;
	int diaDialAngle = 0;

	/**
	 * These are filled from the screen in onClick just before sending; metime holds epoch
	 * milliseconds from setMeTime.
	 */
	private String sys;
	private String dia;
	private long metime;
	private String remarks;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bloodactivity);
		setActionTitle("记录血压");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		yuanpan135 = (ImageView) findViewById(R.id.yuanpan135);
		yuanpan90 = (ImageView) findViewById(R.id.yuanpan90);
		bloodnumb2 = (TextView) findViewById(R.id.bloodnumb2);
		bloodnumb = (TextView) findViewById(R.id.bloodnumb);
		date_layout = (RelativeLayout) findViewById(R.id.date_layout);
		time_layout = (RelativeLayout) findViewById(R.id.time_layout);
		date_text = (TextView) findViewById(R.id.date_text);
		time_text = (TextView) findViewById(R.id.time_text);
		Calendar calendar = Calendar.getInstance();
		// Both pickers open on the current date and time, and the time picker uses a 24-hour
		// clock.
		dpd = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		tpd = new TimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		// The substrings assume an 11-character date part (year, month, day with their markers)
		// followed by a 6-character hour-minute part, which is the shape setMeTime parses.
		String time = DateUtils.getStrTime(null, System.currentTimeMillis());
		date_text.setText(time.substring(0, 11));
		time_text.setText(time.substring(11, 17));
		button = (Button) findViewById(R.id.add_bpNote);
		ps_shuru = (EditText) findViewById(R.id.ps_shuru);
	}

	@Override
	protected void initEvents() {
		date_layout.setOnClickListener(this);
		time_layout.setOnClickListener(this);
		button.setOnClickListener(this);
		yuanpan135.setOnTouchListener(new View.OnTouchListener() {
			int width = 0;
			int height = 0;
			int x = 0;
			int y = 0;
			private int centerX;
			private int centerY;
			private int angle;
			double lastAngle = 0;
			int lastx = 0;
			int lasty = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stops the enclosing ScrollView from taking over the gesture, so vertical
					// drags rotate the dial instead of scrolling.
					scrollview.requestDisallowInterceptTouchEvent(true);
					Log.e("down", "down:" + v.getWidth() + "--" + v.getX());
					width = v.getWidth();
					height = v.getHeight();
					centerY = height / 2;
					centerX = width / 2;
					// The down point stays the fixed start of the drag, so every move measures its
					// sweep from here and not from the previous move.
					x = (int) event.getX();
					y = (int) event.getY();
					lastx = x;
					lasty = y;
					lastAngle = 0;
					break;

				case MotionEvent.ACTION_MOVE:
					// A move left of the view is not consumed, so the dial and number stay
					// unchanged for that event.
					if (event.getX() < 0) {
						return false;
					}

					int cx = (int) event.getX();
					int cy = (int) event.getY();
					lastx = cx;
					lasty = cy;

					// The angle is the stored base plus or minus the sweep since the down point,
					// so it is absolute, not an increment.
					angle = (int) getAngle(sysDialAngle, centerX, centerY, x, y, cx, cy, lastx, lasty);
					System.out.println("angle:" + angle);
					System.out.println("lastAngle:" + lastAngle);
					if (Math.abs(angle - lastAngle) >= 1) {
						lastAngle = angle;
						// lastAngle was just set to angle, so the animation starts and ends at
						// angle. Fill-after then keeps the dial drawn at that rotation.
						RotateAnimation ra = new RotateAnimation((float) lastAngle, angle, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						Log.i("blood", "lastAngle:" + lastAngle);
						Log.i("blood", "angle:" + angle);
						ra.setDuration(100);
						ra.setFillAfter(true);
						v.startAnimation(ra);
						// Java's % keeps the sign of the dividend, so a negative result is shifted
						// by 360. For example, angle 30 shows 105, while angle 200 gives -65,
						// shown as 295.
						int bloodValue = (135 - angle) % 360;
						if (bloodValue >= 0) {
							bloodnumb.setText("" + bloodValue);
						} else {
							bloodnumb.setText("" + (bloodValue + 360));
						}
					}
					Log.e("move", event.getX() + ":" + event.getY());
					break;
				case MotionEvent.ACTION_UP:
					// Saving the angle lets the next drag start from where this one left the dial.
					sysDialAngle = angle;
					Log.e("up", "up");
					scrollview.requestDisallowInterceptTouchEvent(true);
					break;
				}
				return true;
			}
		});

		// This dial uses the same logic as the systolic one, but zero rotation shows 90 and its
		// angle is kept in diaDialAngle.
		yuanpan90.setOnTouchListener(new View.OnTouchListener() {
			int width = 0;
			int height = 0;
			int x = 0;
			int y = 0;
			private int centerX;
			private int centerY;
			private int angle;
			double lastAngle = 0;
			int lastx = 0;
			int lasty = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrollview.requestDisallowInterceptTouchEvent(true);
					Log.e("down", "down:" + v.getWidth() + "--" + v.getX());
					width = v.getWidth();
					height = v.getHeight();
					centerY = height / 2;
					centerX = width / 2;
					x = (int) event.getX();
					y = (int) event.getY();
					lastx = x;
					lasty = y;
					lastAngle = 0;
					break;

				case MotionEvent.ACTION_MOVE:
					if (event.getX() < 0) {
						return false;
					}
					int cx = (int) event.getX();
					int cy = (int) event.getY();
					lastx = cx;
					lasty = cy;
					angle = (int) getAngle(diaDialAngle, centerX, centerY, x, y, cx, cy, lastx, lasty);
					System.out.println("angle:" + angle);
					System.out.println("lastAngle:" + lastAngle);
			
					if (Math.abs(angle - lastAngle) >= 1) {
						lastAngle = angle;
						RotateAnimation ra = new RotateAnimation((float) lastAngle, angle, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						Log.i("blood", "lastAngle:" + lastAngle);
						Log.i("blood", "angle:" + angle);
						ra.setDuration(100);
						ra.setFillAfter(true);
						v.startAnimation(ra);
						// For example, angle -20 shows 110, while angle 100 gives -10, shown as
						// 350.
						int bloodValue = (90 - angle) % 360;
						if (bloodValue >= 0) {
							bloodnumb2.setText("" + bloodValue);
						} else {
							bloodnumb2.setText("" + (bloodValue + 360));
						}
					}
					Log.e("move", event.getX() + ":" + event.getY());
					break;
				case MotionEvent.ACTION_UP:
					diaDialAngle = angle;
					Log.e("up", "up");
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_layout:
			dpd.show();
			break;
		case R.id.time_layout:
			tpd.show();
			break;
		case R.id.add_bpNote:
			// The numbers are read from the displayed text, so whatever the dials last showed is
			// what gets sent.
			sys = bloodnumb.getText().toString();
			dia = bloodnumb2.getText().toString();
			remarks = ps_shuru.getText().toString();
			// The seconds part is always zero, which completes the pattern setMeTime parses.
			String time = date_text.getText().toString() + time_text.getText().toString() + "00秒";
			setMeTime(time);
			// The button is disabled to block duplicate submissions; only the failure paths below
			// re-enable it.
			button.setEnabled(false);
			intenet();
			break;

		default:
			break;
		}
	}

	private void setMeTime(String time) {
		// When parsing, SimpleDateFormat ignores the count of pattern letters for fields separated
		// by non-digit markers, so unpadded text from onDateSet or onTimeSet still parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		Date d;
		try {
			d = sdf.parse(time);
			metime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, hence the +1. The numbers are not zero-padded.
		date_text.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// For example, 9:05 becomes "9时5分", which setMeTime still accepts.
		time_text.setText(hourOfDay + "时" + minute + "分");
	}

	// Rotation between the start and end touch points around the dial centre (law of cosines),
	// added to or subtracted from the previous dial angle depending on drag direction.
	double getAngle(int angled, int centerx, int centery, int startx, int starty, int endx, int endy, int lastx,
			int lasty) {
		double d = 0;
		// A touch that starts at or below the centre's height yields no rotation, and the base
		// angle comes back unchanged.
		if (starty >= centery) {
			return angled;
		} else {
			// Example: with the centre at (100,100), a start at (100,0) and an end at (200,100), a
			// and b are 100 and c² is 20000. d1 is then 0, giving 90 degrees.
			double a = Math.sqrt(Math.pow((centerx - startx), 2) + Math.pow((centery - starty), 2));
			double b = Math.sqrt(Math.pow((centerx - endx), 2) + Math.pow((centery - endy), 2));
			double c = Math.sqrt(Math.pow((startx - endx), 2) + Math.pow((starty - endy), 2));
			double d1 = (a * a + b * b - c * c) / (2 * a * b);
			double angle = 0;
			if (d1 >= 0) {
				angle = Math.acos(d1) * 180d / Math.PI;
			} else {
				// This branch gives the same value as acos(d1), so the angle always lies in
				// 0..180.
				angle = 180 - (Math.acos(Math.abs(d1)) * 180d / Math.PI);
			}
			// Only the horizontal direction picks the sign. In the example above, endx 200 exceeds
			// startx 100, so the base grows by 90, and the systolic dial shows 135 - 90 = 45.
			if (endx < startx) {
				d = angled - angle;
			} else {
				d = angled + angle;
			}
			return d;

		}
	}

	private void intenet() {
		// The request goes through the inherited kJHttp with this activity as the callback, and
		// userBean comes from BaseActivity. The result arrives in onSuccess or onFailure.
		HttpInterface.AddBloodPress(metime, sys, dia, remarks, "", userBean.getId(), kJHttp, this);

	}

	@Override
	public void onPreStart(String url) {
		super.onPreStart(url);

	}

	@Override
	public void onFinish(String url) {
		super.onFinish(url);

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		super.onFailure(url, errorNo, strMsg);
		// A failed request shows its message and re-enables the button so the user can retry.
		showShortToast(strMsg);
		button.setEnabled(true);

	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Only the save request is handled; responses for other URLs do nothing beyond the base
		// class call.
		if (url.equals(HttpInterface.AddBloodPressUrl)) {
			try {
				HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
				if (hrb.isSuccess()) {
					showShortToast("添加成功");
					// The screen closes only when the server reports success.
					setResult(Result_OK);
					finish();
				} else {
					showShortToast(hrb.getMessage());
					button.setEnabled(true);
				}
			} catch (JSONException e) {
				// A malformed response leaves the screen open and re-enables submission.
				e.printStackTrace();
				button.setEnabled(true);
			}

		}
	}

}
