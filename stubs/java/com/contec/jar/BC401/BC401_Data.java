// Stand-in for the BC401 (urine analyser) BC401_Data: the results of one transfer and how much
// of it has arrived.
package com.contec.jar.BC401;

import java.util.ArrayList;

public class BC401_Data {

	/** Results received, in percent of those announced. */
	public int Percent;
	public ArrayList<BC401_Struct> Structs = new ArrayList<BC401_Struct>();
}
