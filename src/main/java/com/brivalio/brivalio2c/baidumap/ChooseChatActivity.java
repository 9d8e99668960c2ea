/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as a ChatAddress that
 * includes a saved map snapshot. A location fix from MapClient arrives in mapListenerCall and
 * re-centres the map. Every re-centre, including the one after a drag ends, goes through
 * moveMap2Point, which asks MapClient for a reverse geocode. The POI list that comes back in
 * reverseGeoCodeCall, or in poiListenerCall, replaces poiList, and myAdapter shows it in the
 * ListView. Tapping a row copies that POI into chatAddress, snapshots the area around the map
 * centre, saves it as a PNG and finishes with RESULT_OK under the extra "AddressBase".
 */
package com.brivalio.brivalio2c.baidumap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.baidumap.MapClient.MapListenerCall;
import com.brivalio.brivalio2c.bean.ChatAddress;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChooseChatActivity extends BaseActivity implements OnClickListener, MapListenerCall,
		OnMapLoadedCallback {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Projection projection;
	private MapClient mapClient;
	private ListView address_listv;
	private myAdapter adapter;
	LocationClient mLocationClient = null;
	LocationClientOption option;
	protected String currentcity;
	/**
	 * Callbacks replace this list by reference, and myAdapter reads it on every getCount and
	 * getView call. Each replacement must therefore be followed by notifyDataSetChanged.
	 */
	protected List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	public boolean isfirst = true;
	private ChatAddress chatAddress;
	/**
	 * Holds the snapshot area built for the last row tap, in pixels.
	 */
	private Rect rect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialized before a layout containing a MapView is inflated, so
		// this has to come before setContentView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.text);
		setActionTitle("选择地址");
		chatAddress = new ChatAddress();
		// mapClient must exist before initViews, because initViews ends with
		// mapClient.getlocation().
		mapClient = MapClient.getInstancs(this, this);
		initViews();
		initEvents();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initViews() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		projection = mBaiduMap.getProjection();
		mBaiduMap.setOnMapTouchListener(new OnMapTouchListener() {
			public void onTouch(MotionEvent arg0) {
				switch (arg0.getAction()) {

				// when the finger is lifted, re-center on the point under the middle of the map
				case MotionEvent.ACTION_UP:
					if (projection == null) {
						projection = mBaiduMap.getProjection();
					}
					if (projection != null) {
						// The probe point is half the screen width across and the map's vertical
						// middle down. For example, a map at y=200 with height 800 gives
						// y=200+400=600.
						LatLng latlng = projection.fromScreenLocation(new Point(mScreenWidth / 2, (int) mMapView.getY() + mMapView.getHeight() / 2));
						moveMap2Point(latlng);
					}
					break;
				}

			}

		});

		address_listv = (ListView) findViewById(R.id.address_listv);
		adapter = new myAdapter();
		address_listv.setAdapter(adapter);
		// The location request is sent last, so the list, adapter and map are ready when
		// mapListenerCall fires.
		mBaiduMap.setOnMapLoadedCallback(this);
		mapClient.getlocation();

	}

	@Override
	protected void initEvents() {
		address_listv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// sign1false is set true by poiListenerCall and false by reverseGeoCodeCall. Only
				// in the first case is the city taken from the tapped POI.
				if (sign1false) {
					chatAddress.setCityName(poiList.get(position).city);
					chatAddress.setDistrict(poiList.get(position).city);
				}
				PoiInfo poi = poiList.get(position);
				chatAddress.setLatitude(poi.location.latitude);
				chatAddress.setLongitude(poi.location.longitude);
				chatAddress.setAddress(poi.address);
				chatAddress.setName(poi.name);
				// snapshot a region around the map centre to attach as the address picture
				int dip60 = DisplayUitl.dip2px(ChooseChatActivity.this, 60);
				// The snapshot is 1.5 times as wide as it is tall. For example, if dip60 is 180
				// px, dip90 is 270, giving a 540×360 rectangle.
				int dip90 = (dip60 * 3) / 2;
				// This is computed as (height + y) / 2. A map at y=200 with height 800 gives 500.
				int centryy = (int) (mMapView.getHeight() + mMapView.getY()) / 2;
				int centryx = (int) (mMapView.getX() + mMapView.getWidth()) / 2;
				rect = new Rect(centryx - dip90, centryy - dip60, centryx + dip90, centryy + dip60);
				mBaiduMap.snapshotScope(rect, new SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap bitmap) {
						// A random UUID name gives every pick its own file, so earlier snapshots
						// are never overwritten.
						String filePath = PhotoUtils.MESSAGEIMA_PATH + UUID.randomUUID().toString() + ".png";
						// If no bitmap arrives, nothing is saved and the activity stays open with
						// no result set.
						if (bitmap != null && chatAddress != null) {
							PhotoUtils.savePhotoToSDCard(bitmap, filePath);
							chatAddress.setPhoto(filePath);
							setResult(Activity.RESULT_OK, getIntent().putExtra("AddressBase", chatAddress));
							sign1True = false;
							finish();
						}
					}
				});
			}
		});

	}

	@Override
	protected void onDestroy() {
		sign1True = false;
		// Baidu's MapView needs its lifecycle calls forwarded from the activity. onResume and
		// onPause below do the same.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapClient instance is fetched again with this activity as its listener each time the
		// activity comes to the front.
		mapClient = MapClient.getInstancs(this, this);
		System.out.println("mMapView" + mMapView);
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public boolean onMenuItemSelected(int id, MenuItem item) {
		super.onMenuItemSelected(id, item);
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Returning true marks every menu item as handled, not only home.
		return true;
	}

	/**
	 * The city and district are stored only when the fix carries a city. The re-centre then
	 * triggers a reverse geocode, whose result overwrites both fields again.
	 */
	public void mapListenerCall(BDLocation location) {
		if (location != null) {
			if (location.getCity() != null) {
				chatAddress.setCityName(location.getCity());
				chatAddress.setDistrict(location.getDistrict());
			}
			moveMap2Point(new LatLng(location.getLatitude(), location.getLongitude()));
		}

	}

	private class myAdapter extends BaseAdapter {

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
			// A recycled row view is reused, and only its two text fields are reset.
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
	public void poiListenerCall(List<com.baidu.mapapi.search.core.PoiInfo> poiList) {
		sign1false = true;
		// A result is accepted only when it is non-empty and its first entry has an address.
		// Anything else empties the current list and shows a toast.
		if (poiList != null && !poiList.isEmpty() && TextUtils.notEmpty(poiList.get(0).address)) {
			this.poiList = poiList;
		} else {
			this.poiList.clear();
			showShortToast("暂无搜索结果");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onMapLoaded() {

	}

	public void reverseGeoCodeCall(ReverseGeoCodeResult reverseGeoCodeResult) {
		// A null or failed geocode is ignored, so the list and city fields keep their previous
		// values.
		if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
			sign1false = false;
			chatAddress.setCityName(reverseGeoCodeResult.getAddressDetail().city);
			chatAddress.setDistrict(reverseGeoCodeResult.getAddressDetail().district);
			if (reverseGeoCodeResult.getPoiList() != null) {
				poiList = reverseGeoCodeResult.getPoiList();
			} else {
				showShortToast("暂无搜索结果");
				poiList.clear();
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void moveMap2Point(LatLng latlng) {
		// Every re-centre also resets the zoom to level 16.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 16));
		mapClient.getReceiveGeoCode(latlng);
	}

	/**
	 * The network callbacks required by the listener interface are left empty here.
	 */
	@Override
	public void onSuccess(String url, String t) {

	}

	@Override
	public void onFinish(String url) {

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {

	}

	@Override
	public void onPreStart(String url) {

	}

}
