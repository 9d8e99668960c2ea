/*
 * Shows the phone's bonded Bluetooth health meters of one kind (blood pressure, sugar or oxygen,
 * picked by the "type" extra) as pages of a ViewPager, connects to the one chosen and uploads what
 * it reads. setRootView reads the extras, initData filters the bonded devices into slist and picks
 * currentDevice, and requestDateByBlueTooth opens a BluetoothService with that device's
 * DataHandler, which reports back through the HardwareDataListener callbacks. dataHandle runs
 * those results on the UI thread: it marks success and redraws the pages, retries failed links a
 * limited number of times, and posts NIBP03 or CMS50EW readings to the server. The receiver for
 * adapter state changes restarts the connect once Bluetooth turns on, because
 * requestDateByBlueTooth only asks the adapter to enable when it is off.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.BloodPressureBean;
import com.brivalio.brivalio2c.bean.SmartDeviceBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.NetWorkUtils;
import com.brivalio.ydj.smarthardware.BC401;
import com.brivalio.ydj.smarthardware.BluetoothService;
import com.brivalio.ydj.smarthardware.CMS50EW;
import com.brivalio.ydj.smarthardware.DataHandler;
import com.brivalio.ydj.smarthardware.HardwareDataListener;
import com.brivalio.ydj.smarthardware.NIBP03;
import com.brivalio.ydj.smarthardware.PM10;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class DeviceList extends LXActivity implements HardwareDataListener {

	@BindView(id = R.id.device_vp)
	ViewPager vp;
	@BindView(id = R.id.device_delect_but, click = true)
	Button deleteBut;
	@BindView(id = R.id.device_check_but, click = true)
	Button checkBut;
	/**
	 * The device being connected or acted on; set by initData, by page changes and by delete, and
	 * still null when no bonded device matches.
	 */
	SmartDeviceBean currentDevice;
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Device classify from the intent, 0 when the extra is missing; compared with the
	 * SmartDeviceBean constants and with each device's getType().getClassify().
	 */
	private int type;

	/**
	 * At most one link at a time: each new connect stops the previous service before replacing it.
	 */
	private BluetoothService mBluetoothService;

	/**
	 * Optional; when given, it picks which bonded device becomes currentDevice.
	 */
	private String address;
	private NetWorkUtils nwu;

	@Override
	public void setRootView() {
		setContentView(R.layout.device_list_activity);
		type = getIntent().getIntExtra("type", 0);
		address = getIntent().getStringExtra("address");
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (type == SmartDeviceBean.BLOOD_PRESSURE_DEVICE) {
			setActionTitle("血压计");
		} else if (type == SmartDeviceBean.BLOOD_SUGAR_DEVICE) {
			setActionTitle("血糖计");
		} else if (type == SmartDeviceBean.BLOOD_OXYGEN_DEVICE) {
			setActionTitle("血氧计");
		}
	}

	@Override
	public void initWidget() {
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Page index equals slist index, since the adapter's count is slist.size().
				currentDevice = slist.get(arg0);
				if (currentDevice != null) {
					requestDateByBlueTooth(currentDevice);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

	@Override
	public void initData() {
		nwu=new NetWorkUtils(context);
		// Without a network the screen closes at once, since the readings are meant to be
		// uploaded.
		if (nwu.getConnectState() != NetWorkUtils.NetWorkState.NONE) {

			Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
			for (BluetoothDevice bluetoothDevice : devices) {
				// Bonded devices that CreateSmartDevice does not recognise come back null and are
				// skipped.
				SmartDeviceBean sdb = SmartDeviceBean
						.CreateSmartDevice(bluetoothDevice);
				if (sdb != null) {
					if (sdb.getType().getClassify() == this.type) {
						slist.add(sdb);
						// If an address is given but no device matches it, currentDevice stays
						// null and no connect starts here.
						if (address != null
								&& sdb.getDevice().getAddress()
										.equals(address)) {
							currentDevice = sdb;
						}
					}
				}
			}
			// Without an address the first matching device is used, e.g. of two bonded blood
			// pressure meters the one at index 0.
			if (address == null) {
				if (!slist.isEmpty()) {
					currentDevice = slist.get(0);
				}
			}
			if (currentDevice != null) {
				requestDateByBlueTooth(currentDevice);
			}
			
			// The adapter is set only after slist is filled, so the pager's count is right from
			// the start.
			adapter = new DeviceAdapter();
			vp.setAdapter(adapter);
			super.initData();
		}else{
			showShortToast("请连接网络");
			finish();
		}
	}

	/**
	 * Devices of the chosen type in bonded-set order; shared by the adapter, the page listener and
	 * delete.
	 */
	List<SmartDeviceBean> slist = new ArrayList<SmartDeviceBean>();
	private DeviceAdapter adapter;

	public void requestDateByBlueTooth(SmartDeviceBean sdb) {
		// When the adapter is off, enable is only requested and the method returns without
		// connecting; mReceiver calls it again on STATE_ON.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		} else if (sdb != null && !sdb.isSuccess()) {
			DataHandler dh = sdb.getDataHandler();
			if (dh != null) {
				dh.setmHardwareDataListener(this);
				if (mBluetoothService != null) {
					mBluetoothService.stop();
				}
				mBluetoothService = new BluetoothService(this);
				// Counts connect attempts; dataHandle reads it to stop retrying after the third.
				sdb.setTimes(sdb.getTimes()+1);
				mBluetoothService.connect(sdb.getDevice(), dh);

			}
		}
	}

	/**
	 * One page per slist entry, showing the connection state from isSuccess along with model, name
	 * and photo.
	 */
	class DeviceAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return slist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final SmartDeviceBean device = slist.get(position);
			View view = inflater.inflate(R.layout.item_vp_device, container,
					false);
			ImageView image = (ImageView) view.findViewById(R.id.device_ima);
			TextView model_txt = (TextView) view
					.findViewById(R.id.device_model_txt);
			TextView connect_txt = (TextView) view
					.findViewById(R.id.device_connect_txt);
			if (device.isSuccess()) {
				connect_txt.setText("已连接");
				connect_txt.setTextColor(Color.parseColor("#F57a29"));
				Drawable drawable = getResources().getDrawable(
						R.drawable.health_connected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				connect_txt.setCompoundDrawables(drawable, null, null, null);
			} else {
				connect_txt.setText("未连接");
				connect_txt.setTextColor(Color.parseColor("#999999"));
				Drawable drawable = getResources().getDrawable(
						R.drawable.health_unconnected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				connect_txt.setCompoundDrawables(drawable, null, null, null);
			}

			model_txt.setText("设备型号：" + device.getType().getModelNumber()
					+ "  " + device.getType().getCommonName());
			image.setImageResource(device.getType().getPhoto());
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged rebuild every page, so new connection states
		 * and removed devices show.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		int viewid = v.getId();
		switch (viewid) {
		case R.id.device_check_but:
			if (type == SmartDeviceBean.BLOOD_PRESSURE_DEVICE) {
				startActivity(new Intent(this, BloodPressDetail.class));
			} else if (type == SmartDeviceBean.BLOOD_SUGAR_DEVICE) {
				startActivity(new Intent(this, BloodSugarDetail.class));

			} else if (type == SmartDeviceBean.BLOOD_OXYGEN_DEVICE) {
				startActivity(new Intent(this, BloodOxygenDetail.class));
			}
			break;

		case R.id.device_delect_but:
			// removeBond is a hidden API, so it is called by reflection
			if (currentDevice == null) {
				if (slist.isEmpty()) {
					break;
				}
				// With no chosen device, the one on the current page is unpaired.
				currentDevice = slist.get(vp.getCurrentItem());
			}
			try {
				Method m = currentDevice.getDevice().getClass()
						.getMethod("removeBond", (Class[]) null);
				m.invoke(currentDevice.getDevice(), (Object[]) null);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// The device leaves the list even when removeBond threw, since the exceptions are only
			// printed.
			slist.remove(currentDevice);
			if (slist.isEmpty()) {
				// With no devices left the screen closes; otherwise currentDevice follows the page
				// the pager now shows.
				finish();
			}else{
				adapter.notifyDataSetChanged();
				currentDevice = slist.get(vp.getCurrentItem());
			}
			break;

		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("ShowToast")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// ACTION_FOUND is registered too, but only state changes are acted on.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

				if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {

					requestDateByBlueTooth(currentDevice);

				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item = menu.add("重新搜索");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				// The search screen is opened for the same type and this one closes.
				Intent intent = new Intent(context, SearchDeviceList.class);
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onConnected(DataHandler datahandler) {
		return false;
	}

	@Override
	public boolean onConnectFail(DataHandler datahandler) {
		dataHandle(datahandler, false);
		return false;
	}

	@Override
	public boolean onGetDataSuccess(DataHandler datahandler) {
		dataHandle(datahandler, true);
		return false;
	}

	@Override
	public boolean onGetDataFail(DataHandler datahandler) {
		dataHandle(datahandler, false);
		return false;
	}

	/**
	 * Work is posted to the UI thread because it touches the pager adapter and shows toasts.
	 */
	private void dataHandle(final DataHandler dh, final boolean isSuccess) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Trace of failures: the first connect makes times 1, fail retries (2), fail
				// retries (3), then 3 is not below 3 and the user is told; three attempts in all.
				if (isSuccess) {
					dh.getSdb().setSuccess(isSuccess);
					adapter.notifyDataSetChanged();
				} else if (dh.getSdb().getTimes() < 3) {
					// retry the connection after 3 seconds
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// The timer is cancelled inside its own task so its thread ends after
							// one run; the reconnect here runs on that timer thread, not the UI
							// thread.
							timer.cancel();
							requestDateByBlueTooth(dh.getSdb());
						}
					}, 3000);
				} else {
					// Resetting to 0 lets a later page change or Bluetooth-on start a fresh set of
					// three tries.
					dh.getSdb().setTimes(0);
					DeviceList.this.showShortToast("请确认蓝牙设备已打开");
				}
				// Readings are uploaded only after a successful read.
				if (isSuccess) {
					if (dh instanceof NIBP03) {
						NIBP03 nibp = (NIBP03) dh;
						// NIBP03.list is static; every reading becomes one JSON object with sys,
						// dia, metime and personid, and all go in one array.
						if (NIBP03.list!=null&&NIBP03.list.size() > 0) {
							try {
								JSONArray ja=new JSONArray();
								for (BloodPressureBean bp:NIBP03.list){
									JSONObject jo=new JSONObject();
									jo.put("sys", bp.getSys());
									jo.put("dia", bp.getDia());
									jo.put("metime", bp.getMeTime());
									jo.put("remarks", "智能设备数据");
									jo.put("personid",userBean.getId());
									ja.put(jo);
								}
								HttpInterface.AddBloodPressList(ja.toString(), kJHttp, DeviceList.this);
								// Cleared right after the request is made, whatever the server
								// answers, so the same readings are not sent twice.
								NIBP03.list.clear();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showShortToast("没有数据");
						}
					} else if (dh instanceof CMS50EW) {
						CMS50EW ew = (CMS50EW) dh;
						// Each reading is stored as BloodOxygenNote stores one; its date reads
						// yy-M-d-H-m-s.
						for (int i = 0; CMS50EW.list != null && i < CMS50EW.list.size(); i++) {
							try {
								// Each reading is sent on its own: the date is parsed to epoch
								// milliseconds and the oxygen value rounded to a whole number,
								// e.g. 97.6 becomes "98"; a reading whose date fails to parse is
								// skipped.
								HttpInterface.AddBloodO2(new SimpleDateFormat("yy-M-d-H-m-s").parse(CMS50EW.list.get(i).getDate()).getTime(),
										String.valueOf(Math.round(CMS50EW.list.get(i).getBOValue())), "智能设备数据", "",
										userBean.getId(), kJHttp, DeviceList.this);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						if (CMS50EW.list != null) {
							// The readings are sent once and then cleared, so the next success
							// sends only new data.
							CMS50EW.list.clear();
						}
					} else if (dh instanceof PM10) {
						// For PM10 and BC401 nothing is uploaded.
						PM10 pm = (PM10) dh;
					} else if (dh instanceof BC401) {
						BC401 bc = (BC401) dh;
					}
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// The meter's link is closed with the screen
		if (mBluetoothService != null) {
			mBluetoothService.stop();
		}
		super.onDestroy();
	}

	@Override
	public void registerBroadcast() {

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void unRegisterBroadcast() {
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onSuccess(String url, String t) {
		// Server replies are logged, then handled by the base class.
		Log.i("AAA", "onSuccess"+t);
		super.onSuccess(url, t);
	}
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		Log.i("AAA", "onFailure"+strMsg);
		super.onFailure(url, errorNo, strMsg);
	}
}
