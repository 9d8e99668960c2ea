/*
 * Handles one device model on top of DataHandler: connect sends a time command before the base
 * class notifies the listener. The first byte of the pack manager's result selects the reply: a
 * data-info request, printing a value, or one data request per announced packet.
 */
package com.brivalio.ydj.smarthardware;

import com.contec.jar.pm10.DeviceCommand;
import com.contec.jar.pm10.DevicePackManager;

import java.io.OutputStream;

/** 肺功能 */
public class PM10 extends DataHandler {

	private static final String TAG = PM10.class.getSimpleName();
	DevicePackManager mPackManager = new DevicePackManager();

	@Override
	public synchronized void write(int messageType, byte[] buf, int count, OutputStream pOutputStream) throws Exception {
		switch (messageType) {
		case 1:/** 状态改变* */
			switch (count) {
			case 3:/** 连接成功* **/
				pOutputStream.write(DeviceCommand.SET_TIME());
				break;

			default:
				break;
			}
			super.write(messageType, buf, count, pOutputStream);
			break;
		case 2:/** 读取数据* **/
			byte[] tbuf = mPackManager.arrangeMessage(buf, count);
			switch (tbuf[0]) {
			case -14:
				pOutputStream.write(DeviceCommand.GET_DATA_INFO(0, 0));
				break;
			case -31:/** 脉冲值 **/
				int Plus=mPackManager.mDeviceData.Plus;
				System.out.println(Plus);
				break;
			case -32:/** 流速 流量 包数量**/
				int mCount=mPackManager.mCount;
				// Requests packets 1 to mCount; for example, mCount 3 sends GET_DATA_INFO(2,1),
				// (2,2) and (2,3), and an mCount of 0 or less sends nothing.
				for (int i = 0; i < mCount; i++) {
					pOutputStream.write(DeviceCommand.GET_DATA_INFO(2,i+1));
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
}
