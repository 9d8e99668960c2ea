/*
 * Shows a month calendar, with its title in the action bar, and lists the blood pressure records
 * for a day the user taps. The calendar and the request side work as in the blood sugar view. The
 * list differs in that it keeps one adapter: refreshUi creates it on first use and afterwards only
 * notifies it. This works because onSuccess clears and refills the same bPList instead of
 * replacing it.
 */
package com.brivalio.brivalio2c.activity;

import android.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.BloodPressureBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.myview.KCalendar;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DateUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ByCalendarSeeDateActivity extends LXActivity{
	@BindView(id=R.id.bloop_calendar) KCalendar calendar;
	@BindView(id=R.id.bloop_listView) ListView listview;
	List<BloodPressureBean> bPList=new ArrayList<BloodPressureBean>();

	private RelativeLayout popupwindow_calendar_last_month;
	private TextView popupwindow_calendar_month;
	private RelativeLayout popupwindow_calendar_next_month;
	/**
	 * Created by refreshUi on first use and reused after that.
	 */
	private CommonAdapter<BloodPressureBean> adapter;
	protected String date;
	/**
	 * Zero until the first valid day tap sets it; intenet reads it.
	 */
	private long opentime;
	private long endtime;
	private String theDay="";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public void setRootView() {
		setContentView(R.layout.bycalendarseedate_activity);
		// Inflated without a parent and placed in the action bar, so the month controls live there
		// and not in the content layout.
		View view=inflater.inflate(R.layout.calendar_title, null);
		popupwindow_calendar_month=(TextView) view.findViewById(R.id.popupwindow_calendar_month);
		popupwindow_calendar_last_month=(RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_next_month=(RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initWidget() {
		// Every handler below moves the calendar first and then rewrites this label from it.
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// The month is the middle field of the yyyy-MM-dd day string, found between the
				// first and last '-'.
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1,
						dateFormat.lastIndexOf("-")));
				// Taps on the neighbouring month page the calendar: with month 12 shown, a tapped
				// month 1 gives 1 - 12 = -11 in the next test, so the calendar moves to the next
				// month.
				if (calendar.getCalendarMonth() - month == 1
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();
					popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

				} else if (month - calendar.getCalendarMonth() == 1
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();
					popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
				} else {
					// Removing all backgrounds first keeps a single day highlighted.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,
							R.drawable.round_bg_c5adef);
					date=dateFormat;
					if (TextUtils.notEmpty(dateFormat)) {
						Date d;
						try {
							// The parse gives the day's start in local time; a day past getNight
							// for now shows a toast and sends no request.
							d = sdf.parse(dateFormat);
							if (d.getTime()>DateUtils.getNight(System.currentTimeMillis(), 0).getTimeInMillis()) {
								showShortToast("超出当前日期");
							}else {
								opentime=d.getTime();
								// Both range fields are set before intenet, which reads them.
								endtime=DateUtils.getNight(opentime, 0).getTimeInMillis();
								intenet();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

				}
			}
		});
		popupwindow_calendar_last_month
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calendar.lastMonth();
						popupwindow_calendar_month.setText(calendar
								.getCalendarYear()
								+ "年"
								+ calendar.getCalendarMonth() + "月");
					}
				});
		popupwindow_calendar_next_month
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calendar.nextMonth();
						popupwindow_calendar_month.setText(calendar
								.getCalendarYear()
								+ "年"
								+ calendar.getCalendarMonth() + "月");
					}
				});
	}

	public void intenet() {
		// Requests the records between opentime and endtime for the current user; onSuccess checks
		// the url against BloodPressureDetailUrl.
		HttpInterface.GetBloodPressureDetail(opentime, endtime, userBean.getId(), kJHttp, this);
	}

	@Override
	public void onPreStart(String url) {
		super.onPreStart(url);
	}
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// Failures go only to the base handler, so the list keeps what it last showed.
		super.onFailure(url, errorNo, strMsg);
	}
	@Override
	public void onFinish(String url) {
		super.onFinish(url);
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Cleared before the url check; the redraw below runs only for the pressure detail url.
		bPList.clear();
		if(url.equals(HttpInterface.BloodPressureDetailUrl)){
			try {			
				JSONObject json=new JSONObject(t);
				HttpResponseBean hrb=HttpResponseBean.jsonResolve(json);
				if(hrb.isSuccess())
				{
					// An absent or empty obj shows a toast, and the list is then shown empty.
					if(hrb.getObj()!=null&&!hrb.getObj().equals("")){
						JSONObject object=new JSONObject(hrb.getObj());
						// A null bloodpressureList leaves the list empty; otherwise every parsed
						// record is appended.
						if(object.isNull("bloodpressureList"))
						{
						}else{
							JSONArray bloodsugarList=object.getJSONArray("bloodpressureList");
							List<BloodPressureBean> jgoodsaList = BloodPressureBean.jsonResolve(bloodsugarList);
							bPList.addAll(jgoodsaList);
						}
					}else {
						context.showShortToast("暂无数据");
					}
				}else {
					context.showShortToast(hrb.getMessage());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// On a parse error the user gets a toast, and the list is redrawn empty below.
				context.showShortToast("数据解析失败");
			}
			// Runs after every branch (records, toast or parse failure), so the view matches
			// bPList for this reply.
			refreshUi();
		}
	}
	private void refreshUi() {
		// The adapter holds bPList itself, so after the first call a notify is enough to show the
		// refilled list.
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}else {
			adapter=new CommonAdapter<BloodPressureBean>(context,bPList,R.layout.bloodpress_item){
				@Override
				public void convert(ViewHolder helper, BloodPressureBean item) {
					// Pressure is shown as sys/dia text, for example 120 and 80 give 120/80.
					helper.setText(R.id.textView3,item.getSys()+"/"+item.getDia());
					helper.setText(R.id.textView4, item.getType());
					helper.setText(R.id.textView2,item.getMeTime2());
					// The note is shown only when it is non-null and non-empty; otherwise the view
					// is set to GONE.
					if (item.getNote()!=null&&!item.getNote().equals("")) {
						helper.setText(R.id.note,item.getNote());
						helper.getView(R.id.note).setVisibility(View.VISIBLE);	
					}else {
						helper.getView(R.id.note).setVisibility(View.GONE);
					}
				}
			};
			listview.setAdapter(adapter);
		}

	}

}
