/*
 * Runs a request and response exchange with a device on top of DataHandler. Connect sends a
 * handshake, and each read goes to the pack manager together with mType. The state it returns
 * selects the reply, and on state 72, mType steps through a time notice, a data request and then a
 * delete. At the end of data, records are decoded into the static list, the listener hears of
 * success, and a new handshake is sent.
 */
package com.brivalio.ydj.smarthardware;

import android.util.Log;

import com.contec.jar.contec08a.DeviceCommand;
import com.contec.jar.contec08a.DevicePackManager;
import com.brivalio.brivalio2c.bean.BloodPressureBean;
import com.brivalio.brivalio2c.util.DateUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** 血压 */
public class NIBP03 extends DataHandler {

	private static final String TAG = "com.testBlueTooth.Mtbuf";
	
	public static Vector<Integer> m_buf = null;

	public static List<BloodPressureBean> list = new ArrayList<BloodPressureBean>();

	DevicePackManager mPackManager = new DevicePackManager();//血压
	/**
	 * Tracks the state-72 step and is also passed to arrangeMessage: 0 at start, 3 after the time
	 * notice, 1 or 7 after the data request, 5 after delete; 5 and 7 have no further step.
	 */
	private int mType = 0;

	@Override
	public synchronized void write(int messageType,byte[] buf, int count, OutputStream pOutputStream) throws Exception {
		
		switch (messageType){
		case 1:/** 状态改变* */
			switch(count){
			case 3:/** 连接成功* */
				pOutputStream.write(DeviceCommand.REQUEST_HANDSHAKE());	//写入握手包
				break;

			default:
				break;
			}
			super.write(messageType, buf, count, pOutputStream);
			break;

		case 2:/** 读取数据* **/
			int state=mPackManager.arrangeMessage(buf, count, mType);
			int x=DevicePackManager.Flag_User;
			switch (state) {
			case 48:// 校正时间
				pOutputStream.write(DeviceCommand.Correct_Time());
				break;
			case 64:// 新设备握手包
				pOutputStream.write(DeviceCommand.REQUEST_HANDSHAKE());
				break;
			case 70:/** 数据包结束 **/
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				ArrayList<byte[]> _dataList = mPackManager.mDeviceData.mData_blood;
				int _size=_dataList.size();
				// Cleared here, so the static list holds only the latest transfer's records.
				list.clear();
				for (int i = 0; i < _size; i++) {
					byte[] _byte = _dataList.get(i);
					int hiPre=(_byte[0] << 8 | _byte[1])&0xFF;
					int lowPre=_byte[2]&0xFF;
					Log.i("AAA", "hiPre="+hiPre);
					Log.i("AAA", "lowPre="+lowPre);
					StringBuffer sb=new StringBuffer();
					sb.append("20")
					.append(_byte[5]).append("-")
					.append(_byte[6]).append("-")
					.append(_byte[7]).append("-")
					.append(_byte[8]).append("-")
					.append(_byte[9]).append("-")
					.append(_byte[10]).append("-");
					// Byte 5 is added to 2000 to give the year (24 gives 2024); bytes 6 to 10 are
					// passed on unchanged as the other calendar fields.
					list.add(new BloodPressureBean(hiPre,lowPre,DateUtils.CalendarByTimes(2000+_byte[5],_byte[6],_byte[7],_byte[8],_byte[9],_byte[10])));
				}
				mHardwareDataListener.onGetDataSuccess(this);
				pOutputStream.write(DeviceCommand.REQUEST_HANDSHAKE());
				break;
			case 72:/** 请求询问 ，有数据or没数据or时间不正确*/
				switch(mType){
				case 0:
					mType=3;
					pOutputStream.write(DeviceCommand.correct_time_notice);
					break;
				case 1:
					mType=5;
					pOutputStream.write(DeviceCommand.DELETE_BP());
					break;
				case 3:
					mType=1;
					// A Flag_User of 17 selects mType 7 instead of 1, which ends the state-72
					// sequence.
					if (x==17) {
						mType=7;
					}else{
						mType=1;
					}
					pOutputStream.write(DeviceCommand.REQUEST_BLOOD_PRESSURE());
					break;
				default:
					break;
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
