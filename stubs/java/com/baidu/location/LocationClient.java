// Stand-in for the Baidu location SDK's LocationClient (the device's position is a setting):
// reports the location given by the system property stub.location = "lat,lng,city,address"
// (default: the location= line of the POI data file; "none" gives a failed fix). District and
// building name come from the nearest POI of the data file. Fixes reach the listeners on the
// main thread: one after start and after each requestLocation, then every scan span while
// started when the span is 1000 ms or more.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiData;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** A POI nearer than this names the building at the location. */
	private static final double BUILDING_RADIUS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(repeat);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(repeat);
	}

	/** 0 when a fix was asked for, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					deliver();
				}
			}
		});
		return 0;
	}

	private void deliver() {
		BDLocation location = currentLocation();
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}

	private BDLocation currentLocation() {
		BDLocation loc = new BDLocation();
		String setting = System.getProperty("stub.location");
		if (setting == null || setting.trim().isEmpty()) {
			setting = PoiData.defaultLocation();
		}
		String[] p = setting == null ? new String[0] : setting.split(",", 4);
		if (p.length < 2 || "none".equalsIgnoreCase(setting.trim())) {
			return loc;
		}
		double lat, lng;
		try {
			lat = Double.parseDouble(p[0].trim());
			lng = Double.parseDouble(p[1].trim());
		} catch (NumberFormatException e) {
			return loc;
		}
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setRadius(option.openGps ? 10f : 40f);
		if (option.isNeedAddress) {
			loc.setCity(p.length > 2 ? p[2].trim() : null);
			loc.setAddrStr(p.length > 3 ? p[3].trim() : null);
			List<PoiData.Entry> near = PoiData.byDistance(new LatLng(lat, lng));
			if (!near.isEmpty()) {
				PoiData.Entry e = near.get(0);
				if (loc.getCity() == null) {
					loc.setCity(e.city);
				}
				if (PoiData.sameCity(loc.getCity(), e.city)) {
					loc.setDistrict(e.district);
				}
				if (PoiData.distance(new LatLng(lat, lng), e.location) <= BUILDING_RADIUS) {
					loc.setBuildingName(e.name);
				}
			}
		}
		return loc;
	}
}
