package com.brivalio.brivalio2c.baidumap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a group of overlays on a map: the subclass names them in getOverlayOptions(), addToMap()
 * puts them on the map, removeFromMap() takes them off again, and zoomToSpan() fits the map to
 * their markers.
 */
public abstract class OverlayManager {
	BaiduMap mBaiduMap;
	private final List<OverlayOptions> mOverlayOptionList = new ArrayList<OverlayOptions>();
	final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/**
	 * The overlays this manager puts on the map; may be null.
	 */
	public abstract List<OverlayOptions> getOverlayOptions();

	public abstract boolean onMarkerClick(Marker marker);

	public abstract boolean onPolylineClick(Polyline polyline);

	/**
	 * Replaces the overlays of this manager on the map by the current getOverlayOptions().
	 */
	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		removeFromMap();
		List<OverlayOptions> overlayOptions = getOverlayOptions();
		if (overlayOptions != null) {
			mOverlayOptionList.addAll(overlayOptions);
		}
		for (OverlayOptions option : mOverlayOptionList) {
			mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	/**
	 * Takes the overlays added by addToMap() off the map.
	 */
	public final void removeFromMap() {
		if (mBaiduMap == null) {
			return;
		}
		for (Overlay overlay : mOverlayList) {
			if (overlay != null) {
				overlay.remove();
			}
		}
		mOverlayOptionList.clear();
		mOverlayList.clear();
	}

	/**
	 * Moves and zooms the map so that all markers of this manager fit in an area of the given
	 * size in pixels. Does nothing while the manager has no marker on the map.
	 */
	public void zoomToSpan(int width, int height) {
		if (mBaiduMap == null) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean any = false;
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
				any = true;
			}
		}
		if (any) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), width, height));
		}
	}
}
