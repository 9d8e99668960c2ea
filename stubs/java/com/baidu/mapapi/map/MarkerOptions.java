// Stand-in for the Baidu map SDK's MarkerOptions: position, icon, title and visibility of a
// marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	LatLng position;
	BitmapDescriptor icon;
	String title;
	boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * A null icon is stored here unchecked, unlike the Baidu SDK, which throws
	 * IllegalArgumentException.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	@Override
	Overlay createOverlay(BaiduMap map) {
		if (position == null) {
			throw new IllegalArgumentException("when you add marker, you must set the position");
		}
		Marker m = new Marker();
		m.position = position;
		m.icon = icon;
		m.title = title;
		m.visible = visible;
		return m;
	}
}
