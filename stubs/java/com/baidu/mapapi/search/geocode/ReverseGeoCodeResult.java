// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the city and district at a point (from
// the nearest POI of the data file) and the POIs around it, nearest first.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String district;
		public String city;
	}

	AddressComponent addressDetail = new AddressComponent();
	List<PoiInfo> poiList;

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/** POIs sorted by distance (a new, changeable list). */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
