/*
 * Lets the user pick a place on a map as the delivery centre, starting from the saved centre or
 * else the device location. MapClient does the locating, the POI search and the reverse geocoding,
 * and its answers come back through the MapListenerCall methods, which fill pickAddress and
 * poiList and refresh the list adapter. Moving or dragging the map reverse-geocodes the new
 * centre; the answer sets city and district and, while the map is shown, lists the nearby POIs.
 * Typing hides the map and searches POIs in pickAddress's city. Tapping a nearby POI saves at
 * once, while a tapped search result first waits for its own reverse geocode through
 * waitingForPick.
 */
package com.brivalio.brivalio2c.baidumap;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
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
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the delivery centre address on the map. The list shows the POIs around the map centre,
 * or the POI search results while the search box holds text. The picked place is saved as the
 * centre address and the screen returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class ChooseCentreActivity extends BaseActivity implements OnClickListener,
		MapClient.MapListenerCall, BaiduMap.OnMapLoadedCallback {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Projection projection;
	private RelativeLayout mMapView_layout;
	private EditText searchEditText;
	private ImageButton searchclear_but;
	private ListView address_listv;
	private MyAdapter adapter;
	private MapClient mapClient;
	/**
	 * Shared by the adapter and the item click; each search or geocode answer replaces the list
	 * rather than clearing it, and notifyDataSetChanged makes the list show the new one.
	 */
	private List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	/** The address being picked: city and district of the map centre, place of the picked POI. */
	private CentreAddress pickAddress;
	/** A picked search result waits for its city and district from the reverse geocode. */
	private boolean waitingForPick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be ready before the layout with the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.text);
		// Copies the saved centre's city, district, city code and coordinates but not its name or
		// address, which come from the POI picked on this screen.
		pickAddress = new CentreAddress();
		CentreAddress current = CentreAddress.getCentreAddress(this);
		if (current != null) {
			pickAddress.setCityName(current.getCityName());
			pickAddress.setDistrict(current.getDistrict());
			pickAddress.setCityCode(current.getCityCode());
			pickAddress.setLatitude(current.getLatitude());
			pickAddress.setLongitude(current.getLongitude());
		}
		// The client takes this screen as both context and listener for its answers.
		mapClient = MapClient.getInstancs(this, this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView_layout = (RelativeLayout) findViewById(R.id.bmapView_layout);
		mBaiduMap = mMapView.getMap();
		View searchView = getLayoutInflater().inflate(R.layout.address_action_search, null);
		getActionBar().setCustomView(searchView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		getActionBar().setDisplayShowCustomEnabled(true);
		searchEditText = (EditText) searchView.findViewById(R.id.address_search_edit);
		searchEditText.setHint("搜索地点");
		searchclear_but = (ImageButton) searchView.findViewById(R.id.address_searchclear_but);
		// The projection is read early but may still be null at this point; mapCentre fetches it
		// again when it is needed.
		projection = mBaiduMap.getProjection();
		address_listv = (ListView) findViewById(R.id.address_listv);
		adapter = new MyAdapter();
		address_listv.setAdapter(adapter);
		mBaiduMap.setOnMapLoadedCallback(this);
		// Starts at the saved centre, else at the device location.
		if (pickAddress.getLatitude() != 0.0 && pickAddress.getLongitude() != 0.0) {
			moveMap2Point(new LatLng(pickAddress.getLatitude(), pickAddress.getLongitude()));
		} else {
			mapClient.getlocation();
		}
	}

	@Override
	protected void initEvents() {
		searchclear_but.setOnClickListener(this);
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			public void onTouch(MotionEvent event) {
				// A drag of the map ends with the new centre looked up.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					LatLng centre = mapCentre();
					if (centre != null) {
						mapClient.getReceiveGeoCode(centre);
					}
				}
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key only hides the keyboard, because the search already runs on each
				// text change; returning true consumes every editor action.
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
				// The text is trimmed, so whitespace alone counts as empty and brings the map
				// back.
				String key = s.toString().trim();
				if (key.length() == 0) {
					// Back to the map and the places around its centre.
					if (!mMapView_layout.isShown()) {
						mMapView_layout.setVisibility(View.VISIBLE);
						LatLng centre = mapCentre();
						if (centre != null) {
							moveMap2Point(centre);
						}
					}
				} else {
					if (mMapView_layout.isShown()) {
						mMapView_layout.setVisibility(View.GONE);
					}
					// The city passed can still be null when neither the saved centre nor any
					// geocode answer has set one.
					mapClient.getpoisearch(pickAddress.getCityName(), key);
				}
			}
		});
		address_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Coordinates, name and address are stored first; the branch below only decides
				// how city and district are found.
				PoiInfo poi = poiList.get(position);
				pickAddress.setLatitude(poi.location.latitude);
				pickAddress.setLongitude(poi.location.longitude);
				pickAddress.setName(poi.name);
				pickAddress.setAddress(poi.address);
				if (mMapView_layout.isShown()) {
					// Around the map centre city and district are already known.
					savePick();
				} else {
					// The flag makes the next reverseGeoCodeCall save or reject this pick instead
					// of refreshing the list.
					waitingForPick = true;
					showLoadingDialog();
					mapClient.getReceiveGeoCode(new LatLng(poi.location.latitude, poi.location.longitude));
				}
			}
		});
	}

	/**
	 * Turns the pixel at the middle of the MapView into a coordinate, for example (540, 400) for a
	 * 1080 by 800 view; it returns null while no projection is available.
	 */
	private LatLng mapCentre() {
		if (projection == null) {
			projection = mBaiduMap.getProjection();
		}
		if (projection == null) {
			return null;
		}
		return projection.fromScreenLocation(new Point(mMapView.getWidth() / 2,
				mMapView.getHeight() / 2));
	}

	private void moveMap2Point(LatLng latlng) {
		// The zoom level is fixed at 16; the reverse geocode that follows refreshes city, district
		// and the nearby POIs.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 16));
		mapClient.getReceiveGeoCode(latlng);
	}

	private void savePick() {
		// On success the base screen's centreAddress field points to this same object, and the
		// starting intent is returned with it under AddressBase.
		if (pickAddress.saveCentreAddress(this)) {
			centreAddress = pickAddress;
			setResult(Activity.RESULT_OK, getIntent().putExtra("AddressBase", pickAddress));
			finish();
		} else {
			showShortToast("无法确定所在城市，请重新选择");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.address_searchclear_but) {
			// Clearing the text fires afterTextChanged with an empty key, which brings the map
			// back.
			searchEditText.setText("");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map client reports to the screen in front.
		mapClient = MapClient.getInstancs(this, this);
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void mapListenerCall(BDLocation location) {
		if (location != null) {
			// City and district are taken from the location only when it has a city; the geocode
			// started by moveMap2Point may replace them.
			if (location.getCity() != null) {
				pickAddress.setCityName(location.getCity());
				pickAddress.setDistrict(location.getDistrict());
			}
			moveMap2Point(new LatLng(location.getLatitude(), location.getLongitude()));
		} else {
			showShortToast("定位失败");
		}
	}

	@Override
	public void poiListenerCall(List<PoiInfo> allPoi) {
		// A null or empty search result clears the list and tells the user, instead of keeping the
		// previous results.
		if (allPoi != null && !allPoi.isEmpty()) {
			poiList = allPoi;
		} else {
			poiList = new ArrayList<PoiInfo>();
			showShortToast("暂无搜索结果");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void reverseGeoCodeCall(ReverseGeoCodeResult result) {
		// An answer counts as found only with no error and an address detail; otherwise
		// pickAddress keeps its earlier city and district.
		boolean found = result != null && result.error == SearchResult.ERRORNO.NO_ERROR
				&& result.getAddressDetail() != null;
		if (found) {
			pickAddress.setCityName(result.getAddressDetail().city);
			pickAddress.setDistrict(result.getAddressDetail().district);
		}
		// A pending pick is resolved by the first answer that arrives after it, whether that
		// answer found a city or not.
		if (waitingForPick) {
			waitingForPick = false;
			dismissLoadingDialog();
			if (found) {
				savePick();
			} else {
				showShortToast("无法确定所在城市，请重新选择");
			}
		} else if (found && mMapView_layout.isShown()) {
			poiList = result.getPoiList() != null ? result.getPoiList() : new ArrayList<PoiInfo>();
			adapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {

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
				convertView = getLayoutInflater().inflate(R.layout.item_address, parent, false);
			}
			// When TextUtils.notEmpty rejects the address, empty text is set, so a recycled row
			// drops the previous POI's address.
			PoiInfo poi = poiList.get(position);
			((TextView) convertView.findViewById(R.id.address_name)).setText(poi.name);
			((TextView) convertView.findViewById(R.id.address_content)).setText(
					TextUtils.notEmpty(poi.address) ? poi.address : "");
			return convertView;
		}
	}

	/**
	 * These HTTP callbacks are empty because this screen's lookups go through MapClient's listener
	 * methods instead.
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
