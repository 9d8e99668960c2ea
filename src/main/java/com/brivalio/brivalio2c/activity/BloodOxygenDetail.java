/*
 * Shows a user's blood-oxygen readings for a date range of at most LimitDayCount days: summary
 * values, counts per category, a line chart and a list of entries. The range starts as the last
 * LimitDayCount days up to today; picking a date in the calendar popup adjusts opentime and
 * endtime and requests the data again. onSuccess refills bPlist, rebuilds the chart arrays from
 * it, then redraws the chart and the list, and opentime and endtime also set the chart's x range.
 * The connect button either turns Bluetooth on, with the receiver finishing the device lookup once
 * it is on, or opens the device screens directly.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.BloodOBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.SmartDeviceBean;
import com.brivalio.brivalio2c.dialog.CalendarPW;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DateUtils;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class BloodOxygenDetail extends LXActivity implements CalendarPW.OnConformListener {

	private CalendarPW pw;
	@BindView(click = true, id = R.id.from_date_layout)
	TextView from_date_layout;
	@BindView(click = true, id = R.id.to_date_layout)
	TextView to_date_layout;
	@BindView(id = R.id.from_date_txt)
	TextView from_date_txt;
	@BindView(id = R.id.to_date_txt)
	TextView to_date_txt;
	@BindView(id = R.id.max_hpress_txt)
	TextView max_hpress_txt;
	@BindView(id = R.id.avg_hpress_txt)
	TextView avg_hpress_txt;
	@BindView(id = R.id.min_hpress_txt)
	TextView min_hpress_txt;
	@BindView(id = R.id.lpress_low_times_txt)
	TextView lpress_low_times_txt;
	@BindView(id = R.id.lpress_normal_times_txt)
	TextView lpress_normal_times_txt;
	@BindView(id = R.id.lpress_warn_times_txt)
	TextView lpress_warn_times_txt;
	
	@BindView(id = R.id.height_pressure_txt)
	TextView height_pressure_txt;
	@BindView(id = R.id.low_pressure_txt)
	TextView low_pressure_txt;
	@BindView(id = R.id.serious_pressure_txt)
	TextView serious_pressure_txt;
	/**
	 * 代表页面选择的日期区间，1表示选择开始日期，2表示选择结束日期
	 */
	private int fromOrTo;
	@BindView(id = R.id.blood_oxygen_chart)
	LineChartView blood_oxygen_chart;
	@BindView(click = true, id = R.id.connect_device_but)
	Button connect_device_but;

	@BindView(id = R.id.listView)
	ListView listView;
	// 血氧数据成员变量声明
	private Axis O2AxisY;
	private LineChartData O2_chart;
	private long[] PointTimeX;
	private float[] O2_values;
	@BindView(click = true, id = R.id.add_data_but)
	Button addNote;

	List<BloodOBean> bPlist = new ArrayList<BloodOBean>();
	// 蓝牙适配器
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Start of the queried range in epoch milliseconds; sent with the request and used as the
	 * chart's time origin.
	 */
	private long opentime;
	private long endtime;
	/**
	 * Format used both to parse the calendar's chosen date string and to print the range labels,
	 * so both must use the same pattern.
	 */
	private SimpleDateFormat simpleDateFormat;
	/** 能查询的最多天数 */
	private int LimitDayCount = 30;
	/**
	 * Latest allowed end of range, fixed when the screen is built; onConform caps endtime at it.
	 */
	private long nowtime;
	private CommonAdapter<BloodOBean> adapter;
	@Override
	public void setRootView() {
		setContentView(R.layout.bloodoxygen_detail_activity);
		setActionTitle("血氧");
		// 获得本地蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
	}

	@Override
	public void initWidget() {
		pw = new CalendarPW(this,R.color.bloopOxygen_calendar_mainColor);
		pw.setLeftAndRightDrawable(R.drawable.oxygen_left, R.drawable.oxygen_right);
		pw.setOnConformListener(this);
		pw.setChecked_bg(R.drawable.round_bg_f46767);
		blood_oxygen_chart.setZoomEnabled(false);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// endtime and nowtime are computed the same way, but only endtime changes when the user
		// picks dates.
		endtime = DateUtils.getNight(System.currentTimeMillis(), 0)
				.getTimeInMillis();
		// Start is LimitDayCount days before the end, so the first request covers the full allowed
		// span.
		opentime =  DateUtils.getMorning(endtime, -LimitDayCount)
				.getTimeInMillis();
		nowtime = DateUtils.getNight(System.currentTimeMillis(), 0)
				.getTimeInMillis();
		from_date_txt.setText(DateUtils.getStrTime("yyyy-MM-dd", opentime));
		to_date_txt.setText(DateUtils.getStrTime("yyyy-MM-dd", endtime));
		
		listView.setFocusable(false);
	}
	@Override
	public void initData() {
		creatChart();
		intenet();
	}

	/**
	 * Sends the current opentime and endtime; the reply is handled in onSuccess, matched by
	 * BloodO2DetailUrl.
	 */
	public void intenet() {
		HttpInterface.GetBloodO2Detail(opentime, endtime, userBean.getId(),
				kJHttp, this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.from_date_layout:
			fromOrTo = 1;
			pw.show();
			break;
		case R.id.to_date_layout:
			fromOrTo = 2;
			pw.show();
			break;
		case R.id.connect_device_but:
			// If Bluetooth is off, this only asks to enable it and opens nothing; mReceiver then
			// does the device lookup when the adapter reports STATE_ON.
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			} else {
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
						.getBondedDevices();
				// The first bonded device classified as a blood-oxygen device opens DeviceList; if
				// none matches, the loop ends and the search screen opens instead. Both screens
				// receive the device type as the "type" extra.
				for (BluetoothDevice device : pairedDevices) {
					SmartDeviceBean sdb = SmartDeviceBean
							.CreateSmartDevice(device);
					if (sdb != null) {

						if (sdb.getType().getClassify() == SmartDeviceBean.BLOOD_OXYGEN_DEVICE) {
							Intent intent = new Intent(context,
									DeviceList.class);
							intent.putExtra("type",
									SmartDeviceBean.BLOOD_OXYGEN_DEVICE);
							startActivity(intent);
							return;
						}

					}
				}
				Intent intent1 = new Intent(context, SearchDeviceList.class);
				intent1.putExtra("type", SmartDeviceBean.BLOOD_OXYGEN_DEVICE);
				startActivity(intent1);
			}
			break;
		case R.id.add_data_but:
			// Request code 1 is the one onActivityResult checks to reload after a note is saved.
			startActivityForResult(new Intent(this, BloodOxygenNote.class), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a saved note (RESULT_OK) triggers a reload; initData redraws the chart and then
		// requests the range again.
		if (requestCode == 1 && resultCode == RESULT_OK)
			initData();
	}

	@Override
	public void onConform(String dates) {
		if (TextUtils.notEmpty(dates)) {
			try {
				Date date = simpleDateFormat.parse(dates);
				// A day after today is rejected; this return skips pw.dismiss, so the popup stays
				// open for another pick.
				if (date.getTime() > DateUtils
						.getNight(System.currentTimeMillis(), 0)
						.getTimeInMillis()) {
					showShortToast("超出当前日期");
					return;
				} else {
					if (fromOrTo == 1) {
						opentime = date.getTime();
						// 开始与结束日期相差的天数
						int dayCount = (int) Math.round((DateUtils.getMorning(endtime, 0)
								.getTimeInMillis()
								- DateUtils.getMorning(opentime, 0)
										.getTimeInMillis()) / 86400000.0);
						// A start after the end (negative count) or too far before it pulls
						// endtime to LimitDayCount days after the new start, but never past
						// nowtime.
						if (dayCount < 0 || dayCount > LimitDayCount) {
							endtime = DateUtils.getNight(opentime,
									LimitDayCount).getTimeInMillis();
							if (endtime > nowtime) {
								endtime = nowtime;
							}
						}
					} else if (fromOrTo == 2) {
						// A chosen end date is widened to the end of that day, so readings from
						// the whole day are included.
						endtime = DateUtils.getNight(date.getTime(), 0)
								.getTimeInMillis();
						// 开始与结束日期相差的天数
						int dayCount = (int) Math.round((DateUtils.getMorning(endtime, 0)
								.getTimeInMillis()
								- DateUtils.getMorning(opentime, 0)
										.getTimeInMillis()) / 86400000.0);
						// Here the start is moved instead, to LimitDayCount days before the new
						// end; no cap is needed because the end was already checked against today.
						if (dayCount < 0 || dayCount > LimitDayCount) {
							opentime = DateUtils.getMorning(endtime,
									-LimitDayCount).getTimeInMillis();
						}
					}
					from_date_txt.setText(simpleDateFormat.format(new Date(
							opentime)));
					to_date_txt.setText(simpleDateFormat.format(new Date(
							endtime)));
					intenet();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		pw.dismiss();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The icon is always shown in the action bar and opens the calendar view of blood-oxygen
		// data.
		menu.add("日历").setIcon(R.drawable.menu_rili)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				startActivity(new Intent(BloodOxygenDetail.this, ByCalendarBloodOxygenActivity.class));
				return true;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	};
	/**
	 * 注册广播
	 */
	@Override
	public void registerBroadcast() {
		// 蓝牙广播注册
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// 接收蓝牙状态改变广播
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Must be paired with unRegisterBroadcast, which unregisters the same mReceiver instance.
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 注册广播接收器 蓝牙广播接收
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("ShowToast")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
					.getBondedDevices();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Any other broadcast, including ACTION_FOUND and other adapter states, leads to
				// no action.
				if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					// 获得已经配对过的设备
					for (BluetoothDevice device : pairedDevices) {
						// Same lookup as the connect button: the first bonded blood-oxygen device
						// opens DeviceList, otherwise the search screen opens.
						SmartDeviceBean sdb = SmartDeviceBean
								.CreateSmartDevice(device);
						if (sdb != null
								&& sdb.getType().getClassify() == SmartDeviceBean.BLOOD_OXYGEN_DEVICE) {
							Intent intent1 = new Intent(context,
									DeviceList.class);
							intent1.putExtra("type",
									SmartDeviceBean.BLOOD_OXYGEN_DEVICE);
							startActivity(intent1);
							return;
						}
					}
					Intent intent2 = new Intent(context, SearchDeviceList.class);
					intent2.putExtra("type", SmartDeviceBean.BLOOD_OXYGEN_DEVICE);
					startActivity(intent2);
				}
			}
		}
	};

	/**
	 * 注销广播
	 */
	@Override
	public void unRegisterBroadcast() {
		unregisterReceiver(mReceiver);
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
		// Shows the framework's error message to the user as well as passing the failure to the
		// base class.
		showShortToast(strMsg);
	}

	@Override
	public void onSuccess(String url, String json) {
		super.onSuccess(url, json);
		if (url.equals(HttpInterface.BloodO2DetailUrl)) {

			// Cleared before parsing, so a failed or empty reply leaves the chart and list empty
			// rather than showing the previous range.
			bPlist.clear();
			try {
				HttpResponseBean hrb = HttpResponseBean
						.jsonResolve(new JSONObject(json));
				// The payload is parsed only when it is non-null and non-empty; a failed reply
				// shows the server's message.
				if (hrb.isSuccess() && hrb.getObj()!=null && !hrb.getObj().equals("")) {
					JSONObject obj = new JSONObject(hrb.getObj());
					// Each summary field is optional and is skipped when null, so its view keeps
					// whatever text it showed before.
					if (!obj.isNull("maxApo2")) {
						max_hpress_txt.setText(obj.getDouble("maxApo2")
								+ "%");
					}
					if (!obj.isNull("avgApo2")) {
						avg_hpress_txt.setText(obj.getDouble("avgApo2")
								+ "%");
					}
					if (!obj.isNull("minApo2")) {
						min_hpress_txt.setText(obj.getDouble("minApo2")
								+ "%");
					}
					if (!obj.isNull("lowApo2Count")) {
						// Each count is written to two views, one in each of the two count
						// sections of the layout.
						lpress_low_times_txt.setText(obj
								.getString("lowApo2Count") + "次");;
						height_pressure_txt.setText(obj
								.getString("lowApo2Count") + "次");
					}
					if (!obj.isNull("goodApo2Count")) {
						lpress_normal_times_txt.setText(obj
								.getString("goodApo2Count") + "次");;
						low_pressure_txt.setText(obj
								.getString("goodApo2Count") + "次");;
					}
					if (!obj.isNull("wrongApo2Count")) {
						lpress_warn_times_txt.setText(obj
								.getString("wrongApo2Count") + "次");;
						serious_pressure_txt.setText(obj
								.getString("wrongApo2Count") + "次");;
					}
					
					if (!obj.isNull("oxygenList")) {
					JSONArray oxygenList = obj.getJSONArray("oxygenList");
					List<BloodOBean> jgoodsaList = BloodOBean
							.jsonResolve(oxygenList);
					bPlist.addAll(jgoodsaList);}
				} else {
					showShortToast(hrb.getMessage());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try block, so the chart and list are refreshed even when the JSON
			// could not be parsed.
			updataBloodPressureData();
			refreshUi();
		}
	}
	private void refreshUi() {
		creatChart();
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}else {
			// The adapter is created once around bPlist; later refreshes only notify it, so bPlist
			// must be changed in place and never replaced with a new list.
			listView.setAdapter(adapter = new CommonAdapter<BloodOBean>(context, bPlist, R.layout.bloodoxygen_item) {
				@Override
				public void convert(final ViewHolder helper, BloodOBean item) {
					helper.setText(R.id.textView3, item.getBOValue()+"%");
					helper.setText(R.id.textView2, item.getDate());
					helper.setText(R.id.textView4, item.getType());
					// A note row is shown only when remarks are non-empty; otherwise it is hidden
					// so recycled rows don't keep an old note.
					if(item.getRemarks()!=null&&!item.getRemarks().equals("")){
						helper.setText(R.id.note, item.getRemarks());
						helper.getView(R.id.note).setVisibility(View.VISIBLE);
					}else {
						helper.getView(R.id.note).setVisibility(View.GONE);
					}
				}
			});
		}
		// Resizes the list to its content each time the data changes.
		DisplayUitl.setListViewHeight(listView);
	}
	/** 更新画图时用到的血氧数据 */
	private void updataBloodPressureData() {
		if (!bPlist.isEmpty()) {
			// Builds two parallel arrays where index i holds the time and value of the i-th
			// reading, in bPlist order.
			PointTimeX = new long[bPlist.size()];
			O2_values = new float[bPlist.size()];
			for (int i = 0; i < bPlist.size(); i++) {
				BloodOBean bloodSugarBean = bPlist.get(i);
				PointTimeX[i] = bloodSugarBean.getTime();
				O2_values[i] = bloodSugarBean.getBOValue();
			}
		} else {
			// Empty arrays instead of stale ones, so the chart shows no readings for an empty
			// range.
			PointTimeX = new long[0];
			O2_values = new float[0];
		}
	}

	private void creatChart() {
		List<Line> O2_lines = new ArrayList<Line>();

		Line replaceline = CopyOfHealthDateActivity.getDefaultLine(0,
				60, (endtime-opentime)/(1000*60), 100);
		O2_lines.add(replaceline);
		// 添加血氧值连线，如果数据为空则不加
		Line sugarline = CopyOfHealthDateActivity.getLine(
				opentime, PointTimeX, O2_values,
				CopyOfHealthDateActivity.sugarLineColor, 0);
		CopyOfHealthDateActivity.addNotNull(O2_lines, sugarline);
		Axis O2AxisX = CopyOfHealthDateActivity.getPressureAxisX(
				4, opentime, endtime);
		// The y axis is built once and reused on every redraw; the x axis is rebuilt because it
		// depends on the current range.
		if (O2AxisY == null) {
			O2AxisY = CopyOfHealthDateActivity.getO2AxisY();
		}
		// 获得图对象
		O2_chart = CopyOfHealthDateActivity.getChart(O2_lines, O2AxisX, O2AxisY);
		CopyOfHealthDateActivity.setDateValues(O2_chart, 60f);
		blood_oxygen_chart.setLineChartData(O2_chart);
		blood_oxygen_chart.startDataAnimation();
	}
}
