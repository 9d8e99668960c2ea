// Stand-in for the PM10 (lung function meter) DeviceCommand: the frames the app sends to the
// meter, in the stand-in framing of com.contec.jar.PackFrame.
package com.contec.jar.pm10;

import com.contec.jar.PackFrame;

public class DeviceCommand {

	public static final int CMD_SET_TIME = 0x41;
	public static final int CMD_GET_DATA_INFO = 0x42;

	/** Sets the meter's clock: yy MM dd HH mm ss of now. */
	public static byte[] SET_TIME() {
		return PackFrame.pack(CMD_SET_TIME, PackFrame.now());
	}

	/** Asks for data: type 0 the summary, 2 a package of flow data (index from 1). */
	public static byte[] GET_DATA_INFO(int type, int index) {
		return PackFrame.pack(CMD_GET_DATA_INFO, (byte) type, (byte) index);
	}
}
