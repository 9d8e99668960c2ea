// Stand-in for the BC401 (urine analyser) BC401_Struct: one test result. The items are the
// levels the strip shows (0 = negative).
package com.contec.jar.BC401;

public class BC401_Struct {

	public int ID;
	public int Year, Month, Day, Hour, Min;
	public byte URO, BLD, BIL, KET, GLU, PRO, PH, NIT, LEU, SG, VC;
}
