/*
 * Wraps Baidu location and POI keyword search in one process-wide instance that reports to a
 * LoactionListenerCall. getInstancs builds it once and later only swaps the callback, so every
 * result goes to the most recent caller. getlocation starts a single-shot location client, and
 * MyLocationListener stops it, retries failed fixes through getlocation while the shared time
 * counter allows, then hands the final fix to the callback. Keyword searches share one PoiSearch
 * whose listener forwards the POI list.
 */
package com.brivalio.brivalio2c.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.interf.LoactionListenerCall;

import android.content.Context;

import java.util.List;

/**
 * 百度地图定位单例
 */
public class BDLocationResurlt {

    /**
     * Held statically, so it outlives the activity that created it; the constructor keeps only
     * that activity's application context.
     */
    static BDLocationResurlt bdLocationResurt = null;

    LoactionListenerCall loactionListenerCall;
    private LocationClient mLocationClient;

    private PoiSearch mPoiSearch;

    private String city;
    private LocationClientOption option;
    private Context appContext;

    BaseActivity baseActivity;
    /**
     * Counts location attempts from 1. Nothing here resets it, so the retry limit applies across
     * all getlocation calls on the singleton, not per request.
     */
    int time = 1;
    //是否需要定位
    public boolean isNeed;

    private BDLocationResurlt(BaseActivity baseActivity, LoactionListenerCall loactionListenerCall) {
        this.appContext = baseActivity.getApplicationContext();
        SDKInitializer.initialize(appContext);
        this.loactionListenerCall = loactionListenerCall;
        mPoiSearch = PoiSearch.newInstance();
        // poiListener is a field initialiser, so it is already assigned when this constructor body
        // runs.
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    /**
     * Only the first call builds the instance and initialises the SDK. Later calls just swap in
     * the new callback, so results always go to the most recent caller.
     */
    public static BDLocationResurlt getInstancs(BaseActivity baseActivity, LoactionListenerCall loactionListenerCall) {
        if (bdLocationResurt == null) {
            bdLocationResurt = new BDLocationResurlt(baseActivity, loactionListenerCall);
        } else {
            bdLocationResurt.loactionListenerCall = loactionListenerCall;
        }
        return bdLocationResurt;
    }

    /**
     * 关键字地址查询
     *
     * @param city
     * @param key
     */
    public void getpoisearch(String city, String key) {
        // A null or empty keyword starts no search and so never reaches the callback; otherwise
        // the first page (index 0) of up to 20 results is requested.
        if (key != null && !key.equals("")) {
            mPoiSearch.searchInCity((new PoiCitySearchOption())
                    .city(city).keyword(key).pageNum(0).pageCapacity(20));
        }
    }

    public void getlocation() {
        // Each call builds a new client and a new listener, so a retry starts fresh rather than
        // restarting the stopped client.
        mLocationClient = new LocationClient(appContext);
        mLocationClient.registerLocationListener(new MyLocationListener());
        initlocation();
        mLocationClient.start();
        // The listener acts only while isNeed is true; it is lowered after delivery so later fixes
        // are ignored.
        isNeed = true;
    }

    private void initlocation() {
        setLocationClientOption();
        mLocationClient.setLocOption(option);
    }

    private void setLocationClientOption() {
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix, which is why a failed fix needs another
        // getlocation call to retry.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
    }

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            List<PoiInfo> poiList = result.getAllPoi();
            loactionListenerCall.poiListenerCall(poiList, null, null);
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult indoorResult) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult detailResult) {
        }
    };

    //百度定位回调
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopped first so this attempt produces no further fixes while the result is handled.
            mLocationClient.stop();
            if (isNeed) {
                if (location != null) {
                    // A latitude of Double.MIN_VALUE or a missing address counts as failed.
                    // Starting at 1, failures raise time to 2, 3 and 4 with a new attempt each;
                    // the fourth failed fix is passed on as it is.
                    if (location.getLatitude() == Double.MIN_VALUE || location.getAddrStr() == null) {
                        if (time < 4) {
                            time++;
                            getlocation();
                        } else {
                            mLocationClient.stop();
                            loactionListenerCall.loactionListenerCall(location);
                            isNeed = false;
                        }
                    } else {
                        mLocationClient.stop();
                        loactionListenerCall.loactionListenerCall(location);
                        isNeed = false;
                    }
                } else {
                    // A null location takes the same retry path, and after the last attempt null
                    // itself is passed to the callback.
                    if (time < 4) {
                        time++;
                        getlocation();
                    } else {
                        mLocationClient.stop();
                        loactionListenerCall.loactionListenerCall(location);
                        isNeed = false;
                    }
                }
            }
        }
    }

    public LoactionListenerCall getLoactionListenerCall() {
        return loactionListenerCall;
    }

    public void setLoactionListenerCall(LoactionListenerCall loactionListenerCall) {
        this.loactionListenerCall = loactionListenerCall;
    }
}
