/*
 * Lists nearby Bluetooth devices of one kind, chosen by the "type" intent extra, so the user can
 * remove a row or pair with the device. initData builds the adapter over smartDevice and then
 * calls startSearch, which runs discovery. The receiver registered in registerBroadcast fills the
 * list from discovery results and reacts to the end of discovery, bond changes and adapter state.
 * Once a matching device is bonded, DeviceList opens with the type and address, and this screen
 * finishes.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.SmartDeviceBean;
import com.brivalio.brivalio2c.fragment.BlueboothSearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 
 * 搜到设备列表
 */
public class SearchDeviceList extends LXActivity {

	@BindView(id = R.id.listView)
	private ListView listview;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Backing list for dada, kept unique by device address; each receiver branch checks it before
	 * adding.
	 */
	private List<SmartDeviceBean> smartDevice = new ArrayList<>();
	private BlueboothSearchFragment mBlueboothSearchFragment;
	/**
	 * Compared with each device's getClassify() to filter results, and forwarded to DeviceList; it
	 * is 0 when the extra is absent.
	 */
	private int type;

	/**
	 * Assigned only in initData, so startSearch and the receiver rely on initData having run
	 * before they call notifyDataSetChanged.
	 */
	private CommonAdapter<SmartDeviceBean> dada;

	public int REQUEST_ENABLE_BT = 10;

	@Override
	public void setRootView() {
		setContentView(R.layout.listview_simple_layout);
		mBlueboothSearchFragment = new BlueboothSearchFragment();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		type = getIntent().getIntExtra("type", 0);
		
		mInformFragment.setRootBG(R.color.white);
		
		// Any other type value leaves the action title unset.
		if(type == SmartDeviceBean.BLOOD_PRESSURE_DEVICE)
			setActionTitle("血压计");
		else if(type == SmartDeviceBean.BLOOD_SUGAR_DEVICE)
			setActionTitle("血糖计");
		else if(type == SmartDeviceBean.BLOOD_OXYGEN_DEVICE)
			setActionTitle("血氧计");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
	}

	/**
	 * Clears the list, then either switches Bluetooth on and stops, or restarts discovery. In the
	 * first case, the search resumes when the receiver sees STATE_ON.
	 */
	public void startSearch() {

		if (!smartDevice.isEmpty()) {
			smartDevice.clear();
			dada.notifyDataSetChanged();
		}

		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		} else {
			// A running discovery is cancelled first so that startDiscovery begins a fresh scan.
			if (mBluetoothAdapter.isDiscovering())
				mBluetoothAdapter.cancelDiscovery();

			// The search fragment covers R.id.root until the first matching device arrives or
			// discovery finishes.
			changeFragment(R.id.root,mBlueboothSearchFragment);

			mBluetoothAdapter.startDiscovery();
		}
	}

	@Override
	public void initData() {
		listview.setAdapter(dada = new CommonAdapter<SmartDeviceBean>(this,
				smartDevice, R.layout.item_device) {

			@Override
			public void convert(ViewHolder helper, final SmartDeviceBean item) {
				// A row reads common name then device name in brackets, e.g. "X(Y)".
				helper.setText(R.id.name_txt,
						item.getType().getCommonName() + "("
								+ item.getDevice().getName() + ")");
				helper.setImageResource(R.id.photo_ima, item.getType()
						.getPhoto());

				helper.getView(R.id.remove_but).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Removes the row only from this list; a later ACTION_FOUND for
								// the same address can add it again.
								smartDevice.remove(item);
								dada.notifyDataSetChanged();
							}
						});

				helper.getView(R.id.add_but).setOnClickListener(
						new View.OnClickListener() {

							@SuppressLint("NewApi")
							@Override
							public void onClick(View v) {

								// Pairing starts only from BOND_NONE, so tapping a device that is
								// bonding or bonded does nothing; the result arrives as
								// ACTION_BOND_STATE_CHANGED, which closes the dialog.
								BluetoothDevice btDev = mBluetoothAdapter
										.getRemoteDevice(item.getDevice()
												.getAddress());

								Boolean returnValue = false;
								try {
									if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
										returnValue = btDev.createBond();
										
										showLoadingDialog("正在配对......");
									} 
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
			}
		});
		startSearch();
		super.initData();
	}

	/**
	 * 注册广播
	 */
	@Override
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 注销广播
	 */
	@Override
	public void unRegisterBroadcast() {
		unregisterReceiver(mReceiver);
		if (mBluetoothAdapter.isDiscovering())
			mBluetoothAdapter.cancelDiscovery();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@SuppressLint("ShowToast")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 从Intent中获取设备对象
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Already-bonded devices and devices with no name are skipped.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					
						String deviceName = device.getName();
						if (deviceName != null){
							
							SmartDeviceBean sdb = SmartDeviceBean
									.CreateSmartDevice(device);
							
							// CreateSmartDevice can return null, and only devices of the screen's
							// kind pass.
							if(sdb != null && sdb.getType().getClassify() == type){
								// A duplicate address returns from onReceive altogether.
								for (SmartDeviceBean msdb : smartDevice) {
									if (msdb.getDevice().getAddress().equals(sdb
											.getDevice().getAddress()))
											return;
								}
								
								smartDevice.add(sdb);
								hideChangedFragment();
								dada.notifyDataSetChanged();
							}
						}
				}
				
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				dada.notifyDataSetChanged();
				hideChangedFragment();
				
				// With no results, cutLayout shows a retry button whose click reaches
				// onInformButClick and restarts the search.
				if(smartDevice.isEmpty()){
					mInformFragment.setRootBG(R.color.white);
					cutLayout("没有搜到蓝牙设备", "重新搜索",R.drawable.not_find_bluetooth, true, R.drawable.health_search);
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				SmartDeviceBean sdb =SmartDeviceBean.CreateSmartDevice(device);
				// Bond changes for devices of other kinds are ignored.
				if(sdb != null && sdb.getType().getClassify() == type)
					switch (device.getBondState()) {
					// Pairing ended unbonded: the dialog closes, a failure toast shows, and the
					// search restarts only when no devices remain listed.
					case BluetoothDevice.BOND_NONE:
						dismissLoadingDialog();
						if (smartDevice.isEmpty())
							startSearch();
						showShortToast("配对失败");
						break;
					case BluetoothDevice.BOND_BONDED:
						dismissLoadingDialog();
						
						Intent it = new Intent(context, DeviceList.class);
						it.putExtra("type", type);
						it.putExtra("address", device.getAddress());
						startActivity(it);
						finish();
						dismissLoadingDialog();
						break;
					// A device entering bonding is added if missing, so it is listed even without
					// a discovery hit.
					case BluetoothDevice.BOND_BONDING:
						
						for (SmartDeviceBean msdb : smartDevice) {
							if (msdb.getDevice().getAddress().equals(sdb
									.getDevice().getAddress()))
									return;
						}
						
						smartDevice.add(sdb);
						hideChangedFragment();
						dada.notifyDataSetChanged();
						break;
					}
				}else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					// Reached after enable() in startSearch; only STATE_ON restarts the search,
					// and other states are just printed.
					if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
						startSearch();
					}
					System.out.println(mBluetoothAdapter.getState());
				}
		}
	};

	@Override
	public boolean onInformButClick(View v) {
		startSearch();
		return true;
	}

}
