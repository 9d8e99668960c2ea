// Stand-in for the CMS50K (pulse oximeter) DeviceCommand: the frames the app sends to the meter,
// in the stand-in framing of com.contec.jar.PackFrame.
package com.contec.jar.cms50k;

import com.contec.jar.PackFrame;

public class DeviceCommand {

	public static final int CMD_SET_TIME = 0x31;

	/** Sets the meter's clock: yy MM dd HH mm ss of now. */
	public static byte[] SET_TIME() {
		return PackFrame.pack(CMD_SET_TIME, PackFrame.now());
	}
}
