// Stand-in for the contec08a (blood pressure meter) DevicePackManager: cuts the frames the meter
// sends (com.contec.jar.PackFrame) and returns the code of the last complete one:
// 48 the meter's clock is wrong, 64 the meter asks for a handshake, 69 one reading (11 bytes, see
// DeviceData; kept only while the step given is 1 or 7, after the readings were asked for),
// 70 end of the readings, 72 the meter asks what to do next (payload byte 0: the user flag,
// stored in Flag_User; a new transfer starts); 0 when no frame is complete, -1 for a bad checksum.
package com.contec.jar.contec08a;

import com.contec.jar.PackFrame;

public class DevicePackManager {

	public static final int PACK_TIME_WRONG = 48;
	public static final int PACK_HANDSHAKE = 64;
	public static final int PACK_READING = 69;
	public static final int PACK_END = 70;
	public static final int PACK_INQUIRY = 72;

	/** User flag of the last inquiry (17: the meter keeps readings of a second user). */
	public static int Flag_User;

	public DeviceData mDeviceData = new DeviceData();

	private final PackFrame.Reader reader = new PackFrame.Reader();

	public int arrangeMessage(byte[] buf, int count, int type) {
		reader.add(buf, count);
		int result = 0;
		PackFrame.Frame f;
		while ((f = reader.next()) != null) {
			if (!f.valid) {
				result = -1;
				continue;
			}
			switch (f.code) {
			case PACK_INQUIRY:
				if (f.payload.length > 0) {
					Flag_User = f.payload[0] & 0xFF;
				}
				mDeviceData.mData_blood.clear();
				break;
			case PACK_READING:
				if ((type == 1 || type == 7) && f.payload.length >= 11) {
					mDeviceData.mData_blood.add(f.payload);
				}
				break;
			default:
				break;
			}
			result = f.code;
		}
		return result;
	}
}
