/*
 * Shows one day's blood oxygen readings for a day picked on a calendar. The action bar carries a
 * custom title with a month label and previous/next arrows. A day clicked from a neighbouring
 * month only flips the calendar. A day in the shown month is highlighted and, unless it lies past
 * the bound for today, sets opentime and endtime and requests the details. onSuccess empties
 * bloodOxystylist, fills it from the reply's oxygenList and refreshes the adapter that shares this
 * list.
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
import com.brivalio.brivalio2c.bean.BloodOBean;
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

/**
 * 展示血氧详情list的Activity
 *
 */
public class ByCalendarBloodOxygenActivity extends LXActivity {
	@BindView(id = R.id.bloop_listView, click = false)
	ListView listview;
	@BindView(id=R.id.bloop_calendar,click=false)
	KCalendar calendar;//日历控件
	private CommonAdapter<BloodOBean> adapter;
	/**
	 * The adapter is built on this same list, so it is cleared and refilled in place, never
	 * replaced.
	 */
	List<BloodOBean> bloodOxystylist = new ArrayList<BloodOBean>();
	/**当前选中的时间，用于刷新数据*/
	protected String date;
	/**
	 * With endtime, forms the millisecond window sent in the detail request.
	 */
	private long opentime;
	private long endtime;
	private TextView popupwindow_calendar_month;
	private RelativeLayout popupwindow_calendar_last_month;
	private RelativeLayout popupwindow_calendar_next_month;
	private TextView last;
	private TextView next;

	@Override
	public void setRootView() {
		setContentView(R.layout.bycalendarbloodsugar_activity);
		// The title view replaces the action bar's content, centered, and supplies the month label
		// and the arrow views.
		View localview=inflater.inflate(R.layout.calendar_title, null);
		popupwindow_calendar_month = (TextView) localview.findViewById(R.id.popupwindow_calendar_month);
		popupwindow_calendar_last_month = (RelativeLayout) localview.findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_next_month = (RelativeLayout) localview.findViewById(R.id.popupwindow_calendar_next_month);
		last = (TextView) localview.findViewById(R.id.bt_calendar_last);
		next = (TextView) localview.findViewById(R.id.bt_calendar_next);
		actionBar.setCustomView(localview,new ActionBar.LayoutParams
				(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
	}


	@Override
	public void initData() {
		super.initData();
		// 本月日期的文字颜色
		calendar.setCOLOR_TX_THIS_MONTH_DAY(Color.parseColor("#f46767"));
		last.setBackgroundResource(R.drawable.oxygen_left);
		next.setBackgroundResource(R.drawable.oxygen_right);
	}
	@Override
	public void initWidget() {
		popupwindow_calendar_month.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
	// 监听所选中的日期
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// Takes the text between the first and last '-', so a date whose middle field is
				// "11" gives month 11.
				int month = Integer.parseInt(dateFormat.substring(dateFormat
						.indexOf("-") + 1, dateFormat.lastIndexOf("-")));

				// A difference of 1 means the click was on a spill-over day from the previous
				// month; -11 covers the year wrap, e.g. calendar month 1 and clicked month 12
				// gives 1 - 12 = -11.
				if (calendar.getCalendarMonth() - month == 1//跨年跳转
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();
					popupwindow_calendar_month.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");

				} else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();
					popupwindow_calendar_month.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");

				} else {
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,
							R.drawable.round_bg_f46767);
					date = dateFormat;

					if (TextUtils.notEmpty(dateFormat)) {
						Date date = null;
						try {
							// The "yyyy-MM-dd" pattern yields midnight at the start of the clicked
							// day.
							date = simpleDateFormat.parse(dateFormat);
							//如果选中的是当前时间之前的时间点，继续请求数据，否则提示超出当前日期
							if (date.getTime() > DateUtils.getNight(
									System.currentTimeMillis(), 0).getTimeInMillis()) {
								showShortToast("超出当前日期");
							} else {
								// The start is the clicked day's midnight; the end is whatever
								// DateUtils.getNight returns for that start.
								opentime = date.getTime();
								endtime = DateUtils.getNight(opentime, 0)
										.getTimeInMillis();
								intenet();
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		//上一个月
		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					calendar.lastMonth();
					popupwindow_calendar_month.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
				}
			});

		//下一个月
		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					calendar.nextMonth();
					popupwindow_calendar_month.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
				}
			});
	}

	public void intenet() {
		HttpInterface.GetBloodO2Detail(opentime, endtime, userBean.getId(),
				kJHttp, this);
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
		showShortToast(strMsg);
	}

	private String theDay = "";
	/**
	 * Parses the calendar's date strings when a day is clicked.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Clearing and refreshing first means the previous day's rows disappear even when the
		// reply is empty, fails, or is for another url.
		bloodOxystylist.clear(); // 清空上次选择日期的数据
		refreshUi();
		/**取出数据，刷新listView*/
		if (url.equals(HttpInterface.BloodO2DetailUrl)) {
			try {// 刷新数据
				HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
				if (hrb.isSuccess()) {
					// A null or empty obj shows "暂无数据" and leaves the list empty.
					if (hrb.getObj() == null || hrb.getObj().equals("")) {
						context.showShortToast("暂无数据");
					} else {
						JSONObject obj = new JSONObject(hrb.getObj());
						// A missing oxygenList still reaches refreshUi, which shows the empty
						// list.
						if (!obj.isNull("oxygenList")) {
							JSONArray oxygenList = obj
									.getJSONArray("oxygenList");
							List<BloodOBean> jgoodsaList = BloodOBean
									.jsonResolve(oxygenList);

							bloodOxystylist.addAll(jgoodsaList);
						}
						refreshUi();
					}
				} else {
					context.showShortToast(hrb.getMessage());

				}

			} catch (Exception e1) {

			}
		}
	}

	// 设置listview的适配器
	private void refreshUi() {
		// The adapter is created on the first call and bound to bloodOxystylist; later calls only
		// notify it of changes.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		else// 初始化adapter后绑定数据
			listview.setAdapter(adapter = new CommonAdapter<BloodOBean>(context,
					bloodOxystylist, R.layout.bloodoxygen_item) {

				@Override
				public void convert(
						com.brivalio.brivalio2c.adapter.ViewHolder helper,
						BloodOBean item) {
					// The reading is a whole percent, e.g. 97.0 gives 97.
					int i = (int) (item.getBOValue());
					// 血氧饱和度
					helper.setText(R.id.textView3,i+"%");
					// 当前时间
					helper.setText(R.id.textView2,
							item.getDate());
					helper.setText(R.id.textView4, item.getType());
					// The note view is shown only for non-null, non-empty remarks; otherwise it is
					// hidden.
					if (item.getRemarks() != null&& !item.getRemarks().equals("")) {
						helper.setText(R.id.note,item.getRemarks());
						helper.getView(R.id.note).setVisibility(View.VISIBLE);
					} else {
						helper.getView(R.id.note).setVisibility(View.GONE);
					}

				}

			});
	}
	private boolean setOpenTimeAndEndTime(String h, String s) {
		Date d;
		if (!theDay.equals(h)) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			try {
				d = sdf.parse(h);
				opentime = d.getTime();
				Date t;
				t = sdf.parse(s);
				endtime = t.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			theDay = h;
			return true;
		}
		return false;
	}
}
