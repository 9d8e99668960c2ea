/*
 * Shows a month calendar, with its title in the action bar, and lists the blood sugar records for
 * a day the user taps. setRootView builds the title bar with the month label and the previous and
 * next controls. initWidget connects the calendar and those controls. A tapped day sets opentime
 * and endtime before intenet sends the request. onSuccess refills bPList, the list it shares with
 * refreshUi, which builds the ListView adapter from it.
 */
package com.brivalio.brivalio2c.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.BloodSugarBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.myview.KCalendar;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DateUtils;
import com.brivalio.brivalio2c.util.TextUtils;
import com.umeng.socialize.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class ByCalendarBloodSugarActivity extends LXActivity{
	@BindView(id=R.id.bloop_calendar) KCalendar calendar;
	@BindView(id=R.id.bloop_listView) ListView listview;
	/**
	 * Rows shown in the list: onSuccess clears and refills this same instance, and refreshUi reads
	 * it.
	 */
	List<BloodSugarBean> bPList=new ArrayList<BloodSugarBean>();

	private RelativeLayout popupwindow_calendar_last_month;
	private TextView popupwindow_calendar_month;
	private RelativeLayout popupwindow_calendar_next_month;
	protected String date;
	private TextView last;
	private TextView next;
	/**
	 * Start of the query range: each valid day tap replaces it before intenet reads it.
	 */
	private long opentime=1469071396L;
	private long endtime=1469244196L;
	private String theDay="";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public void setRootView() {
		setContentView(R.layout.bycalendarbloodsugar_activity);
		// The title view is inflated without a parent and handed to the action bar as its custom
		// view, so the month label and arrows sit in the action bar rather than in the content
		// layout.
		View view=inflater.inflate(R.layout.calendar_title, null);
		popupwindow_calendar_month=(TextView) view.findViewById(R.id.popupwindow_calendar_month);
		popupwindow_calendar_last_month=(RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_next_month=(RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
		last=(TextView) view.findViewById(R.id.bt_calendar_last);
		next=(TextView) view.findViewById(R.id.bt_calendar_next);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	@Override
	public void initData() {
		super.initData();
		calendar.setCOLOR_TX_THIS_MONTH_DAY(Color.parseColor("#E9A14E"));
		last.setBackgroundResource(R.drawable.xuetang_left);
		next.setBackgroundResource(R.drawable.xuetang_right);
	}

	@Override
	public void initWidget() {
		// The label starts from the calendar's year and month, and every handler below rewrites it
		// after moving the calendar so the two stay in step.
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// The month is the text between the first and last '-' of the day string, that is
				// the middle field of a yyyy-MM-dd value.
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1,
						dateFormat.lastIndexOf("-")));
				// A tap on a day of the neighbouring month pages the calendar instead of selecting
				// the day: with month 1 shown, a tapped month 12 gives 1 - 12 = -11, so it counts
				// as the previous month across the year boundary.
				if (calendar.getCalendarMonth() - month == 1
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();
					popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

				} else if (month - calendar.getCalendarMonth() == 1
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();
					popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
				} else {
					// Clearing every background first leaves only the tapped day highlighted.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,
							R.drawable.round_bg_ebc97f);
					date=dateFormat;
					if (TextUtils.notEmpty(dateFormat)) {
						Date d;
						try {
							// SimpleDateFormat parses to the start of that day in local time; a
							// day past the bound DateUtils.getNight gives for now only gets a
							// toast and sends no request.
							d = sdf.parse(dateFormat);
							if (d.getTime()>DateUtils.getNight(System.currentTimeMillis(), 0).getTimeInMillis()) {
								showShortToast("超出当前日期");
							}else {
								opentime=d.getTime();
								// The range runs from the day's start to getNight of that start,
								// and the request is sent only after both fields are set.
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
		// Sends the range fields and the user's id, with this activity as the last argument;
		// onSuccess acts only when the url matches BloodSugarDetailUrl.
		HttpInterface.GetBloodSugarDetail(opentime, endtime, userBean.getId(), kJHttp, this);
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
	public void onFailure(String url, int errorNo,String strMsg) {
		super.onFailure(url, errorNo, strMsg);
		// The failure message is shown to the user unchanged.
		showShortToast(strMsg);
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// The list is emptied and redrawn before the url check, so the old rows are gone for any
		// reply, even one that later fails to parse.
		bPList.clear();
		refreshUi();
		if(url.equals(HttpInterface.BloodSugarDetailUrl)){
			try {			
				JSONObject json=new JSONObject(t);
				HttpResponseBean hrb=HttpResponseBean.jsonResolve(json);
				if(hrb.isSuccess())
				{
					// An absent or empty obj only shows a toast, over the already emptied list.
					if(hrb.getObj()!=null&&!hrb.getObj().equals("")){
						JSONObject object=new JSONObject(hrb.getObj());
						// A null bloodsugarList leaves the list empty; otherwise every parsed
						// record is appended.
						if(object.isNull("bloodsugarList"))
						{
						}else{
							JSONArray bloodsugarList=object.getJSONArray("bloodsugarList");
							List<BloodSugarBean> jgoodsaList = BloodSugarBean.jsonResolve(bloodsugarList);
							bPList.addAll(jgoodsaList);
						}
						refreshUi();
					}else {
						context.showShortToast("暂无数据");
					}
				}else {
					context.showShortToast(hrb.getMessage());
				}
			}
			catch (Exception e) {
				// Parse errors are only logged, so the list stays empty.
				Log.i("AAA", e.toString());
			}
		}
	}
	private void refreshUi() {
		// Each call builds a new adapter over the same bPList instance.
		listview.setAdapter(new CommonAdapter<BloodSugarBean>(context,bPList,R.layout.bloodsugar_item) {
					@Override
					public void convert(ViewHolder helper, BloodSugarBean item) {
						helper.setText(R.id.textView1,item.getTime_period());
						helper.setText(R.id.textView3, item.getBSValue()+"");
						helper.setText(R.id.textView2,item.getDate());
						helper.setText(R.id.textView4,item.getType());
						// The note view is shown only for a non-null, non-empty remark and set to
						// GONE otherwise, so every row sets its visibility.
						if (item.getRemarks()!=null&&!item.getRemarks().equals("")) {
							helper.setText(R.id.note,item.getRemarks());
							helper.getView(R.id.note).setVisibility(View.VISIBLE);	
						}else {
							helper.getView(R.id.note).setVisibility(View.GONE);
						}
					}
				});
	}

}
