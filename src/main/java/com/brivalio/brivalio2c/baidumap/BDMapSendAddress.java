/*
 * Lets the user pick a location on a Baidu map and returns it to the caller as an AddressBase
 * result. The address passed in, or else the device's own location, centres the map. Each
 * recentring reverse-geocodes the centre, and the nearby points of interest fill a list. Typing a
 * keyword hides the map and lists POI search results instead. Results arrive through the
 * MapClient.MapListenerCall methods and replace the shared poiList that the adapter reads. Tapping
 * an item copies it into addressBase and finishes the activity, optionally after saving a snapshot
 * of the map strip around the centre.
 */
package com.brivalio.brivalio2c.baidumap;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.AddressBase;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.bean.ChatAddress;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 发送地图位置
 */
public class BDMapSendAddress extends BaseActivity implements View.OnClickListener, MapClient.MapListenerCall, BaiduMap.OnMapLoadedCallback {
	private BaiduMap mBaiduMap;
	/**
	 * When true, a chosen address is returned as a ChatAddress with a saved map image rather than
	 * as the plain AddressBase.
	 */
	private boolean isScreenshot;
	
	/**
	 * Fetched lazily and re-fetched wherever it is still null before converting a screen point to
	 * a LatLng.
	 */
	private Projection projection;
	private ImageButton searchclear_but;
	private EditText searchEditText;
	private Button search_but;
	private RelativeLayout mMapView_layout;
	private MapView mMapView;
	private ListView address_listv;
	private LinearLayout head_layout;
	private View head_layoutv;
	private myAdapter adapter;
	private LayoutInflater inflater;
	private AddressBase addressBase;
	LocationClientOption option; 
	LocationClient mLocationClient = null;
	/**
	 * Each callback replaces or clears this list, and the adapter reads the field on every call,
	 * so the list always shows the latest result set.
	 */
	protected List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	private String sign;
	private String from;
	public boolean isfirst = true;
	protected String currentcity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialized before setContentView inflates the layout that contains the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());  
		setContentView(R.layout.text);
		addressBase = (AddressBase) getIntent().getSerializableExtra("AddressBase");
		isScreenshot = getIntent().getBooleanExtra("isScreenshot",false);
		// With no address in the intent, an empty CentreAddress is used, so later code can call
		// its getters without a null check.
		if(addressBase == null){
			addressBase = new CentreAddress();
		}
		
		initViews();
		initEvents();
	}
	@Override
	@SuppressLint("InlinedApi")
	protected void initViews() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView_layout = (RelativeLayout) findViewById(R.id.bmapView_layout);
		mBaiduMap = mMapView.getMap();
		inflater = LayoutInflater.from(this);
		View cearchview = inflater.inflate(R.layout.address_action_search,null);
		getActionBar().setCustomView(cearchview, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		searchEditText = (EditText) cearchview.findViewById(R.id.address_search_edit);
		// A latitude of 0 is treated as "no previous address", so the search box is prefilled only
		// for a real prior selection.
		if(addressBase.getLatitude()  != 0){
			searchEditText.setText(addressBase.getAddress());
		}
		search_but = (Button) cearchview.findViewById(R.id.address_search_but);
		searchclear_but = (ImageButton) cearchview.findViewById(R.id.address_searchclear_but);
		head_layoutv = inflater.inflate(R.layout.head_listv_addressmap, null);
		head_layout = (LinearLayout) head_layoutv.findViewById(R.id.head_dblist_layout);
		projection = mBaiduMap.getProjection();

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				switch(event.getAction()){
				// On finger lift the map's visible centre becomes the new point. For example, a
				// map view at y=100 with height 800 gives screen point y=500. moveMap2Point then
				// re-centres at that point and reverse-geocodes it, which refreshes the list.
				case MotionEvent.ACTION_UP:
					if (projection == null) {
						projection = mBaiduMap.getProjection();
					}
					if (projection != null) {
						LatLng latlng = projection.fromScreenLocation(new Point(mScreenWidth / 2,
								(int)mMapView.getY() + mMapView.getHeight() / 2));
						moveMap2Point(latlng);
					}
					break;
				}
			}
		});
		address_listv = (ListView) findViewById(R.id.address_listv);
		// The header occupies list position 0, which is why item clicks index poiList with
		// position - 1.
		address_listv.addHeaderView(head_layoutv);
		head_layout.setVisibility(View.GONE);
		adapter = new myAdapter();
		address_listv.setAdapter(adapter);
		mBaiduMap.setOnMapLoadedCallback(this);
		// The map centres on the given address only when both coordinates are non-zero; otherwise
		// it asks for the device location, which arrives in mapListenerCall.
		if (0 != addressBase.getLatitude() && 0 != addressBase.getLongitude()) {
			moveMap2Point(new LatLng(addressBase.getLatitude(), addressBase.getLongitude()));
		}else {
			MapClient.getInstancs(this,this).getlocation();
		}
		
	}
	
	@Override
	protected void initEvents() {
		head_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		searchclear_but.setOnClickListener(this);
		search_but.setOnClickListener(this);
		searchEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Every text change with content starts a POI search in the current city, so the
				// list follows the typing live.
				if (s.toString() != null && !"".equals(s.toString())) {
					if (mMapView_layout.isShown()) {
						mMapView_layout.setVisibility(View.GONE);
						head_layout.setVisibility(View.VISIBLE);
						address_listv.setAdapter(adapter);
					}
					MapClient.getInstancs(BDMapSendAddress.this,BDMapSendAddress.this).getpoisearch(addressBase.getCityName(), s.toString());
					search_but.setText("搜索");
				}else {
					if (!mMapView_layout.isShown()) {
						mMapView_layout.setVisibility(View.VISIBLE);
						head_layout.setVisibility(View.GONE);
						address_listv.setAdapter(adapter);
						search_but.setText("搜索");
						if (projection == null) {
							projection = mBaiduMap.getProjection();
						}
						if (projection != null) {
							LatLng latlng = projection.fromScreenLocation(new Point(mScreenWidth / 2,
									(int)mMapView.getY() + mMapView.getHeight() / 2));
							moveMap2Point(latlng);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		address_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The flag is false after a reverse-geocode result and true after a keyword
				// search. So the tapped POI's city overwrites addressBase's city only in the first
				// case.
				if (!sign1false) {
					addressBase.setCityName(poiList.get(position -1).city);
				}
				String name = poiList.get(position -1).name;
				String address = poiList.get(position -1).address;
				String city = poiList.get(position -1).city;
				double latitude = poiList.get(position -1).location.latitude;
				double longitude = poiList.get(position -1).location.longitude;
				addressBase.setLatitude(latitude);
				addressBase.setLongitude(longitude);
				addressBase.setAddress(address);
				addressBase.setName(name);
				if(isScreenshot){
					if (projection == null) {
						projection = mBaiduMap.getProjection();
					}
					int dip2px = DisplayUitl.dip2px(BDMapSendAddress.this, 44);
					// The snapshot is a band across the full map width, 44dp above and below y.
					// The rect is in the map view's own coordinates, so its offset in the parent
					// does not count. For example, height 800 gives y = 400. At 3x density,
					// dip2px gives 132, so the band runs from 268 to 532.
					int y = mMapView.getHeight() / 2;
					int x = (int) (mMapView.getX() + mMapView.getWidth())/2;
					Rect rect = new Rect((int)mMapView.getX(), y - dip2px, (int)mMapView.getX() 
							+ mMapView.getWidth(), y + dip2px);
					// The snapshot is taken asynchronously, so the result is set and the activity
					// finished only inside the callback.
					mBaiduMap.snapshotScope(rect, new BaiduMap.SnapshotReadyCallback() {
						
						@Override
						public void onSnapshotReady(Bitmap bitmap) {
							// A random UUID name keeps each saved snapshot under the message image
							// path from overwriting an earlier one.
							String filePath =PhotoUtils.MESSAGEIMA_PATH + UUID.randomUUID().toString()+".png";
							// If the bitmap is null or the address has no text, nothing is saved
							// and the activity stays open.
							if(bitmap!= null&& addressBase.getAddress() != null){
							PhotoUtils.savePhotoToSDCard(bitmap, filePath);
							ChatAddress ca = addressBase.toChatAddress();
							ca.setPhoto(filePath);
							setResult(RESULT_OK, getIntent().putExtra("AddressBase",ca));
							sign1True = false;
							finish();}
						}
					});
				}else {
					// Without the screenshot option, the caller receives the updated addressBase
					// itself.
					setResult(RESULT_OK, getIntent().putExtra("AddressBase",addressBase));
					sign1True = false;
					finish();
				}
			}
		});
		
	}

	/**
	 * Binds each list row to the name and address of the POI at that position, reusing recycled
	 * row views.
	 */
	private class myAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return poiList.size();
		}

		@Override
		public Object getItem(int position) {
			return poiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_address, null);
			}
			TextView address_name = (TextView) convertView.findViewById(R.id.address_name);
			address_name.setText(poiList.get(position).name);
			TextView address_content = (TextView) convertView.findViewById(R.id.address_content);
			address_content.setText(poiList.get(position).address);
			return convertView;
		}
		
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		sign1True = false;
		// The MapView has its own lifecycle, so destroy, resume and pause are forwarded to it from
		// the matching activity callbacks.
		mMapView.onDestroy();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Obtains the MapClient instance again with this activity as context and listener.
		MapClient.getInstancs(BDMapSendAddress.this, BDMapSendAddress.this);
		System.out.println("mMapView"+mMapView);
		mMapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_searchclear_but:
			searchEditText.setText("");
			break;
			
		case R.id.address_search_but:
			// The input is trimmed, so text made only of spaces takes the empty branch and
			// restores the map view.
			String content = searchEditText.getText().toString().trim();
			if (content != null && !"".equals(content)) {
				if (mMapView_layout.isShown()) {
					mMapView_layout.setVisibility(View.GONE);
					head_layout.setVisibility(View.VISIBLE);
					address_listv.setAdapter(adapter);
				}
				MapClient.getInstancs(this,this).getpoisearch(addressBase.getCityName(), content);
			}else {
				if (!mMapView_layout.isShown()) {
					mMapView_layout.setVisibility(View.VISIBLE);
					head_layout.setVisibility(View.GONE);
					address_listv.setAdapter(adapter);
					search_but.setText("搜索");
					if (projection == null) {
						projection = mBaiduMap.getProjection();
					}
					if (projection != null) {
						LatLng latlng = projection.fromScreenLocation(new Point(mScreenWidth / 2,
								(int)mMapView.getY() + mMapView.getHeight() / 2));
						moveMap2Point(latlng);
					}
				}
			}
			break; 
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
		switch (requestCode) {
			// A result from request code 1 is passed straight back to this activity's caller.
			case 1:
				if(data != null){
					setResult(RESULT_OK, data);
					finish();
				}
				break;

			default:
				break;
			}
		}
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, including ones this switch ignores.
		return true;
	}
	@Override
	public void mapListenerCall(BDLocation location) {
		if(location != null){
			// City and district are updated only when the location carries a city. The map is
			// recentred on any non-null location either way.
			if(location.getCity() != null){
				addressBase.setCityName(location.getCity());
				addressBase.setDistrict(location.getDistrict());
			}
			moveMap2Point(new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}
	
	/***
	 * 监听返回兴趣点
	 */
	@Override
	public void poiListenerCall(List<PoiInfo> poiList) {
		sign1false = true;
		// A result counts only if it is non-empty and its first entry has an address. Otherwise
		// the list is emptied and a "no results" toast is shown.
		if(poiList != null && !poiList.isEmpty() && TextUtils.notEmpty(poiList.get(0).address)){
			this.poiList = poiList;
		}else {
			this.poiList.clear();
			showShortToast("暂无搜索结果");
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onMapLoaded() {}
	@Override
	public void reverseGeoCodeCall(ReverseGeoCodeResult result) {
		// Failed or errored reverse-geocode results are ignored, leaving the current list and city
		// unchanged.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			sign1false = false;
			addressBase.setCityName(result.getAddressDetail().city);
			addressBase.setDistrict(result.getAddressDetail().district);
			if (result.getPoiList() != null) {
				// The POI list from the reverse-geocode result replaces the shown list. The signal
				// flag is reset first, so a later tap takes its city from the chosen POI.
				this.poiList = result.getPoiList();
			}else {
				showShortToast("暂无搜索结果");
				poiList.clear();
			}
			adapter.notifyDataSetChanged();
		}
	}
	private  void moveMap2Point(LatLng latlng) {
		// The map keeps its current zoom level, and the reverse-geocode request that follows
		// drives the list refresh through reverseGeoCodeCall.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, mBaiduMap.getMapStatus().zoom));
		MapClient.getInstancs(this, this).getReceiveGeoCode(latlng);
	}
	/**
	 * These four callbacks are left empty, so they have no effect on this screen.
	 */
	@Override
	public void onFinish(String url) {}
	@Override
	public void onPreStart(String url) {}
	@Override
	public void onSuccess(String url, String t) {}
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {}
}
