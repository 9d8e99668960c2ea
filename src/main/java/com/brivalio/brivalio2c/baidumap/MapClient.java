/*
 * Wraps the Baidu location client, city POI search and reverse geocoder behind one shared
 * instance. It forwards every result to a single MapListenerCall, which each getInstancs call on
 * an existing instance replaces. getlocation starts a client that asks for updates every 5
 * seconds. MyLocationListener takes the first fix that has a latitude and an address, stops the
 * client and reports it; otherwise it restarts the client, and it gives up after the fourth bad
 * fix. The isNeed flag and time counter are shared by getlocation and the listener and are reset
 * after each report. The POI searcher and geocoder are built on first use and then reused.
 */
package com.brivalio.brivalio2c.baidumap;

import android.content.Context;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.util.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class MapClient {

	private LocationClient mLocationClient;
	private MyLocationListener ll;
	/**
	 * True from getlocation until a fix is reported; while false the listener ignores callbacks,
	 * so a late update cannot report twice.
	 */
	public boolean isNeed;
	/**
	 * Attempt counter, starting at 1 and reset to 1 after each report; a bad fix restarts the
	 * client only while this is below 4.
	 */
	int time = 1;
	Context appContext;
	MainActivity context;
	MapListenerCall mapListenerCall;
	private PoiSearch mPoiSearch;
	private LocationClientOption option;
	private GeoCoder mmSearch;
	private DecimalFormat df;
	/**
	 * Shared by every caller of getInstancs for the life of the process.
	 */
	static MapClient mapClient;
	
	/**
	 * Implemented by the current screen; poiListenerCall receives null when nothing usable was
	 * found, and mapListenerCall may receive null or an address-less fix after the last attempt.
	 */
	public interface MapListenerCall {
		public void poiListenerCall(List<PoiInfo> allPoi);

		public void reverseGeoCodeCall(ReverseGeoCodeResult result);
		
		public void mapListenerCall(BDLocation location);
	}

	/**
	 * When an instance already exists, it is given the caller's listener, so later
	 * callbacks go to the newest screen.
	 */
	public static MapClient getInstancs(BaseActivity baseActivity,
			MapListenerCall mapListenerCall) {
		// The BaseActivity is used only on first creation; later calls just swap the listener.
		if (mapClient == null) {
			mapClient = new MapClient(baseActivity, mapListenerCall);
		}else {
			mapClient.setmapListenerCall(mapListenerCall);
		}
		return mapClient;
	}

	private MapClient(BaseActivity baseActivity,
			MapListenerCall mapListenerCall) {
		// Only the application context is kept, and LocationClient is built from it.
		this.appContext = baseActivity.getApplicationContext();
		this.mapListenerCall = mapListenerCall;
		// US symbols force '.' as the separator so Double.valueOf can parse the output; six
		// decimals turn 39.91507812 into "39.915078".
		df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));
	}

	/**
	 * Forwards the list only if it is non-empty and its first entry has both a name and an
	 * address; other entries are not checked, and every other case reports null.
	 */
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			if (result != null) {
				List<PoiInfo> list = result.getAllPoi();
				if (list != null && !list.isEmpty()) {
					if (TextUtils.notEmpty(list.get(0).address) && TextUtils.notEmpty(list.get(0).name)) {
						if (mapListenerCall != null) 
							mapListenerCall.poiListenerCall(list);
					}else {
						if (mapListenerCall != null) 
							mapListenerCall.poiListenerCall(null);
					}
				}else {
					if (mapListenerCall != null) 
						mapListenerCall.poiListenerCall(null);
				}
			}else {
				if (mapListenerCall != null) 
					mapListenerCall.poiListenerCall(null);
			}
		}

		// Indoor and detail results are not forwarded; only the city search reaches the listener.
		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult result) {

		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {

		}
	};

	/**
	 * 根据关键字查找POI
	 * 
	 * @param keyword
	 *            关键字
	 */
	public void getpoisearch(String city, String keyword) {
		// A null or empty keyword sends no search and no callback; city is passed on unchecked.
		if (keyword != null && !keyword.equals("")) {
			if (mPoiSearch == null) {
				mPoiSearch = PoiSearch.newInstance();
				mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
			}
			// Only the first page is requested, capped at 20 results.
			mPoiSearch.searchInCity(new PoiCitySearchOption()
					.city(city).keyword(keyword)
					.pageNum(0).pageCapacity(20));
		}
	}

	/**
	 * Reverse geocode results are forwarded unchanged, including failed ones, so the receiver must
	 * check the result's error itself.
	 */
	OnGetGeoCoderResultListener geocoderlistener = new OnGetGeoCoderResultListener() {
		@Override
		// 地理编码查询结果回调函数
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null) {
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
			}
		}

		@Override
		// 反地理编码查询结果回调函数
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (mapListenerCall != null) {
				mapListenerCall.reverseGeoCodeCall(result);
			}
		}
	};

	/**
	 * latLng must be non-null, since formatLatLng reads its fields directly.
	 */
	public void getReceiveGeoCode(LatLng latLng) {
		LatLng latLng2 = formatLatLng(latLng);
		if (latLng2 != null) {
			if (mmSearch == null) {
				mmSearch = GeoCoder.newInstance();
				mmSearch.setOnGetGeoCodeResultListener(geocoderlistener);
			}
			mmSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng2));
		}
	}
	
	private LatLng formatLatLng(LatLng latLng) {
		// Builds a new point rather than changing the input, e.g. 116.40428157 becomes 116.404282.
		LatLng latLng2 = new LatLng(Double.valueOf(df.format(latLng.latitude)), Double.valueOf(df.format(latLng.longitude)));
		return latLng2;
	}	
	
	public void getlocation(){
		// Each call builds a fresh client and listener, so a caller must stop any client it
		// already started, as the retry path does.
		mLocationClient = new LocationClient(appContext);
		ll = new MyLocationListener();
		mLocationClient.registerLocationListener(ll);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Coordinates come back in bd09ll, Baidu's latitude/longitude system, which is also used
		// by the map screens.
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		// The address is requested because the listener rejects any fix whose getAddrStr is null.
		option.setIsNeedAddress(true);
		option.setIsNeedLocationPoiList(true);
		option.setIsNeedLocationDescribe(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		isNeed = true;
	}
	
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(isNeed){
				// A fix counts only if it is non-null, its latitude is not Double.MIN_VALUE and it
				// carries an address.
				if (location != null && (location.getLatitude() != Double.MIN_VALUE) && (location.getAddrStr() != null)) {
					 // The client is stopped before reporting so its 5-second updates do not keep
					 // arriving.
					 mLocationClient.stop();
					if (mapListenerCall != null) 
						mapListenerCall.mapListenerCall(location);
					isNeed = false;
					time = 1;
				}else{
					// Trace: bad fixes at time 1, 2 and 3 each restart the client, raising time to
					// 4, so the fourth bad fix reports instead.
					if (time < 4) {
						time ++;
						// stop the current client before a new one replaces it
						mLocationClient.stop();
						getlocation();
					}else{
						mLocationClient.stop();
						if (mapListenerCall != null) 
							mapListenerCall.mapListenerCall(location);
						isNeed = false;
						time = 1;
					}
				}
			}
		}
	
	}
	
	public void setmapListenerCall(MapListenerCall mapListenerCall) {
		this.mapListenerCall = mapListenerCall;
	}
	
}
