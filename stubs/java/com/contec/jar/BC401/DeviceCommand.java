// Stand-in for the BC401 (urine analyser) DeviceCommand: the frames the app sends to the meter,
// in the stand-in framing of com.contec.jar.PackFrame.
package com.contec.jar.BC401;

import com.contec.jar.PackFrame;

public class DeviceCommand {

	public static final int CMD_SYNC_TIME = 0x11;
	public static final int CMD_REQUEST_ALL = 0x12;

	/** Sets the meter's clock: yy MM dd HH mm ss of now. */
	public static byte[] Synchronous_Time() {
		return PackFrame.pack(CMD_SYNC_TIME, PackFrame.now());
	}

	/** Asks for every stored result. */
	public static byte[] Request_AllData() {
		return PackFrame.pack(CMD_REQUEST_ALL);
	}
}
