// Stand-in for the Baidu map SDK's PoiSearch: searchInCity answers from the POI data file
// (see PoiData): the POIs of the city whose name holds the keyword, paged, delivered to the
// listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (option == null || option.keyword == null || option.keyword.trim().isEmpty()) {
			return false;
		}
		String key = option.keyword.trim().toLowerCase(Locale.ROOT);
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiData.Entry e : PoiData.all()) {
			if (PoiData.sameCity(option.city, e.city) && e.name.toLowerCase(Locale.ROOT).contains(key)) {
				found.add(e.toPoiInfo());
			}
		}
		int capacity = Math.max(1, option.pageCapacity);
		int from = Math.min(found.size(), Math.max(0, option.pageNum) * capacity);
		int to = Math.min(found.size(), from + capacity);
		final PoiResult result = new PoiResult();
		result.pois = new ArrayList<PoiInfo>(found.subList(from, to));
		result.error = result.pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
