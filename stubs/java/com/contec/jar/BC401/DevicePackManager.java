// Stand-in for the BC401 (urine analyser) DevicePackManager: cuts the frames the meter sends
// (com.contec.jar.PackFrame) and returns the code of the last complete one: 2 the meter has
// results (payload byte 0: how many; a new transfer starts), 3 one result (17 bytes: ID, yy, MM,
// dd, HH, mm, then URO BLD BIL KET GLU PRO PH NIT LEU SG VC), 5 end of the results; 8 when a
// checksum was wrong; 0 when no frame is complete.
package com.contec.jar.BC401;

import com.contec.jar.PackFrame;

public class DevicePackManager {

	public static final byte PACK_HAS_DATA = 2;
	public static final byte PACK_RESULT = 3;
	public static final byte PACK_END = 5;
	public static final byte PACK_BAD_CHECKSUM = 8;

	public BC401_Data mBc401_Data = new BC401_Data();

	private final PackFrame.Reader reader = new PackFrame.Reader();
	private int announced;

	public byte arrangeMessage(byte[] buf, int count) {
		reader.add(buf, count);
		byte result = 0;
		PackFrame.Frame f;
		while ((f = reader.next()) != null) {
			if (!f.valid) {
				result = PACK_BAD_CHECKSUM;
				continue;
			}
			switch (f.code) {
			case PACK_HAS_DATA:
				announced = f.payload.length > 0 ? f.payload[0] & 0xFF : 0;
				mBc401_Data = new BC401_Data();
				mBc401_Data.Percent = announced == 0 ? 100 : 0;
				break;
			case PACK_RESULT:
				if (f.payload.length >= 17) {
					mBc401_Data.Structs.add(toStruct(f.payload));
					mBc401_Data.Percent = announced == 0 ? 100
							: Math.min(100, mBc401_Data.Structs.size() * 100 / announced);
				}
				break;
			default:
				break;
			}
			if (result != PACK_BAD_CHECKSUM) {
				result = (byte) f.code;
			}
		}
		return result;
	}

	private static BC401_Struct toStruct(byte[] p) {
		BC401_Struct s = new BC401_Struct();
		s.ID = p[0] & 0xFF;
		s.Year = 2000 + (p[1] & 0xFF);
		s.Month = p[2];
		s.Day = p[3];
		s.Hour = p[4];
		s.Min = p[5];
		s.URO = p[6];
		s.BLD = p[7];
		s.BIL = p[8];
		s.KET = p[9];
		s.GLU = p[10];
		s.PRO = p[11];
		s.PH = p[12];
		s.NIT = p[13];
		s.LEU = p[14];
		s.SG = p[15];
		s.VC = p[16];
		return s;
	}
}
