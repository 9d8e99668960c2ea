// Stand-in for the CMS50K (pulse oximeter) DevicePackManager: cuts the frames the meter sends
// (com.contec.jar.PackFrame) and returns the code of the last complete one (0x47 periodic
// oxygen reading, 0x48 reading taken by hand); 0 when no frame is complete, -1 for a bad
// checksum.
package com.contec.jar.cms50k;

import com.contec.jar.PackFrame;

public class DevicePackManager {

	private final PackFrame.Reader reader = new PackFrame.Reader();

	public byte arrangeMessage(byte[] buf, int count) {
		reader.add(buf, count);
		byte result = 0;
		PackFrame.Frame f;
		while ((f = reader.next()) != null) {
			result = f.valid ? (byte) f.code : -1;
		}
		return result;
	}
}
