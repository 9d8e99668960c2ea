// Stand-in for the CMS50EW (pulse oximeter) DeviceData: the readings of one transfer.
package com.contec.jar.cms50ew;

import java.util.ArrayList;

public class DeviceData {

	/** One reading a entry, 8 bytes: yy (after 2000), MM, dd, HH, mm, ss, SpO2 (%), pulse rate. */
	public ArrayList<byte[]> valueList = new ArrayList<byte[]>();
}
