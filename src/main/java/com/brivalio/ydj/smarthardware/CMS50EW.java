/*
 * Handles one device model on top of DataHandler. On connect it sends a packed date command, then
 * lets the base class notify the listener. Read bytes go to the pack manager, and its returned
 * code selects the reply: a data request or a packed time command. At the end of data, each stored
 * record becomes a BloodOBean in the shared static list before the listener hears of success.
 */
package com.brivalio.ydj.smarthardware;

import com.contec.jar.cms50ew.DeviceCommand;
import com.contec.jar.cms50ew.DevicePackManager;
import com.brivalio.brivalio2c.bean.BloodOBean;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** 血氧 */
public class CMS50EW extends DataHandler {

	private static final String TAG = "com.testBlueTooth.Mtbuf";
	
	public static Vector<Integer> m_buf = null;

	/**
	 * This list is static, so records from every instance and every transfer collect here; nothing
	 * in this class clears it.
	 */
	public static List<BloodOBean> list = new ArrayList<BloodOBean>();

	DevicePackManager mPackManager = new DevicePackManager();
	private int mType = 0;

	@Override
	public synchronized void write(int messageType,byte[] buf, int count, OutputStream pOutputStream) throws Exception {
		
		switch (messageType) {
		case 1:/** 状态改变* */
			switch(count){
			case 3:/** 连接成功* */
				byte[] _comd_date = DeviceCommand.SET_DATE();
		 		DevicePackManager.doPack(_comd_date);
		 		pOutputStream.write(_comd_date);
				break;
			
			default:
				break;
			}
			super.write(messageType, buf, count, pOutputStream);
			break;

		case 2:/** 读取数据* **/
			byte tbuf=mPackManager.arrangeMessage(buf, count);
			switch (tbuf) {
			case -79:// 请求数据包

				byte[] userData = DeviceCommand.REQUEST_DATA(0, false);
				pOutputStream.write(userData);
				break;
			case -78:// 主机要求对时

				byte[] _time =DeviceCommand.SET_TIME();
	 			DevicePackManager.doPack(_time);
	 			
	 		    pOutputStream.write(_time);//对时命令
				break;
			case 24:/** 数据包结束 **/

				ArrayList<byte[]> valueList = mPackManager.mDeviceData.valueList;
				for (int i = 0; i < valueList.size(); i++) {
					byte[] ab = valueList.get(i);
					// Bytes 6 and 7 become the first two bean values, and bytes 0 to 5 are joined
					// with dashes; for example {24,3,5,9,30,0,...} gives "24-3-5-9-30-0".
					list.add(new BloodOBean(ab[6], ab[7], ab[0] + "-" + ab[1]+ "-" + ab[2]+ "-" + ab[3] + "-" + ab[4]+ "-" + ab[5]));
				}
				if (mHardwareDataListener != null) {
					mHardwareDataListener.onGetDataSuccess(this);
				}
				break;
			case 35:/** 数据错误 **/
				if (mHardwareDataListener != null) {
					mHardwareDataListener.onGetDataFail(this);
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
