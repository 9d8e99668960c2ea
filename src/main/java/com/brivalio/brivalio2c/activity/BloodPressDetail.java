/*
 * Shows a user's blood pressure readings for a date range of up to LimitDayCount days, by default
 * ending at the end of today: summary figures, a line chart of systolic and diastolic values, and
 * a list of readings. Setup fixes the default range. initData then draws the chart from whatever
 * point arrays exist and asks the server for that range. onSuccess fills the labels and the shared
 * list bPlist, turns it into the point arrays and redraws the chart and list. Picking a calendar
 * date moves one end of the range, clamps the other and fetches again. The connect button and a
 * broadcast receiver send the user to a paired-device list or a device search once Bluetooth is
 * on.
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
import com.brivalio.brivalio2c.bean.BloodPressureBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.SmartDeviceBean;
import com.brivalio.brivalio2c.dialog.CalendarPW;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DateUtils;
import com.brivalio.brivalio2c.util.DisplayUitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * The activity passes itself to HttpInterface as the HTTP callback and to CalendarPW as the date
 * listener, so both the request results and the picked dates come back through its own overrides.
 */
public class BloodPressDetail extends LXActivity  implements CalendarPW.OnConformListener{

	@BindView(id=R.id.height_pressure_txt)
	TextView height_pressure_txt;
	@BindView(id=R.id.low_pressure_txt)
	TextView low_pressure_txt;
	@BindView(id=R.id.max_hpress_txt)
	TextView max_hpress_txt;
	@BindView(id=R.id.min_hpress_txt)
	TextView min_hpress_txt;
	@BindView(id=R.id.hpress_high_times_txt)
	TextView hpress_high_times_txt;
	@BindView(id=R.id.hpress_low_times_txt)
	TextView hpress_low_times_txt;
	@BindView(id=R.id.hpress_warn_times_txt)
	TextView hpress_warn_times_txt;
	@BindView(id=R.id.hpress_normal_times_txt)
	TextView hpress_normal_times_txt;
	@BindView(id=R.id.avg_hpress_txt)
	TextView avg_hpress_txt;
	@BindView(id=R.id.max_lpress_txt)
	TextView max_lpress_txt;
	@BindView(id=R.id.min_lpress_txt)
	TextView min_lpress_txt;
	@BindView(id=R.id.lpress_high_times_txt)
	TextView lpress_high_times_txt;
	@BindView(id=R.id.lpress_low_times_txt)
	TextView lpress_low_times_txt;
	@BindView(id=R.id.lpress_warn_times_txt)
	TextView lpress_warn_times_txt;
	@BindView(id=R.id.lpress_normal_times_txt)
	TextView lpress_normal_times_txt;
	@BindView(id = R.id.avg_lpress_txt)	
	TextView avg_lpress_txt;
	
	@BindView(id=R.id.blood_pressure_chart)
	LineChartView bloodPressureChart;
	
	@BindView(id = R.id.from_date_txt)
	TextView from_date_txt;
	@BindView(id = R.id.to_date_txt)
	TextView to_date_txt;
	@BindView(click=true,id = R.id.from_date_layout)
	TextView from_date_layout;
	@BindView(click=true,id = R.id.to_date_layout)
	TextView to_date_layout;
	/**
	 * Set to 1 or 2 by the two date buttons just before the popup opens; onConform reads it to
	 * decide which end of the range the picked date replaces.
	 */
	private int fromOrTo;
	
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Range start in milliseconds, changed by onConform; together with endtime it bounds both the
	 * server request and the chart's X axis.
	 */
	private long opentime ;
    private long endtime ;
    /**
     * End of today, fixed when the widgets are set up; onConform uses it as the upper cap for
     * endtime.
     */
    private long nowtime ;
    private static final int LimitDayCount = 30;  
    private LineChartData press_chart;
    long[] PointTimeX;//每个点的X轴值
	/**
	 * These stay null until the first server reply, so the first creatChart call in initData
	 * builds the chart before any readings exist.
	 */
	float[] high_press_values;
	float[] low_press_values;
	private CalendarPW pw;
	
	
	@BindView(id = R.id.listView)
	ListView listView;
	private CommonAdapter<BloodPressureBean> adapter ;
 	/**
 	 * The adapter is built on this same list instance, so onSuccess clears and refills it in place
 	 * instead of replacing it.
 	 */
 	List<BloodPressureBean> bPlist=new ArrayList<BloodPressureBean>();
	@BindView(click=true,id=R.id.connect_device_but)
	Button connect_device_but;
	
