/*
 * Wraps a discovered Bluetooth device together with the measuring-device model recognised from its
 * advertised name, and lazily picks a data handler for it. CreateSmartDevice looks the name up in
 * the DeviceType table and returns null for unknown names, so every bean it builds starts with a
 * real model. getDataHandler later chooses a handler class by its own name substrings and links
 * the handler back to this bean. DeviceType holds, per model, its model number, Bluetooth name
 * fragment, display name, category code and image resource.
 */
package com.brivalio.brivalio2c.bean;

import android.bluetooth.BluetoothDevice;

import com.brivalio.brivalio2c.R;
import com.brivalio.ydj.smarthardware.BC401;
import com.brivalio.ydj.smarthardware.CMS50EW;
import com.brivalio.ydj.smarthardware.DataHandler;
import com.brivalio.ydj.smarthardware.NIBP03;
import com.brivalio.ydj.smarthardware.PM10;

import java.io.Serializable;

public class SmartDeviceBean implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Category codes stored in DeviceType.classify; the urine analyser and ECG entries use
	 * OTHER_DEVICE because they fall outside the three measured categories.
	 */
	public static int BLOOD_PRESSURE_DEVICE = 1;	// 血压计
	public static int BLOOD_SUGAR_DEVICE = 2;		// 血糖仪
	public static int BLOOD_OXYGEN_DEVICE = 3;		// 血氧仪
	public static int OTHER_DEVICE = -1;			// 其它设备
	
	private DeviceType type;			// 蓝牙设备型号
	BluetoothDevice device;				// 蓝牙设备
	boolean isSuccess;					// 检测结果是否成功
	
	private DataHandler dh;				// 数据处理器
	int times;							// 检测次数
	
	/**
	 * Returns null rather than a bean when the name matches no table entry; a null device name
	 * also ends here, because the lookup maps null to NONE.
	 */
	public static SmartDeviceBean CreateSmartDevice(BluetoothDevice device){
		DeviceType type = SmartDeviceBean.DeviceType.getTypeByBluetoothName(device.getName());
		if(type != SmartDeviceBean.DeviceType.NONE){
			return new SmartDeviceBean(type, device);
		}else{
			return null;
		}
	}
	
	/**
	 * Private, so beans come only from CreateSmartDevice and never start with type NONE.
	 */
	private SmartDeviceBean(DeviceType type, BluetoothDevice device){
		this.type = type;
		this.device = device;
	}

	public DeviceType getType() {
		return type;
	}

	public void setType(DeviceType type) {
		this.type = type;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	/**
	 * Built on first call and cached; the substrings are broader than the enum's names, so "NIBP0"
	 * covers both NIBP03 and NIBP04 and "SpO20" covers SpO201 and SpO202. If nothing matches, dh
	 * stays null and the match is retried on the next call.
	 */
	public DataHandler getDataHandler(){
		if(dh == null){
			if(device.getName().contains("NIBP0")){
				dh = new NIBP03();
			}else if(device.getName().contains("SpO20")){
				dh = new CMS50EW();
			}else if(device.getName().contains("BC01")){
				dh = new BC401();
			}else if (device.getName().contains("PM10")) {
				dh = new PM10();
			}
			// Gives the handler a reference back to this bean, done only once a handler exists.
			if(dh != null){
				dh.setSdb(this);
			}
		}
		return dh;
	}
	
	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public enum DeviceType {
		NONE("NONE", "NONE", "未知设备", 0, 0),
		NIBP03("CONTEC08A", "NIBP03", "电子血压计", BLOOD_PRESSURE_DEVICE, R.drawable.pic_2),
		NIBP04("CONTEC08C-BT", "NIBP04", "电子血压计", BLOOD_PRESSURE_DEVICE, R.drawable.pic_2),
		SpO201("CMS50EW", "SpO201", "脉搏血氧仪", BLOOD_OXYGEN_DEVICE, R.drawable.pic_2),
		SpO202("CMS50F", "SpO202", "脉搏血氧仪", BLOOD_OXYGEN_DEVICE, R.drawable.pic_2),
		BC01("BC401", "BC01", "尿液分析仪", OTHER_DEVICE, R.drawable.pic_2),
		PM10("PM10", "PM10", "迷你心电计", OTHER_DEVICE, R.drawable.pic_2);
		
		// 设备型号
		private String modelNumber;
		
		// 设备蓝牙名称
		private String bluetoothName;
		
		// 设备通用名
		private String commonName;
		
		// 设备分类
		private int classify;
		
		// 设备图片资源
		private int photo;
		
		DeviceType(String modelNumber, String bluetoothName, String commonName, int classify, int photo){
			this.modelNumber = modelNumber;
			this.bluetoothName = bluetoothName;
			this.commonName = commonName;
			this.classify = classify;
			this.photo = photo;
		}

		public String getModelNumber() {
			return modelNumber;
		}

		public void setModelNumber(String modelNumber) {
			this.modelNumber = modelNumber;
		}

		public String getCommonName() {
			return commonName;
		}

		public void setCommonName(String commonName) {
			this.commonName = commonName;
		}

		public int getClassify() {
			return classify;
		}

		public void setClassify(int classify) {
			this.classify = classify;
		}

		public String getBluetoothName() {
			return bluetoothName;
		}

		public void setBluetoothName(String bluetoothName) {
			this.bluetoothName = bluetoothName;
		}

		public int getPhoto() {
			return photo;
		}

		public void setPhoto(int photo) {
			this.photo = photo;
		}
		
		/**
		 * Scans entries in declaration order and returns the first whose fragment occurs anywhere
		 * in the name, e.g. "NIBP04-A1" gives NIBP04 and "CMS-X" gives NONE. NONE is checked first
		 * with fragment "NONE", so a name containing "NONE" maps to NONE.
		 */
		public static DeviceType getTypeByBluetoothName(String bluetoothName){
			for(DeviceType device : DeviceType.values()){
				if(bluetoothName != null && bluetoothName.contains(device.getBluetoothName())){
					return device;
				}
			}
			return NONE;
		}
		
	}
	
}
