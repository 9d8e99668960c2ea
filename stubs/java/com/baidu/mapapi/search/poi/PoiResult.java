// Stand-in for the Baidu map SDK's PoiResult: one page of POIs found by a PoiSearch.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	List<PoiInfo> pois;

	/** The POIs of this page (a new, changeable list), empty when nothing matched. */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
