/*
 * Map screen whose behaviour is chosen by the "sign" intent extra. With "show" it marks the
 * latitude and longitude passed in the intent and labels them with the passed address. Menu items,
 * from a resource picked by the same extra, open that address in the Baidu Map app or a browser,
 * or snapshot the map view and return position, address and saved image path to the caller.
 * onCreate also starts a location client repeating every 500 ms, which onDestroy unregisters and
 * stops before destroying the map view.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.baidumap.OverlayManager;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BaiDuMap extends BaseActivity implements BaiduMap.OnMapLoadedCallback{

	private  MapView mMapView = null;
	
	private BaiduMap mBaiduMap;
	private MarkerOptions markeroption;
	private BitmapDescriptor bitmap;
	
	LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	LocationClientOption option;
	protected String currentcity;
	public String locaddrStr;
	public double loclatitude;
	public  double loclongitude;
	private String addrStr;
	double longitude ;//经度
	double latitude;//纬度
	public OverlayManager overlayManager;
	
	private String sign;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext 
		//注意该方法要再setContentView方法之前实现 
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.char_bdmap);
		setActionTitle("地图定位");
		// The caller must supply "sign": a null value makes the equals calls here and in
		// onCreateOptionsMenu throw.
		sign=getIntent().getStringExtra("sign");
		// Missing coordinates default to 0.0.
		latitude=getIntent().getDoubleExtra("latitude", 0d);
		longitude=getIntent().getDoubleExtra("longitude", 0d);
		addrStr=getIntent().getStringExtra("addrStr");
		initViews();
		// Only "show" draws the marker at start; other values open the map without one.
		if(sign.equals("show")){
			setOverlayOptions();//标记
		}
		initlocation();//获取定位信息
		
	}
	
	@Override
	protected void initViews() {
		mMapView=(MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(this);
		 // Holds no overlays: getOverlayOptions returns null and both click handlers return false,
		 // leaving clicks unhandled.
		 overlayManager = new OverlayManager(mBaiduMap) {

				@Override
				public boolean onMarkerClick(Marker marker) {
					return false;
				}

				@Override
				public List<OverlayOptions> getOverlayOptions() {
					return null;
				}

				@Override
				public boolean onPolylineClick(Polyline polyline) {
					return false;
				}
			};
		
	}

	@Override
	protected void initEvents() {
		
	}
	
	  @Override
	 protected void onDestroy() {
		  // sign1True is lowered here, on the home item and after confirm; setOverlayOptions draws
		  // nothing while it is false.
		  sign1True=false;
		  // The repeating client is unregistered and stopped before super.onDestroy, and the map
		  // view is destroyed last.
		  mLocationClient.unRegisterLocationListener(myListener);
		  mLocationClient.stop();
		  super.onDestroy();
		  //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		  mMapView.onDestroy();
	 }
	 
	 @Override
	 protected void onResume() {
		 super.onResume();
		 System.out.println("mMapView"+mMapView);
		//在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		 mMapView.onResume();
	 }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		//在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		 mMapView.onPause();
	 }
	
	/**
	 * 开始定位
	 */
	private void initlocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		setLocationClientOption();
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// start begins fixes at the 500 ms span set below, and requestLocation asks for one
		// straight away.
		mLocationClient.requestLocation();
	}
	
	//定位
	private void setLocationClientOption() {
		option = new LocationClientOption();
		/**
		 * 返回精确坐标
		 */
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//可选，设置定位模式，默认高精度
		option.setCoorType("bd09ll");
		//可选，设置返回经纬度坐标类型，默认gcj02
		//gcj02：国测局坐标；
		//bd09ll：百度经纬度坐标；
		//bd09：百度墨卡托坐标；
		option.setScanSpan(500);
		//可选，设置发起定位请求的间隔，int类型，单位ms
		//如果设置为0，则代表单次定位，即仅定位一次，默认为0
		option.setIsNeedAddress(true);
		//可选，设置是否需要地址信息，默认不需要
		option.setNeedDeviceDirect(true);
		//可选，设置是否需要设备方向结果
		option.setOpenGps(true);
		//可选，默认false,设置是否使用gps
	}
	
	/**
	 * 绘制经纬度
	 */
	private void setOverlayOptions() {
		// With sign1True false the method does nothing, the info window included.
		if(sign1True){
			LatLng point=new LatLng(latitude, longitude);
			if(bitmap==null)
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			// Built once, so a later call keeps the first marker position even if latitude and
			// longitude change, while the camera and info window use the new point.
			if(markeroption==null)
				markeroption = new MarkerOptions().position(point).icon(bitmap);
			mBaiduMap.addOverlay(markeroption);
			// Centres the map on the point at zoom level 10.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 10));
			
			//创建InfoWindow展示的view
			Button button=new Button(getApplicationContext());
			// The address label is shown in an info window with a negative y offset of 87, lifting
			// it above the point.
			button.setText(addrStr);
			//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
			InfoWindow mInfoWindow = new InfoWindow(button, point, -87);
			//显示InfoWindow
			mBaiduMap.showInfoWindow(mInfoWindow);
			
		}
	}
	
	
	
	/**
	 * 显示菜单
	 */
	@Override
	public boolean onMenuItemSelected(int featureId,MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			sign1True=false;
			finish();
			break;
		case R.id.baidumap_confirm:
    			//Bitmap 对象通过 BaiduMap.SnapshotReadyCallback 获得  
    	        Rect rect = new Rect(mMapView.getLeft(), mMapView.getTop(),  
    	                mMapView.getRight(), mMapView.getBottom());  
    	        // The snapshot covers the map view's own bounds and arrives later in this
    	        // callback, so the result is set only once the image is ready.
    	        mBaiduMap.snapshotScope(rect, new BaiduMap.SnapshotReadyCallback() {  
    	            @Override  
    	            public void onSnapshotReady(Bitmap snapshot) {  
    	            	// A random UUID gives each snapshot its own file name.
    	            	String filePath=PhotoUtils.MESSAGEIMA_PATH+UUID.randomUUID().toString()+".jpg"; 
    	            	// The path is returned even when the snapshot is null and nothing is
    	            	// written.
    	            	if(snapshot != null)
    	            		PhotoUtils.savePhotoToSDCard(snapshot, filePath);
    	                //选中
    	                if(addrStr!=null){
    	                	// Requires addrStr, which is set only from the "addrStr" extra;
    	                	// without it confirm just shows the failure toast. The position is the
    	                	// one passed in, and putExtra adds to the launching intent, so its
    	                	// original extras such as "sign" are returned too.
    	                	setResult(RESULT_OK,getIntent().putExtra("latitude", latitude)
    	                			.putExtra("longitude", longitude).putExtra("address", 
    	                			addrStr).putExtra("filePath", filePath));
        					sign1True=false;
    	                	finish();
    	                }
    	               else showShortToast("定位失败");
    	            }  
    	        });
    	        
    		break;
   		case R.id.map_client_side_menu :
				// The geocoder intent starts only when the Baidu Map package is installed;
				// otherwise a toast is shown and this screen closes.
				if (isAvilible(BaiDuMap.this, "com.baidu.BaiduMap")) {//传入指定应用包名
					try {
						Intent intent = Intent
								.getIntent("intent://map/geocoder?address="+addrStr+"&src=药店加#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						startActivity(intent); // 启动调用
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else {
					showShortToast("未安装百度地图APP");
					finish();
				}
				
		    	break;
   		case R.id.map_web_menu:
   			String path="http://api.map.baidu.com/geocoder?address="+addrStr+"&output=html&src=药店加";
   			 // Opens the web geocoder page for the address in whatever app handles ACTION_VIEW for
   			 // that URL.
   			 Intent intent = new Intent();        
             intent.setAction("android.intent.action.VIEW");    
             Uri content_url = Uri.parse(path);    
             intent.setData(content_url);   
             startActivity(intent);  
			break;
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// A sign other than "location" or "show" inflates neither menu resource.
		if(sign.equals("location")){
		MenuInflater transfermenu = new MenuInflater(this);
		transfermenu.inflate(R.menu.baidumap,menu);
		}
		if(sign.equals("show")){
			MenuInflater transfermenu = new MenuInflater(this);
			transfermenu.inflate(R.menu.baidumap1,menu);
			}
		return true;
	}
	/**
	 * 验证是否已安装APP
	 * @param bdm
	 * @param packageName
	 * @return
	 */
	private boolean isAvilible(BaiDuMap bdm, String packageName) {
		final PackageManager packageManager = bdm.getPackageManager();// 获取packagemanager
		// Flags 0 fetches basic info for every installed package, and the result comes from a
		// linear contains over the collected names.
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
	}

	
	
	@Override
	public void onFinish(String url) {
	}

	@Override
	public void onPreStart(String url) {
	}
	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		
	}
	
	
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
		
	}
	@Override
	public void onMapLoaded() {
	}
	
	
	/**
	 *自定义的定位监听器
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Leaves every field unchanged, so fixes from the client affect neither the map nor the
		 * returned result.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
		}
		
	}
	
	
}
