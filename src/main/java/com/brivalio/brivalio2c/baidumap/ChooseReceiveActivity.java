/*
 * Lets the user choose a receiving address, either by dragging a Baidu map or by typing in an
 * action-bar search box, and returns it as a ReceivingAddress under the extra "AddressBase". The
 * starting point is the incoming address when it has non-zero coordinates, or otherwise a location
 * fix delivered to mapListenerCall. Each map re-centre requests a reverse geocode, whose POI list
 * fills the list while the map is visible. Non-empty search text hides the map and sends POI
 * searches in the stored city, and their results arrive in poiListenerCall. Picking a search
 * result needs one more reverse geocode to fill in the city and district. pickPending carries that
 * pick across to reverseGeoCodeCall, which then finishes the activity.
 */
package com.brivalio.brivalio2c.baidumap;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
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
import com.brivalio.brivalio2c.bean.ReceivingAddress;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseReceiveActivity extends BaseActivity implements OnClickListener, MapListenerCall,
		OnMapLoadedCallback {

	private MapView mMapView;
	private EditText searchEditText;
	private BaiduMap mBaiduMap;
	private Projection projection;
	private MapClient mapClient;
	private ListView address_listv;
	private myAdapter adapter;
	LocationClient mLocationClient = null;
	LocationClientOption option;
	protected String currentcity;
	/**
	 * Callbacks either swap or clear this list. myAdapter reads it directly, so
	 * notifyDataSetChanged follows every change.
	 */
	protected List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	public boolean isfirst = true;
	private ReceivingAddress receiveAddress;
	private ImageButton searchclear_but;
	private RelativeLayout mMapView_layout;
	/**
	 * Set only when a search result is tapped. reverseGeoCodeCall reads it and clears it at entry,
	 * so each lookup uses it at most once, even when the lookup fails.
	 */
	private boolean pickPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.text);
		// getSerializableExtra returns null when the caller passed no address, and a blank address
		// is used instead.
		receiveAddress = (ReceivingAddress) getIntent().getSerializableExtra("AddressBase");
		if (receiveAddress == null) {
			receiveAddress = new ReceivingAddress();
		}
		// initViews already fetches mapClient itself, because it may call moveMap2Point or
		// getlocation. The later call at the end of onCreate fetches it again.
		initViews();
		initEvents();
		mapClient = MapClient.getInstancs(this, this);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initViews() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView_layout = (RelativeLayout) findViewById(R.id.bmapView_layout);
		mBaiduMap = mMapView.getMap();
		// The inflater must be set here because myAdapter.getView inflates rows with it.
		inflater = LayoutInflater.from(this);
		mapClient = MapClient.getInstancs(this, this);
		View cearchview = inflater.inflate(R.layout.address_action_search, null);
		// The search box is placed in the action bar as a custom view rather than in the content
		// layout.
		getActionBar().setCustomView(cearchview,
				new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		searchEditText = (EditText) cearchview.findViewById(R.id.address_search_edit);
		// The box is prefilled only for a preset address with a non-zero latitude, using its name
		// when present and its address otherwise. Prefilling fires the text watcher, so a search
		// starts at once.
		if (receiveAddress.getLatitude() != 0.0) {
			if (TextUtils.notEmpty(receiveAddress.getName())) {
				searchEditText.setText(receiveAddress.getName());
			} else if (TextUtils.notEmpty(receiveAddress.getAddress())) {
				searchEditText.setText(receiveAddress.getAddress());
			}
		}
		searchclear_but = (ImageButton) cearchview.findViewById(R.id.address_searchclear_but);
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
						// middle down. For example, a map at y=150 with height 600 gives
						// y=150+300=450.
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
		mBaiduMap.setOnMapLoadedCallback(this);
		// Both coordinates must be non-zero to use the preset. Otherwise the device location is
		// requested and handled in mapListenerCall.
		if (0.0 != receiveAddress.getLatitude() && 0.0 != receiveAddress.getLongitude()) {
			moveMap2Point(new LatLng(receiveAddress.getLatitude(), receiveAddress.getLongitude()));
		} else {
			mapClient.getlocation();
		}
	}

	@Override
	protected void initEvents() {
		searchclear_but.setOnClickListener(this);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key only hides the keyboard, because searches are already sent from
				// the text watcher on every edit. Returning true consumes every editor action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
				return true;

			}

		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Clearing the text brings the map back and re-centres on its current middle, so
				// the list again shows places near the map.
				if (s.toString() == null || s.toString().equals("")) {
					if (!mMapView_layout.isShown()) {
						mMapView_layout.setVisibility(View.VISIBLE);
						address_listv.setAdapter(adapter);
						if (projection == null) {
							projection = mBaiduMap.getProjection();
						}
						if (projection != null) {
							LatLng latlng = projection.fromScreenLocation(new Point(mScreenWidth / 2, (int) mMapView.getY() + mMapView.getHeight() / 2));
							moveMap2Point(latlng);
						}
					}
				} else {
					if (mMapView_layout.isShown()) {
						mMapView_layout.setVisibility(View.GONE);
						address_listv.setAdapter(adapter);
					}
					// Each edit sends a new search limited to receiveAddress's city. That city
					// comes from the location fix, the last reverse geocode or the incoming
					// address.
					mapClient.getpoisearch(receiveAddress.getCityName(), s.toString());
				}
			}
		});
		address_listv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiInfo poi = poiList.get(position);
				receiveAddress.setLatitude(poi.location.latitude);
				receiveAddress.setLongitude(poi.location.longitude);
				receiveAddress.setAddress(poi.address);
				receiveAddress.setName(poi.name);
				// The POI name is stored both as the name and as addressPlus.
				receiveAddress.setAddressPlus(poi.name);
				if (sign1false) {
					// search results lack city/district, so resolve them before returning
					pickPending = true;
					mapClient.getReceiveGeoCode(new LatLng(poi.location.latitude, poi.location.longitude));
					// The loading dialog stays up until reverseGeoCodeCall dismisses it.
					showLoadingDialog();
				} else {
					// The list came from a reverse geocode, which has already stored this point's
					// city and district, so the address is returned at once.
					Intent intent = getIntent().putExtra("AddressBase", receiveAddress);
					setResult(Activity.RESULT_OK, intent);
					sign1True = false;
					finish();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// MapView lifecycle calls are forwarded here and in onResume and onPause, as Baidu's
		// MapView needs.
		sign1True = false;
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		case R.id.address_searchclear_but:
			searchEditText.setText("");
			break;
		case R.id.address_search_but:
			// The text is trimmed, so whitespace-only input counts as empty and restores the map
			// just as the text watcher does.
			String content = searchEditText.getText().toString().trim();
			if (content == null || content.equals("")) {
				if (!mMapView_layout.isShown()) {
					mMapView_layout.setVisibility(View.VISIBLE);
					address_listv.setAdapter(adapter);
					if (projection == null) {
						projection = mBaiduMap.getProjection();
					}
					if (projection != null) {
						LatLng latlng = projection.fromScreenLocation(new Point(mScreenWidth / 2, (int) mMapView.getY() + mMapView.getHeight() / 2));
						moveMap2Point(latlng);
					}
				}

			} else {
				if (mMapView_layout.isShown()) {
					mMapView_layout.setVisibility(View.GONE);
					address_listv.setAdapter(adapter);
				}
				// Unlike the watcher, this search sends the trimmed text.
				mapClient.getpoisearch(receiveAddress.getCityName(), content);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK with request code 1 and non-null data is passed straight back to this
		// activity's own caller.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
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

	public void mapListenerCall(BDLocation location) {
		if (location != null) {
			// The city and district are kept only when the fix has a city. The re-centre then
			// sends a reverse geocode that can overwrite them.
			if (location.getCity() != null) {
				receiveAddress.setCityName(location.getCity());
				receiveAddress.setDistrict(location.getDistrict());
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
		// This marks the list as search results, so a later tap resolves the city before
		// returning. A result is accepted only if its first entry has an address. Otherwise the
		// list is emptied and a toast is shown.
		sign1false = true;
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
		// The dialog is dismissed on every geocode result, including results from re-centres that
		// never showed it.
		dismissLoadingDialog();
		boolean picked = pickPending;
		pickPending = false;
		// If the lookup fails after a pick, the pick is dropped because the flag is already
		// cleared. The activity stays open with no result.
		if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
			receiveAddress.setCityName(reverseGeoCodeResult.getAddressDetail().city);
			receiveAddress.setDistrict(reverseGeoCodeResult.getAddressDetail().district);
			// A pending pick means this lookup came from picking a search result, so the completed
			// address is returned. Otherwise it came from a re-centre, so only the list is
			// refreshed while the map is visible.
			if (picked) {
				Intent intent = getIntent().putExtra("AddressBase", receiveAddress);
				setResult(Activity.RESULT_OK, intent);
				sign1True = false;
				finish();
			} else if (mMapView_layout.isShown()) {
				sign1false = false;
				if (reverseGeoCodeResult.getPoiList() != null) {
					poiList = reverseGeoCodeResult.getPoiList();
				} else {
					showShortToast("暂无搜索结果");
					poiList.clear();
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void moveMap2Point(LatLng latlng) {
		// Every re-centre also resets the zoom to level 16 and requests a reverse geocode for the
		// new centre.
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
