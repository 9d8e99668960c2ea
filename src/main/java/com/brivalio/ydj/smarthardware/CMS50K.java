/*
 * Handles one device model on top of DataHandler: a successful connect sends a time command before
 * the base class notifies the listener. Read bytes are only handed to the pack manager and its
 * result is ignored, so no data callback is raised here.
 */
package com.brivalio.ydj.smarthardware;

import com.contec.jar.cms50k.DeviceCommand;
import com.contec.jar.cms50k.DevicePackManager;

import java.io.OutputStream;

/** 血氧 */
public class CMS50K extends DataHandler {
	
	private static final String TAG = CMS50K.class.getSimpleName();

	DevicePackManager mPackManager = new DevicePackManager();
	/** 周期性返回 o2数据 **/
	public static final int e_pack_oxygen_back = 0x47;
	/** 按需返回 手动测血氧数据 **/
	public static final int e_pack_hand_back = 0x48;
	@Override
	public synchronized void write(int messageType, byte[] buf, int count, OutputStream pOutputStream) throws Exception {
		switch(messageType){
		case 1:/** 状态改变* */
			switch(count){
			case 3:/** 连接成功* **/
				pOutputStream.write(DeviceCommand.SET_TIME());
				break;
			
			default:
				break;
			}
			super.write(messageType, buf, count, pOutputStream);
			break;
	
		case 2:/** 读取数据* **/
			mPackManager.arrangeMessage(buf,count);
			break;
		
		default:
			break;	
		}
	}

}
