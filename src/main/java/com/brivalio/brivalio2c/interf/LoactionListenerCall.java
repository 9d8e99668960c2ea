/*
 * Callback pair: one method takes a BDLocation fix, the other a list of PoiInfo results with a
 * city code and adcode.
 */
package com.brivalio.brivalio2c.interf;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public interface LoactionListenerCall {
	public void loactionListenerCall(BDLocation location);

	public void poiListenerCall(List<PoiInfo> pois, String citycode, String adcode);
}