	private BluetoothAdapter mBluetoothAdapter;
	
	@BindView(click=true,id=R.id.add_data_but)
	Button add_data_but;
	@Override
	public void setRootView() {
		setContentView(R.layout.bloodpress_detail_activity);
		this.setActionTitle("血压");
		// Kept for widgetClick and the receiver, which both read it without a null check.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  
	}
	@Override
	public void initWidget() {
		pw = new CalendarPW(this, R.color.bloopPress_calendar_mainColor);
		pw.setLeftAndRightDrawable(R.drawable.bt_calendar_last ,R.drawable.bt_calendar_next);
		pw.setChecked_bg(R.drawable.round_bg_c5adef);
		pw.setOnConformListener(this);
		
		bloodPressureChart.setZoomEnabled(false);
		
		 simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");   
		    endtime  = DateUtils.getNight(System.currentTimeMillis(), 0).getTimeInMillis();
	        // The default start is the morning LimitDayCount days before tonight, giving the
	        // 30-day window the date limits in onConform also enforce.
	        opentime = (DateUtils.getMorning(endtime,-LimitDayCount)).getTimeInMillis();
	        nowtime  = DateUtils.getNight(System.currentTimeMillis(),0).getTimeInMillis();
	   from_date_txt.setText(DateUtils.getStrTime("yyyy-MM-dd", opentime));
	    to_date_txt.setText(DateUtils.getStrTime("yyyy-MM-dd", endtime));
	    // The list does not take focus.
	    listView.setFocusable(false); 
	  
	}

	@Override
	public void initData() {
		creatChart();
		// The chart is rebuilt first and the request runs asynchronously, so the fresh data only
		// appears when refreshUi runs from onSuccess.
		intenet();
	}
	
	private void creatChart() {
			List<Line> press_lines = new ArrayList<Line>();
			 // The X extent is the range length in minutes: for example, 86,400,000 ms divided by
			 // 60,000 gives 1,440.
			 press_lines.add(CopyOfHealthDateActivity.getDefaultLine(0, 40,  (endtime-opentime)/(60*1000), 160));
			// Systolic and diastolic series share the same start time and X values and differ only
			// in colour.
			CopyOfHealthDateActivity.addNotNull(press_lines, CopyOfHealthDateActivity.getLine(opentime,PointTimeX,high_press_values,CopyOfHealthDateActivity.hPressureLineColor, 40));
			CopyOfHealthDateActivity.addNotNull(press_lines, CopyOfHealthDateActivity.getLine(opentime,PointTimeX,low_press_values,CopyOfHealthDateActivity.lPressureLineColor, 40));
			
			Axis linechart_AxisX = CopyOfHealthDateActivity.getPressureAxisX(4,opentime, endtime);
			Axis linechart_AxisY = CopyOfHealthDateActivity.getPressureAxisY();
			press_chart = CopyOfHealthDateActivity.getChart(press_lines,linechart_AxisX,linechart_AxisY);
			CopyOfHealthDateActivity.setDateValues(press_chart,40);
			
			bloodPressureChart.setLineChartData(press_chart);
			
			bloodPressureChart.startDataAnimation();
	}
	
	public void intenet(){
		HttpInterface.GetBloodPressureDetail(opentime, endtime, userBean.getId(), kJHttp,
	                    this);
		
	}
	
