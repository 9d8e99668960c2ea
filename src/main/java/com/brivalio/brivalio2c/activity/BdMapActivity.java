/*
 * Shows one marker with an address label on a map. The marker either follows the device's live
 * location or stays at a fixed store coordinate passed in the Intent. The "activity" extra picks
 * the mode: "char" starts a location client whose MyLocationListener feeds each fix into
 * setOverlayOptions, while "store" builds one BDLocation from the Intent's coordinates and address
 * and draws it once. setOverlayOptions also records the last drawn coordinates and address, which
 * the confirm menu item returns to the caller as the activity result in live mode. initBdMap must
 * set up the map before anything is drawn, and the map view's lifecycle is forwarded in onResume,
 * onPause and onDestroy.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;

/**
 * 百度地图定位
 */
public class BdMapActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Assigned from the MapView in initBdMap and set to null on confirm; while it is null,
	 * setOverlayOptions updates fields but draws nothing.
	 */
	BaiduMap mBaiduMap;
	MapView mMapView;
	private BitmapDescriptor bitmap;
	private MarkerOptions markeroption;
	// 地址信息
	private String address;
	/**
	 * Label shown in the info window and returned on confirm; it starts as the "address" extra and
	 * is replaced only by a non-null address from a location fix.
	 */
	private String addrStr;
	// 经纬度信息
	private double storelongitude, storelatitude;
	LatLng storelatlng;
	String currentcity;
	/**
	 * Coordinates of the last point drawn, returned as the "latitude" and "longitude" result
	 * extras.
	 */
	double currentlatitude, currentlongitude;
	LatLng currentlatlng;
	// "char"为实时定位，"store"为商铺定位
	private String activitytype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.bdmap_activity);
		Intent intent = getIntent();
		activitytype = intent.getStringExtra("activity");

		if (address == null) {
			address = intent.getStringExtra("address");
			addrStr = address;
		}
		// Missing extras default to 0.0, so store mode without coordinates puts the marker at
		// latitude 0, longitude 0.
		storelongitude = intent.getDoubleExtra("longitude", 0.0);
		storelatitude = intent.getDoubleExtra("latitude", 0.0);

		// Must run before the mode branches, since setOverlayOptions draws through mBaiduMap,
		// which initBdMap assigns; any value other than "char" or "store" leaves the map with no
		// marker and no location updates.
		initBdMap();
		// 初始化设置地图
		if (activitytype.equals("char")) {
			initlocation();
		} else if (activitytype.equals("store")) {
			// In store mode a BDLocation is filled in by hand so the fixed point goes through the
			// same drawing path as live fixes.
			BDLocation bdlocation = new BDLocation();
			bdlocation.setLatitude(storelatitude);
			bdlocation.setLongitude(storelongitude);
			bdlocation.setAddrStr(address);
			setOverlayOptions(bdlocation);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.baidumap_confirm:
			// Confirm returns the last drawn point and address only in live mode; in any other
			// mode the item does nothing.
			if (activitytype.equals("char")) {
				setResult(RESULT_OK, getIntent()
						.putExtra("latitude", currentlatitude)
						.putExtra("longitude", currentlongitude)
						.putExtra("address", addrStr));
				// With the map reference cleared, a fix delivered before the activity is destroyed
				// only updates fields and skips drawing.
				mBaiduMap = null;
				finish();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		 // The confirm menu is inflated for every mode except "store".
		 if (activitytype.equals("store")) {}else{
		 // 获取菜单
		 MenuInflater inflater = new MenuInflater(this);
		 inflater.inflate(R.menu.baidumap, menu);
		 }
		return true;
	}

	/**
	 * Records the location as the current point, then, if the map exists, clears all overlays,
	 * adds the shared marker, centres the camera there at zoom level 14 and opens an info window
	 * holding a button labelled with addrStr. Clearing first leaves only one marker on the map as
	 * live fixes keep arriving.
	 */
	private void setOverlayOptions(BDLocation location) {

		LatLng point = new LatLng(location.getLatitude(),
				location.getLongitude());
		currentlatitude = location.getLatitude();
		currentlongitude = location.getLongitude();
		// A fix without an address keeps the previous label instead of blanking it.
		if (location.getAddrStr() != null) {
			addrStr = location.getAddrStr();
		}
		// 构建Marker图标
		if (bitmap == null) {
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);
		}
		// Marker options are built once and moved to each new point, as are the camera and
		// info window.
		if (markeroption == null) {
			markeroption = new MarkerOptions().position(point).icon(bitmap);
		}
		markeroption.position(point);
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			mBaiduMap.addOverlay(markeroption);
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newLatLngZoom(point, 14.0f);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			Button button = new Button(getApplicationContext());
			button.setText(addrStr);
			LatLng pt = new LatLng(location.getLatitude(),
					location.getLongitude());
			InfoWindow mInfoWindow = new InfoWindow(button, pt, -87);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	/**
	 * Created only in live mode, so a null value tells onDestroy there is no client to stop.
	 */
	LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	LocationClientOption option;
	boolean isfirst = true;

	/**
	 * The listener is registered before start and requestLocation, so the first fix already
	 * reaches setOverlayOptions.
	 */
	private void initlocation() {
		// 定位初始化

		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		setLocationClientOption();

		mLocationClient.setLocOption(option);

		mLocationClient.start();// 调用此方法开始定位
		mLocationClient.requestLocation(); // 请求定位
	}

	// 设置相关参数
	private void setLocationClientOption() {
		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(5); // 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		option.setOpenGps(true);
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are dropped; every other fix, even a repeat of the same point, redraws
			// the marker and info window.
			if (location != null) {

				setOverlayOptions(location);
			}

		}
	}

	/**
	 * Hides the scale and zoom controls and enables the my-location layer; when the view yields no
	 * map, mBaiduMap stays null, which setOverlayOptions checks before drawing.
	 */
	private void initBdMap() {
		setActionTitle("地图定位");
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 不显示比例尺
		mMapView.showScaleControl(false);
		// 不显示缩放控件
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		if (mBaiduMap != null) {
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			mBaiduMap.setMyLocationEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		sign1True = false;
		// Only the client started in live mode is stopped, and its listener is unregistered before
		// the map view is destroyed.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's resume and pause forwarded to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * This screen sends no HTTP request itself, so the request callbacks are left empty.
	 */
	@Override
	public void onPreStart(String url) {

	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);

	}

	@Override
	public void onFinish(String url) {

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
	}
}
