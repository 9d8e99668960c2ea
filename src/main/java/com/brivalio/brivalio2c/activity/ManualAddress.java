/*
 * Lets the user pick a spot on a Baidu map and returns its latitude and longitude to the activity
 * that started this one. A location client asks for a fix every 500 ms. The listener draws each
 * fix as the device marker, and on the first fix only it also centres the map there at zoom 16 and
 * seeds latlng. Each time a touch on the map is released, latlng becomes the coordinate under the
 * middle of the map view. Confirm returns latlng and closes the screen, but it does nothing while
 * latlng is still null.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;

public class ManualAddress extends BaseActivity {
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button comfirm_but,qipao_but;
	private LocationClient mLocationClient;
	protected Projection projection;
	/**
	 * The coordinate that confirm sends back. It stays null until the first fix arrives or the
	 * first touch on the map is released.
	 */
	protected LatLng latlng;
	public String city;//城市
	private Intent intent;
	private String mapAddress;
	public boolean isfirst=true;
	public BDLocationListener myListener = new MyLocationListener();
    private LocationClientOption option;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_address);
		setActionTitle("确认地址位置");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// The launching intent is kept and later passed back as the result, so the result holds
		// the caller's extras plus latitude and longitude.
		intent=getIntent();
		mapAddress=intent.getStringExtra("mapAddress");
		mMapView=(MapView) findViewById(R.id.bmapView);
		mBaiduMap=mMapView.getMap();
		comfirm_but=(Button) findViewById(R.id.manualadd_comfirm_but);
		qipao_but=(Button) findViewById(R.id.manualadd_qipao_but);
		// The bubble button shows the address text that the caller passed in as mapAddress.
		qipao_but.setText(mapAddress);
	}

	@Override
	protected void initEvents() {
		comfirm_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before any fix or touch there is no coordinate, so a tap on confirm is ignored
				// rather than returning empty values.
				if(latlng!=null){
					intent.putExtra("latitude", latlng.latitude);
					intent.putExtra("longitude", latlng.longitude);
					ManualAddress.this.setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// 取地图中心点对应的经纬度
						if(projection==null)
							projection =mBaiduMap.getProjection();
						if (projection != null) {  
			                // The point is half the screen width across and the view's top plus
			                // half its height down. For example, a width of 1080 with the view at
			                // y 200 and height 1200 gives the point (540, 800).
			                latlng = projection.fromScreenLocation(new Point(mScreenWidth / 2,  
			                        (int) mMapView.getY() + mMapView.getHeight() / 2));
			            }  
						break;
				}
			}
		});
		initlocation();
	}
	private void initlocation() {
		mLocationClient = new LocationClient(getApplicationContext());     
	    mLocationClient.registerLocationListener( myListener );    //注册监听函数
		setLocationClientOption();
	    // setLocOption reads the option field, so setLocationClientOption must run before this
	    // call to build it.
	    mLocationClient.setLocOption(option);
	    mLocationClient.start();
	    mLocationClient.requestLocation();
	}
	private void setLocationClientOption(){
	    option = new LocationClientOption();
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
	    option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
	    // The client keeps calling the listener every 500 ms, not just once, which is why isfirst
	    // exists.
	    option.setScanSpan(500);//设置发起定位请求的间隔时间为500ms
	    option.setIsNeedAddress(true);//返回的定位结果包含地址信息
	    option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
	    option.setOpenGps(true);
	}
	public class MyLocationListener implements BDLocationListener {

	    /**
	     * Runs on every fix, but only while sign1True is set and the location is non-null. Each
	     * accepted fix stores the city and moves the device marker.
	     */
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	        //Receive Location 
	    	if(sign1True){
	            if (location != null) {
			        city = location.getCity();
			        mBaiduMap.setMyLocationEnabled(true);
		            MyLocationData locData = new MyLocationData.Builder()
		                    .accuracy(location.getRadius())// 此处设置开发者获取到的方向信息，顺时针0-360
		                    .direction(location.getDirection()).latitude(location.getLatitude())
		                    .longitude(location.getLongitude()).build();
		            mBaiduMap.setMyLocationData(locData);
		            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
		            mBaiduMap.setMyLocationConfigeration(config);
		        	// Recentering only on the first fix keeps later fixes from pulling the map
		        	// away from wherever the user has dragged it.
		        	if(isfirst){
		        		isfirst=false;
		        		latlng=new LatLng(location.getLatitude(),location.getLongitude());
		        		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),16));
		        	}
	        	}
	    	}
	    }
	}
	@Override
	protected void onDestroy() {
		// The listener is removed and the client stopped before the map view is destroyed, so no
		// late fix reaches a destroyed map.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		// 返回图标的事件处理
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// True is returned for every item, so the menu event counts as handled even when it is not
		// the home button.
		return true;
	}
}