	/**
	 * Copies each bean's measurement time, systolic and diastolic values into three parallel
	 * arrays indexed alike, so point i of both series uses PointTimeX[i].
	 */
	private void updataBloodPressureData(List<BloodPressureBean> bloodPressureBeanList) {
		// An empty or null list gives zero-length arrays rather than keeping the previous ones, so
		// the chart is cleared when a range has no readings.
		if (bloodPressureBeanList == null || bloodPressureBeanList.isEmpty()) {
			 PointTimeX = new long[0];
			 high_press_values = new float[0];
			 low_press_values = new float[0];
			return;
		}
		 PointTimeX = new long[bloodPressureBeanList.size()];
		 high_press_values = new float[bloodPressureBeanList.size()];
		 low_press_values = new float[bloodPressureBeanList.size()];
		 BloodPressureBean bloodPressureBean;
		for (int i = 0; i < bloodPressureBeanList.size(); i++) {
			bloodPressureBean = bloodPressureBeanList.get(i);
			PointTimeX[i] = bloodPressureBean.getMeTime();
			high_press_values[i] = Integer.valueOf(bloodPressureBean.getSys());
			low_press_values[i] = Integer.valueOf(bloodPressureBean.getDia());
		}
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
			// If Bluetooth is already on, the bonded devices are checked now; otherwise the
			// adapter is switched on and the receiver does the same routing once the state becomes
			// STATE_ON.
			if(mBluetoothAdapter.isEnabled()){
		    	
		    	Set<BluetoothDevice>devices= mBluetoothAdapter.getBondedDevices();
		    	
		    	 SmartDeviceBean sdb;
		    	 for(BluetoothDevice bluetoothDevice:devices){
		    		 sdb=SmartDeviceBean.CreateSmartDevice(bluetoothDevice);
		    		 if(sdb!=null){
		    			 // The first paired device classified as a blood pressure device opens the
		    			 // known-device list; if there is none, the search screen opens instead.
		    			 if(sdb.getType().getClassify()==SmartDeviceBean.BLOOD_PRESSURE_DEVICE){
		    				 Intent	intent = new Intent(context,DeviceList.class);
		 					intent.putExtra("type",  SmartDeviceBean.BLOOD_PRESSURE_DEVICE);
		 					startActivity(intent);
		 					return;
		    			 }
		    		 }
		    	 }
		    	 Intent intent = new Intent(context,SearchDeviceList.class);
					intent.putExtra("type", SmartDeviceBean.BLOOD_PRESSURE_DEVICE);
					startActivity(intent);
					return;
		    	
		    }else{
		    	// Both branches return, so this case never falls through into add_data_but.
		    	mBluetoothAdapter.enable();
		    	return;
		    }
		case R.id.add_data_but:
			startActivityForResult(new Intent(this,BloodPressNote.class), 1);
			break;
		}
	}
	@Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Request code 1 matches the one used by add_data_but, so a saved note redraws the chart
        // and fetches the range again.
        if (arg0 == 1 && arg1 == BloodPressNote.Result_OK) {
            initData();
        }
    }
	//回调
		@Override
		public void onConform(String dates) {
			if(null != dates){
				try {
					Date date = simpleDateFormat.parse(dates);
					// Dates after the end of today are refused, and the range stays unchanged.
					if(date.getTime()>(DateUtils.getNight(System.currentTimeMillis(),0).getTimeInMillis())){
						showShortToast("超出当前日期");
						return;
					}
					if(fromOrTo == 1){
						opentime = date.getTime();
						// Day count between the two range ends' mornings, rounded so a day an hour
						// shorter or longer still counts as one; for example, the 1st to the 10th
						// gives 9.
						int dayCount = (int) Math.round((DateUtils.getMorning(endtime, 0).getTimeInMillis() - DateUtils.getMorning(opentime, 0).getTimeInMillis()) / (24d * 60 * 60 * 1000));
						// A start after the end (negative count) or a span over LimitDayCount
						// moves the end to LimitDayCount days after the new start, capped at
						// tonight.
						if(dayCount < 0 || dayCount > LimitDayCount){
							endtime = DateUtils.getNight(opentime,LimitDayCount).getTimeInMillis();
							if(endtime > nowtime){
								endtime = nowtime;
							}
						}
						
					}else if(fromOrTo == 2){
						// The end is pushed to the night of the chosen day, so readings taken that
						// day are included.
						endtime = DateUtils.getNight(date.getTime(), 0).getTimeInMillis();
						int dayCount = (int) Math.round((DateUtils.getMorning(endtime, 0).getTimeInMillis() - DateUtils.getMorning(opentime, 0).getTimeInMillis()) / (24d * 60 * 60 * 1000));
						// Same rule seen from the other side: the start is moved back to
						// LimitDayCount days before the new end.
						if(dayCount < 0 || dayCount > LimitDayCount){
							opentime = DateUtils.getMorning(endtime,-LimitDayCount).getTimeInMillis();
						}
					}
					// Labels are written from the clamped values, so they show the range actually
					// requested and not only the picked date.
					from_date_txt.setText(simpleDateFormat.format(new Date(opentime)));
					to_date_txt.setText(simpleDateFormat.format(new Date(endtime)));
					intenet();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// The popup closes on every call, including null input, a rejected future date and a
			// parse failure.
			pw.dismiss();
			
		}
		
		@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	       MenuItem item=  menu.add("日历").setIcon(R.drawable.menu_rili).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					startActivity(new Intent(BloodPressDetail.this,ByCalendarSeeDateActivity.class));
					return true;
				}
			});
			// Keeps the calendar icon in the action bar rather than in the overflow menu.
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        return super.onCreateOptionsMenu(menu);
	    }
		
		@Override
		public void registerBroadcast() {
			// Register the BroadcastReceiver
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// The filter takes both device-found and state-change broadcasts, but onReceive acts
			// only on state changes.
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			this.registerReceiver(mReceiver, filter);
		}
		@Override
		public void unRegisterBroadcast() {
			this.unregisterReceiver(mReceiver);
		}
		
		// Opens the device list once Bluetooth has been switched on
		BroadcastReceiver mReceiver = new BroadcastReceiver() {
		    @SuppressLint("ShowToast")
			@Override
		    public void onReceive(Context context, Intent intent) {
		        String action = intent.getAction();
		        SmartDeviceBean sdb;
		        // The bonded set is read for every broadcast, even though it is only used when
		        // Bluetooth has just turned on.
		        Set<BluetoothDevice>devices= mBluetoothAdapter.getBondedDevices();
		        
		        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					 // This fires on any switch to STATE_ON while the receiver is registered, not
					 // only after the connect button enabled the adapter.
					 if(mBluetoothAdapter.getState()==BluetoothAdapter.STATE_ON){
					
					for(BluetoothDevice bluetoothDevice:devices){
			    		 sdb=SmartDeviceBean.CreateSmartDevice(bluetoothDevice);
			    		 if(sdb!=null){
			    			 if(sdb.getType().getClassify()==SmartDeviceBean.BLOOD_PRESSURE_DEVICE){
			    				 Intent	intentact = new Intent(context,DeviceList.class);
			    				 intentact.putExtra("type",  SmartDeviceBean.BLOOD_PRESSURE_DEVICE);
			    				 startActivity(intentact);
			 					return;
			    			 }
			    		 }
			    	 }
			    	 Intent intenSearch = new Intent(context,SearchDeviceList.class);
			    	 intenSearch.putExtra("type", SmartDeviceBean.BLOOD_PRESSURE_DEVICE);
			    	 startActivity(intenSearch);
			    	 return;
					 }
					 
		        }
		    }
		};
		
		@Override
		public void onPreStart(String url) {
			super.onPreStart(url);
		}
		
		@Override
		public void onSuccess(String url, String t) {
			super.onSuccess(url, t);
			// Only the blood pressure detail reply is handled here; any other URL goes only to the
			// superclass.
			if (url.equals(HttpInterface.BloodPressureDetailUrl))
			{
					// The list is emptied before parsing, so any error leaves it empty and the "no
					// data" toast and blank chart follow.
					bPlist.clear();
				
					try {
						// Any exception thrown while parsing is caught below and parsing stops, so
						// labels already set keep their new values while the list may stay partly
						// filled or empty.
						HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
		                    if (hrb.isSuccess()) {
		                    	if (hrb.getObj() != null&&!hrb.getObj().equals("")) {
		                    		JSONObject obj=new JSONObject(hrb.getObj());
		                    		// Each label is only written when its key is present and not
		                    		// null, so a missing key leaves the value shown from the
		                    		// previous range.
		                    		if (!obj.isNull("maxDia")) {
		    							max_lpress_txt.setText(obj.getString("maxDia")+"mmHg");
		    						}
		    						
		    						if (!obj.isNull("avgDia")) {
		    							avg_lpress_txt.setText(obj.getString("avgDia")+"mmHg");
		    						}
		    						
		    						if (!obj.isNull("minDia")) {
		    							min_lpress_txt.setText(obj.getString("minDia")+"mmHg");
		    						}
		    						
		    						if (!obj.isNull("maxSys")) {
		    							max_hpress_txt.setText(obj.getString("maxSys")+"mmHg");
		    						}
		    						
		    						if (!obj.isNull("avgSys")) {
		    							avg_hpress_txt.setText(obj.getString("avgSys")+"mmHg");
		    						}
		    						
		    						if (!obj.isNull("minSys")) {
		    							min_hpress_txt.setText(obj.getString("minSys")+"mmHg");
		    						}
		    						
		    						if (!obj.isNull("DiaLawCount")) {
		    							lpress_low_times_txt.setText(obj.getString("DiaLawCount"));
		    						}
		    						if (!obj.isNull("diaNormalCount")) {
		    							lpress_normal_times_txt.setText(obj.getString("diaNormalCount"));
		    						}
		    						if (!obj.isNull("DiaMaxCount")) {
		    							lpress_high_times_txt.setText(obj.getString("DiaMaxCount"));
		    						}
		    						if (!obj.isNull("DiaSeriousCount")) {
		    							lpress_warn_times_txt.setText(obj.getString("DiaSeriousCount"));
		    						}
		    					  
		    						if (!obj.isNull("SysLawCount")) {
		    							hpress_low_times_txt.setText(obj.getString("SysLawCount"));
		    						}
		    						if (!obj.isNull("sysNormalCount")) {
		    							hpress_normal_times_txt.setText(obj.getString("sysNormalCount"));
		    						}
		    						if (!obj.isNull("SysMaxCount")) {
		    							hpress_high_times_txt.setText(obj.getString("SysMaxCount"));
		    						}
		    						if (!obj.isNull("SysSeriousCount")) {
		    							hpress_warn_times_txt.setText(obj.getString("SysSeriousCount"));
		    						}
		    						
		                    		if (!obj.isNull("bloodpressureList")) {
		                    			JSONArray bloodpressureList=obj.getJSONArray("bloodpressureList");
		                        		List<BloodPressureBean> jgoodsaList = BloodPressureBean.jsonResolve(bloodpressureList);
		    							bPlist.addAll(jgoodsaList);
}
		                    		}
		                    	} else {
		                    		context.showShortToast(hrb.getMessage());
		                		}
					} catch (Exception e) {
					}
					if (bPlist.isEmpty()) {
						context.showShortToast("暂无数据");
					}
					// Runs on every matching reply, even a failed one, so the arrays and chart
					// always match bPlist.
					updataBloodPressureData(bPlist);
					refreshUi();
			}	
			
		}
		private void refreshUi() {
			creatChart();
			// The adapter is made once on the first reply; later replies only notify it, which
			// works because bPlist is the same list object.
			if (adapter == null) {
				
				listView.setAdapter(adapter = new CommonAdapter<BloodPressureBean>(
						context, bPlist, R.layout.bloodpress_item) {

					@Override
					public void convert(ViewHolder helper, BloodPressureBean item) {
						// Each row shows systolic over diastolic, the type and the formatted time;
						// the note row is hidden when the note is null or empty.
						helper.setText(R.id.textView3, item.getSys()+"/"
								+ item.getDia());
						helper.setText(R.id.textView4, item.getType());
						helper.setText(R.id.textView2, item.getMeTime2());
						if(item.getNote()!=null&&!item.getNote().equals("")){
							helper.setText(R.id.note, item.getNote());
							helper.getView(R.id.note).setVisibility(View.VISIBLE);
						}else{
							helper.getView(R.id.note).setVisibility(View.GONE);
						}
					}
				});
				
			} else {
				adapter.notifyDataSetChanged();
			}
			// Runs after the adapter update, so it sees the current item count.
			DisplayUitl.setListViewHeight(listView);
			
			
			
		}
		
		
		
		@Override
		public void onFailure(String url, int errorNo, String strMsg) {
			super.onFailure(url, errorNo, strMsg);
			// A failed request only shows the message; the labels, chart and list keep their
			// previous contents.
			context.showShortToast(strMsg);
		}
		@Override
		public void onFinish(String url) {
			super.onFinish(url);
		}
		
}
