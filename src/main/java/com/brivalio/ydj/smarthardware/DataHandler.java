/*
 * Turns connection status messages into listener callbacks. Device subclasses override write to
 * send their own commands and pass status messages up here, where the listener and device bean are
 * held.
 */
package com.brivalio.ydj.smarthardware;

import com.brivalio.brivalio2c.bean.SmartDeviceBean;

import java.io.OutputStream;

public class DataHandler {
	HardwareDataListener mHardwareDataListener;
	SmartDeviceBean sdb;
	
	//写入数据
	public synchronized void write(int messageType,byte[] buf,int count,OutputStream pOutputStream) throws Exception{
		// Only messageType 1 is handled, with count as the status: 3 means connected, 0 or 1 means
		// failure or disconnect, and other values do nothing. If no listener is set, nothing is
		// reported.
		switch(messageType){
		case 1:/** 状态改变* */
			switch(count){
			case 3:/** 连接成功* */
				if(mHardwareDataListener!=null){
					mHardwareDataListener.onConnected(this);
				}
				break;

			case 0:
			case 1:/** 连接失败或已断开* */
				if (mHardwareDataListener != null) {
					mHardwareDataListener.onConnectFail(this);
				}
				break;
			
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	public HardwareDataListener getmHardwareDataListener() {
		return mHardwareDataListener;
	}

	public void setmHardwareDataListener(
			HardwareDataListener mHardwareDataListener) {
		this.mHardwareDataListener = mHardwareDataListener;
	}

	public SmartDeviceBean getSdb() {
		return sdb;
	}

	public void setSdb(SmartDeviceBean sdb) {
		this.sdb = sdb;
	}
	
}
