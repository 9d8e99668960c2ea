// Stand-in for the CMS50EW (pulse oximeter) DeviceCommand: the frames the app sends to the meter,
// in the stand-in framing of com.contec.jar.PackFrame. SET_DATE and SET_TIME come without their
// checksum: DevicePackManager.doPack fills it in before they are sent.
package com.contec.jar.cms50ew;

import com.contec.jar.PackFrame;

public class DeviceCommand {

	public static final int CMD_SET_DATE = 0x21;
	public static final int CMD_SET_TIME = 0x22;
	public static final int CMD_REQUEST_DATA = 0x23;

	/** yy MM dd of now, checksum not filled in. */
	public static byte[] SET_DATE() {
		byte[] now = PackFrame.now();
		return unpacked(CMD_SET_DATE, now[0], now[1], now[2]);
	}

	/** HH mm ss of now, checksum not filled in. */
	public static byte[] SET_TIME() {
		byte[] now = PackFrame.now();
		return unpacked(CMD_SET_TIME, now[3], now[4], now[5]);
	}

	/** Asks for the stored readings of a user; all = also those sent before. */
	public static byte[] REQUEST_DATA(int user, boolean all) {
		return PackFrame.pack(CMD_REQUEST_DATA, (byte) user, (byte) (all ? 1 : 0));
	}

	private static byte[] unpacked(int code, byte... payload) {
		byte[] f = PackFrame.pack(code, payload);
		f[f.length - 1] = 0;
		return f;
	}
}
