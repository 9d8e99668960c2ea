// Stand-in for the Baidu map SDK's GeoCoder: reverseGeoCode answers from the POI data file
// (see PoiData): city and district of the nearest POI, and the POIs nearest first,
// delivered to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

	/** At most this many POIs come back with a reverse geocode. */
	private static final int MAX_POIS = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		List<PoiData.Entry> near = PoiData.byDistance(option.location);
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		for (int i = 0; i < near.size() && i < MAX_POIS; i++) {
			pois.add(near.get(i).toPoiInfo());
		}
		result.poiList = pois;
		if (near.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			PoiData.Entry nearest = near.get(0);
			result.addressDetail.city = nearest.city;
			result.addressDetail.district = nearest.district;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
