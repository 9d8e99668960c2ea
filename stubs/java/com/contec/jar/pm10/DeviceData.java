// Stand-in for the PM10 (lung function meter) DeviceData.
package com.contec.jar.pm10;

public class DeviceData {

	/** The last pulse value sent. */
	public int Plus;
}
