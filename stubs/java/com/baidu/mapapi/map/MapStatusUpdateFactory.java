// Stand-in for the Baidu map SDK's MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.target = latLng;
		return u;
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.target = latLng;
		u.zoom = zoom;
		return u;
	}

	/** Centres on the bounds at the largest zoom that fits them in width x height pixels. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.bounds = bounds;
		u.width = width;
		u.height = height;
		return u;
	}
}
