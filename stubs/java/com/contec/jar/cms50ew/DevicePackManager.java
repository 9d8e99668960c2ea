// Stand-in for the CMS50EW (pulse oximeter) DevicePackManager: cuts the frames the meter sends
// (com.contec.jar.PackFrame) and returns the code of the last complete one, as a signed byte:
// 0xB1 (-79) the meter is ready to send (a new transfer starts), 0xB2 (-78) the meter asks for
// the time, 0x17 (23) one reading (8 bytes, see DeviceData), 0x18 (24) end of the readings;
// 35 when a checksum was wrong; 0 when no frame is complete.
package com.contec.jar.cms50ew;

import com.contec.jar.PackFrame;

public class DevicePackManager {

	public static final int PACK_READY = 0xB1;
	public static final int PACK_ASK_TIME = 0xB2;
	public static final int PACK_READING = 0x17;
	public static final int PACK_END = 0x18;
	public static final byte PACK_BAD_CHECKSUM = 35;

	public DeviceData mDeviceData = new DeviceData();

	private final PackFrame.Reader reader = new PackFrame.Reader();

	/** Fills in the checksum of a command frame (in place) and returns it. */
	public static byte[] doPack(byte[] command) {
		PackFrame.fillChecksum(command);
		return command;
	}

	public byte arrangeMessage(byte[] buf, int count) {
		reader.add(buf, count);
		byte result = 0;
		PackFrame.Frame f;
		while ((f = reader.next()) != null) {
			if (!f.valid) {
				result = PACK_BAD_CHECKSUM;
				continue;
			}
			if (f.code == PACK_READY) {
				mDeviceData.valueList.clear();
			} else if (f.code == PACK_READING && f.payload.length >= 8) {
				mDeviceData.valueList.add(f.payload);
			}
			if (result != PACK_BAD_CHECKSUM) {
				result = (byte) f.code;
			}
		}
		return result;
	}
}
