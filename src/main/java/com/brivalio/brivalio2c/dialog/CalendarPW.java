/*
 * Full-screen dialog for picking one day from a KCalendar month grid. The constructor inflates the
 * layout, tints the bottom line and the current-month day text with mainColor, and wires every
 * listener. Day clicks, the previous and next month arrows and the confirm button all act on the
 * same KCalendar. The selected day is kept in the public date field, which the confirm button
 * hands to OnConformListener.
 */
package com.brivalio.brivalio2c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.myview.KCalendar;

import java.util.ArrayList;
import java.util.List;

public class CalendarPW extends Dialog {
	/**
	 * Receives the chosen date on confirm; while it is null, confirm just closes the dialog.
	 */
	OnConformListener mOnConformListener;
	public String date = null;
	/**
	 * Drawable resource for the selected day's background; it is read at each click, so
	 * setChecked_bg changes the look of later selections.
	 */
	int checked_bg = R.drawable.round_bg_c5adef;
	/**
	 * A color resource id, not a color value; it is resolved through getResources().getColor
	 * below.
	 */
	private int mainColor = R.color.main_color;
	private View  line_txt;
	private ImageView calendar_right_ima,calendar_left_ima;
	public CalendarPW(Context context,int mmainColor) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		// Zero means no color was passed, so the default main_color resource is kept.
		if(mmainColor!=0){
			mainColor = mmainColor;
		}
		View view = View.inflate(context, R.layout.popupwindow_calendar, null);
		LinearLayout layout =  (LinearLayout) view.findViewById(R.id.ll_popup);//内容布局
		calendar_right_ima = (ImageView) view.findViewById(R.id.calendar_right_ima);
		calendar_left_ima = (ImageView) view.findViewById(R.id.calendar_left_ima);
		line_txt = (View) view.findViewById(R.id.botton_line_txt);
		line_txt.setBackgroundColor(context.getResources().getColor(mainColor));
		//设置Dialog的View
        this.setContentView(view);
		TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
		final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
		int color = context.getResources().getColor(mainColor);
		calendar.setCOLOR_TX_THIS_MONTH_DAY(color);
		Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
						+ calendar.getCalendarMonth() + "月");
		if(date!=null){
			// Year is the text before the first hyphen of date, and month is the text between its
			// first and last hyphen.
			int years = Integer.parseInt(date.substring(0,date.indexOf("-")));
			int moths = Integer.parseInt(date.substring(date.indexOf("-")+1,date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years+ "年"+moths + "月");
			calendar.showCalendar(years, moths);
			calendar.setCalendarDayBgColor(date, checked_bg);
		}
		//标记日期
		List<String> list = new ArrayList<String>();
		list.add("2014-04-01");
		list.add("2014-04-02");
		calendar.addMarks(list, 0);
		//点击事件
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			// Clicks on leading or trailing days of a neighbouring month page the calendar instead
			// of selecting. The -11 cases cover the year edge: showing month 1 and clicking a day
			// of month 12 gives 1 - 12 = -11, so it goes back a month.
			public void onCalendarClick(int row, int col, String dateFormat) {
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
				if (calendar.getCalendarMonth() - month == 1 //跨年跳转
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();
				} else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();
				} else {
					// Clearing all backgrounds first keeps only one day highlighted at a time.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat, checked_bg);
					date = dateFormat;//最后返回给全局 date
				}
			}
		});
		//日期改变
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
					public void onCalendarDateChanged(int year, int month) {
						popupwindow_calendar_month.setText(year + "年" + month + "月");
					}
				});
		//上月
		RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						calendar.lastMonth();
					}
				});
		//下月
		RelativeLayout popupwindow_calendar_next_month = (RelativeLayout)view.findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						calendar.nextMonth();
					}
				});
		//确定按钮
		popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// date is still null if no day of the shown month has been clicked. With a
						// listener set, the dialog stays open and the listener decides when to
						// dismiss it.
						if (mOnConformListener != null) {
							mOnConformListener.onConform(date);
						}else{
							dismiss();
						}
					}
				});
	}
	/**
	 * 确定按钮监听
	 */
	public interface OnConformListener {
		public void onConform(String date);
	}
	public OnConformListener getOnConformListener() {
		return mOnConformListener;
	}
	public void setOnConformListener(OnConformListener mOnConformListener) {
		this.mOnConformListener = mOnConformListener;
	}
	public int getMainColor() {
		return mainColor;
	}
	public void setMainColor(int mainColor) {
		this.mainColor = mainColor;
	}
	
	
	/**
	 * Both arguments are drawable resource ids for the arrow images.
	 */
	public void setLeftAndRightDrawable(int LeftDrawable,int RightDrawable){
		calendar_right_ima.setImageResource(RightDrawable);
		calendar_left_ima.setImageResource(LeftDrawable);
	}
	
	
	public void setChecked_bg(int checked_bg) {
		this.checked_bg = checked_bg;
	}
}
