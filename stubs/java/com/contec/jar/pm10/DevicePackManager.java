// Stand-in for the PM10 (lung function meter) DevicePackManager: cuts the frames the meter sends
// (com.contec.jar.PackFrame) and returns the last complete one as code then payload; byte 0 is
// the code as a signed byte: 0xF2 (-14) the meter is ready, 0xE1 (-31) a pulse value (payload
// byte 0, kept in mDeviceData.Plus), 0xE0 (-32) the number of flow data packages (payload byte 0,
// kept in mCount). {0} when no frame is complete, {-1} for a bad checksum.
package com.contec.jar.pm10;

import com.contec.jar.PackFrame;

public class DevicePackManager {

	public static final int PACK_READY = 0xF2;
	public static final int PACK_PULSE = 0xE1;
	public static final int PACK_FLOW_COUNT = 0xE0;

	public DeviceData mDeviceData = new DeviceData();
	public int mCount;

	private final PackFrame.Reader reader = new PackFrame.Reader();

	public byte[] arrangeMessage(byte[] buf, int count) {
		reader.add(buf, count);
		byte[] result = { 0 };
		PackFrame.Frame f;
		while ((f = reader.next()) != null) {
			if (!f.valid) {
				result = new byte[] { -1 };
				continue;
			}
			if (f.code == PACK_PULSE && f.payload.length > 0) {
				mDeviceData.Plus = f.payload[0] & 0xFF;
			} else if (f.code == PACK_FLOW_COUNT && f.payload.length > 0) {
				mCount = f.payload[0] & 0xFF;
			}
			result = new byte[f.payload.length + 1];
			result[0] = (byte) f.code;
			System.arraycopy(f.payload, 0, result, 1, f.payload.length);
		}
		return result;
	}
}
