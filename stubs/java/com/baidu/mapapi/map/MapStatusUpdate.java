// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map status, applied by
// BaiduMap.setMapStatus (a null part keeps the current value).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	LatLng target;
	Float zoom;
	LatLngBounds bounds;
	int width, height;

	MapStatusUpdate() {
	}
}
