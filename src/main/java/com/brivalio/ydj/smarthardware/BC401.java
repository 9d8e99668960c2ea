/*
 * Handles one device model on top of DataHandler. On a connect status it sends a time-sync
 * command, then lets the base class notify the listener. Incoming bytes go to the pack manager,
 * and the code it returns selects the next step: request all data, or report success or failure to
 * the listener.
 */
package com.brivalio.ydj.smarthardware;

import com.contec.jar.BC401.BC401_Data;
import com.contec.jar.BC401.BC401_Struct;
import com.contec.jar.BC401.DeviceCommand;
import com.contec.jar.BC401.DevicePackManager;

import java.io.OutputStream;
import java.util.ArrayList;

public class BC401 extends DataHandler {
	
	private static final String TAG = BC401.class.getSimpleName();

	public BC401() {
	}
	
	/**
	 * One manager serves every read on this handler, and the data checked at code 5 is taken from
	 * it.
	 */
	DevicePackManager mPackManager = new DevicePackManager();
	
	@Override
	public synchronized void write(int messageType, byte[] buf, int count, OutputStream pOutputStream) throws Exception {
		switch(messageType){
		case 1:/** 状态改变* */
			switch(count){
			case 3:/** 连接成功* */
				pOutputStream.write(DeviceCommand.Synchronous_Time());
				break;

			default:
				break;
			}
			super.write(messageType, buf, count, pOutputStream);
			break;
			
		case 2:/** 读取数据* **/
			byte tbuf=mPackManager.arrangeMessage(buf,count);
			switch (tbuf){
			case 2:// 数据请求包
				pOutputStream.write(DeviceCommand.Request_AllData());
				break;
			case 5:/** 包结束 **/
				BC401_Data mBc401_Data = mPackManager.mBc401_Data;
				if (mBc401_Data.Percent==100) {
					ArrayList<BC401_Struct> mStructs = mBc401_Data.Structs;
					for (BC401_Struct bc401_Struct : mStructs) {
						byte mSG = bc401_Struct.SG;
					}
				}
				mHardwareDataListener.onGetDataSuccess(this);
				break;
			case 8:// 返回的校验位错误-回调显示接收数据失败
				mHardwareDataListener.onGetDataFail(this);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}//end switch
	}//end write
	
}
