// Stand-in for the contec08a (blood pressure meter) DeviceData: the readings of one transfer.
package com.contec.jar.contec08a;

import java.util.ArrayList;

public class DeviceData {

	/**
	 * One reading a entry, 11 bytes: systolic (2 bytes, high first), diastolic, pulse, user,
	 * yy (after 2000), MM, dd, HH, mm, ss.
	 */
	public ArrayList<byte[]> mData_blood = new ArrayList<byte[]>();
}
