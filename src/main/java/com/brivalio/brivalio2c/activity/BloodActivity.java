/*
 * Records one blood-pressure reading: the user turns two dial images by dragging, picks a date and
 * time, adds a note and submits. Each dial's touch listener turns the drag into a rotation angle
 * through getAngle, adds it to the angle saved at the end of the previous drag, rotates the image
 * and writes the matching value into a text view. The submit button reads those text views, parses
 * the date and time into epoch milliseconds, disables itself and sends the record. The HTTP
 * callbacks either finish the activity with Result_OK or re-enable the button.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

public class BloodActivity extends BaseActivity implements OnClickListener, OnDateSetListener,
							OnTimeSetListener{
	/**
	 * Rotation in degrees saved after each completed drag on the systolic dial; the next drag is
	 * measured from this value.
	 */
	int systolicAngle = 0;//收缩压角度
	int diastolicAngle = 0;//舒张压角度
	private ImageView yuanpan90;//旋转舒张压标
	private ImageView yuanpan135;//旋转收缩压标
	private RelativeLayout date_layout;
	private RelativeLayout time_layout;
	private TextView date_text;
	private TextView time_text;
	private TextView bloodnumb;
	private TextView bloodnumb2;
	private DatePickerDialog dpd;
	private TimePickerDialog tpd;
	private ScrollView scrollview;
	private String sys;
	private String dia;
	private String remarks;
	/**
	 * Reading time in epoch milliseconds, filled by setMeTime just before sending; keeps its
	 * previous value (0 at first) if parsing fails.
	 */
	private long metime;
	/**
	 * Result code handed to setResult after a successful upload.
	 */
	public static int  Result_OK = 0X01;
	private Button button;
	private EditText ps_shuru;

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
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		yuanpan135 = (ImageView)findViewById(R.id.yuanpan135);
		yuanpan90 = (ImageView)findViewById(R.id.yuanpan90);
		bloodnumb2 = (TextView)findViewById(R.id.bloodnumb2);
		bloodnumb = (TextView)findViewById(R.id.bloodnumb);
		date_layout = (RelativeLayout)findViewById(R.id.date_layout);
		time_layout = (RelativeLayout)findViewById(R.id.time_layout);
		date_text = (TextView)findViewById(R.id.date_text);
		time_text = (TextView)findViewById(R.id.time_text);
		Calendar calendar = Calendar.getInstance();
		// Both pickers open at the current date and time; the time picker uses the 24-hour clock.
		dpd = new DatePickerDialog(this,this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		tpd = new TimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		String time = DateUtils.getStrTime(null,System.currentTimeMillis());//当前时刻
		// The submit path joins exactly these two texts and appends "00秒", so together they must
		// fit the pattern that setMeTime parses.
		date_text.setText(time.substring(0, 11));
		time_text.setText(time.substring(11,17));
		button = (Button)findViewById(R.id.add_bpNote);
		ps_shuru = (EditText)findViewById(R.id.ps_shuru);
	}

	@Override
	protected void initEvents() {
		date_layout.setOnClickListener(this);
		time_layout.setOnClickListener(this);
		button.setOnClickListener(this);
		
		
		 yuanpan135 .setOnTouchListener(new OnTouchListener() {  
			// Per-listener state: the centre and the press point are captured on ACTION_DOWN and
			// reused by every ACTION_MOVE of the same drag, while angle carries the last computed
			// rotation to ACTION_UP.
			int width = 0, height = 0;  
			int angle;
			int centerX , centerY , x = 0, y = 0;
			double lastAngle = 0; 
			int lastx = 0, lasty = 0;
            @Override  
            //当手指按在圆球上移动时，根据用户手指移动的位置旋转图纸  
            public boolean onTouch(View v, MotionEvent event) {  
            	switch(event.getAction()) {  
                //触摸屏幕时刻  
                case MotionEvent.ACTION_DOWN:  
                	// Stops the enclosing ScrollView from taking the drag as a scroll, so the move
                	// events keep reaching the dial.
                	scrollview.requestDisallowInterceptTouchEvent(true);  
                    
                    Log.e("down", "down:" + v.getWidth() + "--" + v.getX());  
                    width = v.getWidth();  
                    height = v.getHeight();  
                    centerY = height/2;   
                    centerX = width/2;  
                    x = (int) event.getX();  
                    y = (int) event.getY();   
                    lastx = x;
                    lasty = y;  
                    lastAngle = 0.0; 
                	break;  
                	//触摸结束时刻  
                case MotionEvent.ACTION_UP:
                	// Saving the angle makes the next drag continue from where this one left the
                	// dial; a tap with no move saves the unchanged angle from the previous drag.
                	systolicAngle = angle;
                	Log.e("up", "up");  
                	scrollview.requestDisallowInterceptTouchEvent(true); 
                	break;  
                	//触摸并移动时刻  
                case MotionEvent.ACTION_MOVE:  
                	// Moves left of the view are dropped without updating the dial.
                	if(event.getX()<0) return false;
                	int cx = (int) event.getX(); 
                	int cy = (int) event.getY();
                	lastx = cx;
                	lasty = cy; 
                	// The angle is measured from the press point, not from the previous move, so
                	// each move yields the whole turn of this drag added to the saved angle; lastx
                	// and lasty equal cx and cy at this point.
                	angle=(int) getAngle(systolicAngle,centerX,centerY,x,y,cx,cy,lastx,lasty);
                	System.out.println("angle:"+angle);
                	System.out.println("lastAngle:"+lastAngle);
                	// Skips redraws for changes under one degree.
                	if(Math.abs(angle-lastAngle)>=1) {
                    lastAngle = angle;
                    // lastAngle already equals angle here, so the animation starts and ends at the
                    // same rotation; setFillAfter keeps the image drawn at that rotation after the
                    // 100 ms run.
                    RotateAnimation ra = new RotateAnimation((float)lastAngle,angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
               		Log.i("blood", "lastAngle:"+lastAngle);
           			Log.i("blood", "angle:"+angle);
                    ra.setDuration(100);  
                    ra.setFillAfter(true);
                    v.startAnimation(ra);
               		// Java's % keeps the sign of the dividend, so a negative remainder is shifted
               		// by 360. Example: angle 200 gives -65, shown as 295; angle 30 gives 105.
               		int bloodValue =(135-angle)%360;
           			if(bloodValue>=0) {
               			bloodnumb.setText(bloodValue+"");
               		}else {
           				bloodnumb.setText((bloodValue+360)+"");
               		}
                	}
                	Log.e("move", event.getX() + ":" + event.getY());  
                	break;  
            }  
            return true;  
            }  
           
        }); 
		
		 // Same drag logic as the systolic dial, but the angle is stored in diastolicAngle and the
		 // value is mapped around 90 into bloodnumb2.
		 yuanpan90 .setOnTouchListener(new OnTouchListener() {  
				int width = 0, height = 0;  
				int angle;
				int centerX , centerY , x = 0, y = 0;
				double lastAngle = 0; 
				int lastx = 0, lasty = 0;
	            @Override  
	            //当手指按在圆球上移动时，根据用户手指移动的位置旋转图纸  
	            public boolean onTouch(View v, MotionEvent event) {  
	            	switch(event.getAction()) {  
	                //触摸屏幕时刻  
	                case MotionEvent.ACTION_DOWN:  
	                    
	                	scrollview.requestDisallowInterceptTouchEvent(true);  
	                    Log.e("down", "down:" + v.getWidth() + "--" + v.getX());  
	                    width = v.getWidth();  
	                    height = v.getHeight();  
	                    centerY = height/2;   
	                    centerX = width/2;  
	                    x = (int) event.getX();  
	                    y = (int) event.getY();   
	                    lastx = x;
	                    lasty = y;  
	                    lastAngle = 0.0; 
	                	break;  
	                	//触摸结束时刻  
	                case MotionEvent.ACTION_UP:
	                	diastolicAngle = angle;
	                	Log.e("up", "up");  
	                	break;  
	                	//触摸并移动时刻  
	                case MotionEvent.ACTION_MOVE:  
	                	if(event.getX()<0) return false;
	                	int cx = (int) event.getX(); 
	                	int cy = (int) event.getY();
	                	lastx = cx;
	                	lasty = cy; 
	                	angle=(int) getAngle(diastolicAngle,centerX,centerY,x,y,cx,cy,lastx,lasty);
	                	System.out.println("angle:"+angle);
	                	System.out.println("lastAngle:"+lastAngle);
	                	if(Math.abs(angle-lastAngle)>=1) {
	                    lastAngle = angle;
	                    RotateAnimation ra = new RotateAnimation((float)lastAngle,angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	               		Log.i("blood", "lastAngle:"+lastAngle);
	           			Log.i("blood", "angle:"+angle);
	                    ra.setDuration(100);  
	                    ra.setFillAfter(true);
	                    v.startAnimation(ra);
	           			
	                	// Example: angle -45 gives 135; angle 120 gives -30, shown as 330.
	                	int bloodValue =(90-angle)%360;
	           			if(bloodValue>=0) {
	           				bloodnumb2.setText(bloodValue+"");
	           			}else {
	           				bloodnumb2.setText((bloodValue+360)+"");
	           			}
	                	}
	                	Log.e("move", event.getX() + ":" + event.getY());  
	                	break;  
	            }  
	            return true;  
	            }  
	           
	        }); 
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the two rows open their pickers and the button submits.
		switch(v.getId()) {
		case R.id.date_layout:
			dpd.show();
			break;
		case R.id.time_layout:
			tpd.show();
			break;
		case R.id.add_bpNote:
			// The values sent are the texts the dials currently show, so an undragged dial sends
			// whatever the layout displays.
			sys = bloodnumb.getText().toString();			
			dia = bloodnumb2.getText().toString();
			remarks = ps_shuru.getText().toString();
			String time = date_text.getText().toString()+time_text.getText().toString()+"00秒";
			setMeTime(time);
			// Keeping the button disabled until a callback arrives blocks a second submission of
			// the same record; each failure path below enables it again.
			button.setEnabled(false);
			intenet();
			break;
		}
	}
	
	/**
	 * The pattern needs the 年月日时分秒 markers written by onDateSet and onTimeSet; unpadded numbers
	 * such as 9时5分 still parse because each number is followed by a non-digit marker.
	 */
	private void setMeTime(String time) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		Date d;
		try {
			d = sdf.parse(time);
			metime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, hence the +1; month and day are not zero-padded.
		date_text.setText(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Written in the form setMeTime expects, e.g. hour 9 and minute 5 give 9时5分.
		time_text.setText(hourOfDay+"时"+minute+"分");
	}
	
	/**
	 * Returns angled plus the signed angle at the centre between the press point and the current
	 * point. If the press was on or below the centre line (starty >= centery), no turn is measured
	 * and angled comes back unchanged. Otherwise the law of cosines gives d, the cosine of that
	 * angle, from the side lengths a, b and c, and both branches yield acos(d) in degrees, from 0
	 * to 180. The angle is subtracted when the point is left of the press point and added
	 * otherwise; lastx and lasty are not read.
	 */
	double getAngle(int angled ,int centerx, int centery, int startx, int starty, int endx,
			int endy, int lastx, int lasty) {
		double angle ;
		if(starty>=centery) {
				angle = angled;
		}else {
				double a = Math.sqrt(Math.pow(centerx-startx, 2.0)+Math.pow(centery-starty, 2.0));  
				double b = Math.sqrt(Math.pow(centerx-endx, 2.0)+Math.pow(centery-endy, 2.0));  
				double c = Math.sqrt(Math.pow(startx-endx, 2.0)+Math.pow(starty-endy, 2.0));  
				// Example: with centre (100,100), press (100,0) and current point (200,100), a = b
				// = 100 and c ≈ 141.4, so d = 0 and angle2 = 90, and since endx > startx the
				// result is angled + 90. If the current point is exactly the centre, b is 0 and d
				// is NaN, which the caller's int cast turns into 0.
				double d = (a*a+b*b-c*c)/(2*a*b);  
				double angle2;
				if(d>=0) {
					angle2 = Math.acos(d)*180/3.141592653589793;  
				}else {
					angle2 = 180-Math.acos(Math.abs(d))*180/3.141592653589793;  
				}
				  
				if(endx<startx) {
					angle = angled-(angle2);
				}else {
					angle = angled+(angle2);
				}
			}
		return angle;  
	}
	
	private void intenet(){
		// Passes this activity as the callback, so the outcome of the upload arrives in onSuccess
		// or onFailure below.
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
		// Shows the error message and re-enables the button so the user can retry.
		showShortToast(strMsg);
		button.setEnabled(true);
	}
	
	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// onSuccess receives the URL of the finished request, so the reply is handled only when it
		// came from the blood-pressure upload.
		if(url.equals(HttpInterface.AddBloodPressUrl)){
			try {
				JSONObject jsonObject = new JSONObject(t);
				HttpResponseBean hrb = HttpResponseBean.jsonResolve(jsonObject);
				// Only a successful response closes the screen with Result_OK; an unsuccessful one
				// shows the server message and keeps the entered values for another try.
				if(hrb.isSuccess()){
					showShortToast("添加成功");
					setResult(Result_OK);
					finish();
				}else{
					showShortToast(hrb.getMessage());
					button.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not valid JSON also re-enables the button.
				button.setEnabled(true);
			}
		}
	}
	
}
