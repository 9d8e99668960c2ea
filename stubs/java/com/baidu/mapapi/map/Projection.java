// Stand-in for the Baidu map SDK's Projection: converts between points of the map view (pixels)
// and LatLng by a linear mapping around the map centre: 360 / (256 * 2^zoom) degrees of longitude
// a pixel, latitude scaled by the cosine of the centre latitude.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final LatLng center;
	private final double degPerPixel;
	private final double cos;
	private final int cx, cy;

	Projection(MapStatus status, int width, int height) {
		this.center = status.target;
		this.degPerPixel = 360.0 / (256.0 * Math.pow(2, status.zoom));
		this.cos = Math.max(0.01, Math.cos(Math.toRadians(center.latitude)));
		this.cx = width / 2;
		this.cy = height / 2;
	}

	public LatLng fromScreenLocation(Point p) {
		double lng = center.longitude + (p.x - cx) * degPerPixel;
		double lat = center.latitude - (p.y - cy) * degPerPixel * cos;
		return new LatLng(lat, lng);
	}

	public Point toScreenLocation(LatLng ll) {
		int x = (int) Math.round(cx + (ll.longitude - center.longitude) / degPerPixel);
		int y = (int) Math.round(cy - (ll.latitude - center.latitude) / (degPerPixel * cos));
		return new Point(x, y);
	}

	/** Pixels covering the given metres at the equator. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters / (degPerPixel * 111320.0));
	}
}
