/*
 * Shows a Baidu map that can mark the device position and an address passed in the intent, and
 * opens that address in the Baidu Map app or in a browser. onCreate reads the extras, registers
 * itself with the shared MapClient and may start a location request. When a fix arrives,
 * mapListenerCall turns on the my-location layer, stores the position and redraws.
 * setOverlayOptions rebuilds all markers from optionsList, which the OverlayManager reads back,
 * then centres the map on the shown address if there is one, or else on the device position.
 * Redraws only happen while the inherited sign1True flag is set.
 */
package com.brivalio.brivalio2c.baidumap;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.AddressBase;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.util.DisplayUitl;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ShowBaiDuMap extends BaseActivity implements BaiduMap.OnMapLoadedCallback,MapClient.MapListenerCall{

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private BitmapDescriptor icon;
	AddressBase showAddress;
	CentreAddress locationAddress;
	private MapClient mapClient;
	boolean isLocation;
	boolean isSendButton;
	boolean isShow;
	private Intent intent;
	/**
	 * Filled by setOverlayOptions and returned by overlayManager, so it must be rebuilt before
	 * each addToMap.
	 */
	private List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
	public OverlayManager overlayManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView so the SDK is ready when the layout's MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.char_bdmap);
		setActionTitle("地图定位");
		
		intent = getIntent();
		isLocation = intent.getBooleanExtra("isLocation",false);
		isSendButton = intent.getBooleanExtra("isSendButton",false);
		showAddress = (AddressBase) intent.getSerializableExtra("AddressBase");
		// An address counts as showable only if it is present and its latitude is not 0.0;
		// otherwise only the device position can be drawn.
		if (showAddress != null && 0.0 != showAddress.getLatitude() &&!showAddress.equals("")) {
			isShow = true;
		}
		// Must run before setOverlayOptions, which uses mBaiduMap, overlayManager and icon created
		// here.
		initViews();
		
		// Passing this replaces any earlier listener on the shared client, so location results now
		// arrive at this screen.
		mapClient = MapClient.getInstancs(this,this);
		if (isLocation) {
			mapClient.getlocation();
		}
		// First draw; the device position, if requested, is added later when mapListenerCall
		// redraws.
		setOverlayOptions();
		
	}


	@Override
	protected void initViews() {
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(this);
		// Marker and polyline taps return false, so the manager does not consume them.
		overlayManager = new OverlayManager(mBaiduMap) {

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return optionsList;
			}

			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}
		};
		
		// 定位图标
		icon = BitmapDescriptorFactory.fromResource(R.drawable.position);

	}

	@Override
	protected void initEvents() {

	}

	

	private void setOverlayOptions(){
		// The screen sets the flag false on Home and in onDestroy, so a fix delivered after that
		// is not drawn while it stays false.
		if (sign1True) {
			// The map, the list and the manager are all cleared so that a redraw does not leave
			// duplicate markers.
			mBaiduMap.clear();
			optionsList.clear();
			overlayManager.removeFromMap();
			LatLng centryLatLng = null;
			// 添加定位标志点
			if (locationAddress != null) {
				// 经纬度
				LatLng latLng = new LatLng(locationAddress.getLatitude(),
						locationAddress.getLongitude());
				// 标志点
				MarkerOptions positionMarkerOptions = new MarkerOptions().position(latLng).icon(icon)
						.title("我的位置").visible(false);
				optionsList.add(positionMarkerOptions);
				// A shown address takes priority as the centre over the device position.
				if (!isShow) {
					centryLatLng = latLng;
				}
			}
			// 添加药店标志点
			if (isShow) {
				// 显示药店位置
				// 经纬度
				LatLng latLng = new LatLng(showAddress.getLatitude(),showAddress.getLongitude());
				// 标志点
				MarkerOptions showMarkerOptions = new MarkerOptions().position(latLng).icon(icon).title("药店");
				optionsList.add(showMarkerOptions);
				
				//添加地址气泡
				Button button = new Button(getApplicationContext());
				button.setText(showAddress.getAddress());
				button.setTextColor(getResources().getColor(R.color.textcolor_main));
				button.setBackgroundResource(R.drawable.dizhiqipao);
				// The bubble is placed with a -40 dp vertical offset from the point, converted to
				// pixels for this screen.
				InfoWindow mInfoWindow = new InfoWindow(button, latLng, DisplayUitl.dip2px(this, -40));
				mBaiduMap.showInfoWindow(mInfoWindow);
				centryLatLng = latLng;
			}
			overlayManager.addToMap();
			// Fits every overlay with a third of the screen width and height as padding.
			overlayManager.zoomToSpan(mScreenWidth/3, mScreenHeight/3);
			//移动地图
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(centryLatLng, mBaiduMap.getMapStatus().zoom));
		}
	}
	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			// The flag is cleared before finishing so that pending location callbacks no longer
			// redraw.
			sign1True = false;
			finish();
			break;
		case R.id.map_client_side_menu:
			// Both external-map actions need an address, so without one they do nothing.
			if (showAddress == null) {
				break;
			}
			if (isAvilible(this,"com.baidu.BaiduMap")) {//传入指定应用包名
				try {
					// The address is URL-encoded into a bdapp-scheme intent aimed at the Baidu Map
					// package; a parse failure is only printed.
					Intent intent = Intent
							.getIntent("intent://map/geocoder?address="+Uri.encode(showAddress.getAddress())+"&src=药店加#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					startActivity(intent); // 启动调用
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

			} else {//未安装
				showShortToast("未安装百度地图APP");
			}
			break;
		case R.id.map_web_menu:
			if (showAddress == null) {
				break;
			}
			// The web fallback asks the public Baidu geocoder page for HTML output and opens it
			// through ACTION_VIEW.
			String path = "http://api.map.baidu.com/geocoder?address="+Uri.encode(showAddress.getAddress())+"&output=html&src=药店加";
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(path);
			intent.setData(content_url);
			startActivity(intent);
			break;
		default:
			break;
		}
		// The item counts as handled whatever was selected.
		return true;
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		new MenuInflater(this).inflate(R.menu.baidumap1, menu);
		return true;
	}
	
	/** 
	 * 判断 用户是否安装指定包名的应用（如百度地图客户端）
	 * @param bdm 
	 * @param packageName 
	 * @return 
	 *      true 表示 已安装  
	 *      false 表示 未安装 
	 */  
	private boolean isAvilible(ShowBaiDuMap bdm, String packageName) {
		// Collects every installed package name and checks for an exact match; a null package list
		// yields false.
		final PackageManager packageManager = bdm.getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);
	}


	@Override
	public void onMapLoaded() {
		
	}


	@Override
	public void mapListenerCall(BDLocation location) {
		// A null fix, as the final failed attempt can send, is ignored.
		if (location != null) {
			mBaiduMap.setMyLocationEnabled(true);
			MyLocationData locData = new MyLocationData.Builder()
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.accuracy(location.getRadius())
					.direction(location.getDirection())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// NORMAL mode with direction shown and the SDK's default icon.
			MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
			mBaiduMap.setMyLocationConfigeration(config);
			// 添加定位标
			locationAddress = new CentreAddress();
			locationAddress.setLatitude(location.getLatitude());
			locationAddress.setLongitude(location.getLongitude());
			setOverlayOptions();
		}
	}

	/**
	 * POI and reverse geocode results are not used on this screen.
	 */
	@Override
	public void poiListenerCall(List<PoiInfo> allPoi) {

	}

	@Override
	public void reverseGeoCodeCall(ReverseGeoCodeResult result) {

	}
	
	@Override
	protected void onDestroy() {
		// The flag is cleared before the map view is destroyed, so a later setOverlayOptions call
		// does not draw on it.
		sign1True = false;
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view's lifecycle follows the activity's resume and pause.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}


	/**
	 * Network callbacks inherited from BaseActivity; this screen makes no requests and leaves them
	 * empty.
	 */
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
	}


	@Override
	public void onFinish(String url) {
		
	}


	@Override
	public void onPreStart(String url) {
		
	}


	@Override
	public void onSuccess(String url, String t) {
		
	}
}
