// Stand-in for the contec08a (blood pressure meter) DeviceCommand: the frames the app sends to
// the meter, in the stand-in framing of com.contec.jar.PackFrame.
package com.contec.jar.contec08a;

import com.contec.jar.PackFrame;

public class DeviceCommand {

	public static final int CMD_HANDSHAKE = 0x01;
	public static final int CMD_CORRECT_TIME = 0x02;
	public static final int CMD_TIME_NOTICE = 0x03;
	public static final int CMD_REQUEST_BLOOD_PRESSURE = 0x04;
	public static final int CMD_DELETE_BP = 0x05;

	/** Tells the meter the app will now check its clock. */
	public static final byte[] correct_time_notice = PackFrame.pack(CMD_TIME_NOTICE);

	public static byte[] REQUEST_HANDSHAKE() {
		return PackFrame.pack(CMD_HANDSHAKE);
	}

	/** Sets the meter's clock: yy MM dd HH mm ss of now. */
	public static byte[] Correct_Time() {
		return PackFrame.pack(CMD_CORRECT_TIME, PackFrame.now());
	}

	/** Asks for the stored readings. */
	public static byte[] REQUEST_BLOOD_PRESSURE() {
		return PackFrame.pack(CMD_REQUEST_BLOOD_PRESSURE);
	}

	/** Deletes the readings sent. */
	public static byte[] DELETE_BP() {
		return PackFrame.pack(CMD_DELETE_BP);
	}
}
