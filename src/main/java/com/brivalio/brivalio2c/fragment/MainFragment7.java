/*
 * Runs the home screen inside MainActivity. It gets a location, either a cached address under ten
 * minutes old or a fresh fix from MapClient, and posts it with the user token to the home
 * endpoint. From the reply it fills an ad carousel and a list of nearby stores. The location lives
 * in the activity's shared centreAddress, which this code both reads and writes. The ads, stores
 * and menu lists stay in fields, so a recreated view is rebuilt from them without a new request.
 * cutLayout gets 3 when a request starts, 1 on success and 2 on failure or code 907.
 */
package com.brivalio.brivalio2c.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivalio.brivalio2c.BaseFragment;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.CardAllActivity;
import com.brivalio.brivalio2c.activity.CopyOfHealthDateActivity;
import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.activity.NearbyStoreActivity;
import com.brivalio.brivalio2c.activity.PharmacistList;
import com.brivalio.brivalio2c.activity.SelectLocationActivity;
import com.brivalio.brivalio2c.activity.StoreSingePageActivity;
import com.brivalio.brivalio2c.activity.WebViewActivity;
import com.brivalio.brivalio2c.baidumap.MapClient;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.StoreSupportBean;
import com.brivalio.brivalio2c.myview.AutoScrollViewPager;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Handles clicks on its own views and location callbacks from MapClient. The HTTP callbacks below
 * receive replies for the requests it starts with itself as callback.
 */
public class MainFragment7 extends BaseFragment implements View.OnClickListener,MapClient.MapListenerCall {
	// 顶部广告
	private AutoScrollViewPager advertisement_viewpager;
	private LinearLayout nearstore_layout;
	private LinearLayout tonearstore_layout;
	private RadioGroup advertisement_radiogroup;
	/**
	 * The cast in onCreateView needs the host to be a MainActivity; any other host throws
	 * ClassCastException.
	 */
	MainActivity context;
	private View view;
	// 滚动
	private AdvertisementAdapter advertisementAdapter;
	/**
	 * Replaced as a whole on each successful reply; whetherReresh edits the cart amounts of its
	 * entries in place.
	 */
	private List<DrugStoreBean> drugstorelist = new ArrayList<DrugStoreBean>();
	/**
	 * Each entry pairs menu_code (name) with menuname (value).
	 */
	List<NameValuePair> funcations = new ArrayList<NameValuePair>();
	/**
	 * Each entry pairs the picture address (name) with the link (value); the adapter and the
	 * indicator dots both size themselves from this list.
	 */
	List<NameValuePair> advertisements = new ArrayList<NameValuePair>();
	private LinearLayout fujinmendian, zixunyaoshi, youhuihuodong,
	jiankangdangan;
	/**
	 * Set true by any reply except TOKENPASS, even an error code or a body that fails to parse,
	 * and never reset here.
	 */
	boolean isHttpComplation = false;
	/**
	 * Holds the reply's integer storeid as decimal text.
	 */
	private String quickBuyDrug;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in the inherited field so nearstoreRefresh can inflate the store rows later.
		this.inflater = inflater;
		context = (MainActivity) getActivity();
		view = inflater.inflate(R.layout.main_activity_home, null);
		initView();
		initEvent();
		// The lists outlive the view, so a recreated view that already has menu data redraws it
		// instead of requesting again.
		if (!funcations.isEmpty()) {
			refreshUi();
			cutLayout(1);
		} else {
			if (!isHttpComplation) {
				// 如果没有经纬度上报经纬度获取经纬度
				if (context.centreAddress != null
						&& TextUtils
						.notEmpty(context.centreAddress.getAddress())
						&& System.currentTimeMillis()
						- context.centreAddress.getDate() < 100 * 6000) {
					intenet();
				} else {
					// Otherwise a location fix is requested; the dialog is dismissed in
					// mapListenerCall.
					context.showLoadingDialog();
					MapClient.getInstancs(context, this).getlocation();
					MainActivity.asdasd.setText("正在定位···");
				}
			}
		}
		return view;
	}

	private void initView() {
		advertisement_viewpager = (AutoScrollViewPager) view
				.findViewById(R.id.main_page_Advertisement_viewpager);
		advertisement_viewpager.startAutoScroll(6000);
		nearstore_layout = (LinearLayout) view
				.findViewById(R.id.main_page_nearstore_layout);
		tonearstore_layout = (LinearLayout) view
				.findViewById(R.id.main_page_tonearstore_layout);
		advertisement_radiogroup = (RadioGroup) view
				.findViewById(R.id.main_page_advertisement_radiogroup);
		fujinmendian = (LinearLayout) view
				.findViewById(R.id.mainActivity_fujinmendian);
		zixunyaoshi = (LinearLayout) view
				.findViewById(R.id.mainActivity_zixunyaoshi);
		youhuihuodong = (LinearLayout) view
				.findViewById(R.id.mainActivity_youhuihuodong);
		jiankangdangan = (LinearLayout) view
				.findViewById(R.id.mainActivity_jiankangdangan);
		initViceView(view);
	}

	private void initEvent() {
		tonearstore_layout.setOnClickListener(this);
		advertisement_viewpager
		.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Works because refreshUi gives each indicator button the id of its page index.
				advertisement_radiogroup.check(position);
			}

			@Override
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		fujinmendian.setOnClickListener(this);
		zixunyaoshi.setOnClickListener(this);
		youhuihuodong.setOnClickListener(this);
		jiankangdangan.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Redraws from the stored lists and restores the inherited windowState only after a reply
		// has arrived.
		if (isHttpComplation) {
			cutLayout(windowState);
			refreshUi();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainActivity_fujinmendian:
			startActivity(new Intent(context, NearbyStoreActivity.class));
			break;
		case R.id.mainActivity_zixunyaoshi:
			startActivity(new Intent(context, PharmacistList.class));
			break;
		case R.id.mainActivity_youhuihuodong:
			startActivity(new Intent(context, CardAllActivity.class));
			break;
		case R.id.mainActivity_jiankangdangan:
			startActivity(new Intent(context, CopyOfHealthDateActivity.class));
			break;
		case R.id.main_page_tonearstore_layout:
			startActivity(new Intent(context, NearbyStoreActivity.class));
			break;
		case R.id.vice_but:
			// The button text picks the action; onSuccess sets 切换地址 for code 907 and onFailure
			// sets 重新加载.
			if (vice_but.getText().equals("切换地址")) {
				context.dismissLoadingDialog();
				startActivity(new Intent(context, SelectLocationActivity.class));
			} else if (vice_but.getText().equals("重新加载")) {
				cutLayout(3);
				HttpUtils_2.HttpRefersh(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows one full-width image per advertisements entry.
	 */
	private class AdvertisementAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return advertisements.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new ImageView is built for each page; destroyItem removes it again.
			ImageView imap = new ImageView(context);
			imap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the entry at click time, so it follows the current contents of
					// advertisements.
					String url = advertisements.get(position).getValue();
					if (url != null && advertisements.size() > 0) {
						Intent intent = new Intent();
						// A link "u" and user id 5 give the path "u?shareuserid=5".
						intent.putExtra("path", url + "?shareuserid="
								+ context.userBean.getId());
						intent.putExtra("isshare", true);
						intent.setClass(context, WebViewActivity.class);
						startActivity(intent);
					}
				}
			});
			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DisplayUitl.dip2px(context, 90));
			imap.setScaleType(ImageView.ScaleType.FIT_XY);
			imap.setLayoutParams(lp);
			// The pair's name holds the picture address; an empty one shows the default drawable.
			String photourl = advertisements.get(position).getName();
			if (TextUtils.notEmpty(photourl)) {
				PhotoUtils.displayImage(context, photourl, imap,
						R.drawable.defaultp);
			} else {
				imap.setImageResource(R.drawable.defaultp);
			}
			container.addView(imap, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return imap;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so
			// replaced ads show up.
			return POSITION_NONE;
		}
	}

	public void refreshUi() {
		// The adapter is created once, on first refresh; later refreshes only notify it.
		if (advertisement_viewpager.getAdapter() == null) {
			advertisement_viewpager
			.setAdapter(advertisementAdapter = new AdvertisementAdapter());
		} else {
			advertisementAdapter.notifyDataSetChanged();
		}
		nearstoreRefresh();
		advertisement_radiogroup.removeAllViews();
		// Indicator dots are built only for two or more ads, so with zero or one ad the group
		// stays empty.
		if (advertisements.size() > 1) {
			for (int i = 0; i < advertisements.size(); i++) {
				RadioButton rb = new RadioButton(context);
				if (i < advertisements.size() - 1) {
					rb.setPadding(0, 0, DisplayUitl.dip2px(context, 5), 0);
				}
				// The id equals the page index so the page listener can check(position); every dot
				// except the last gets a 5 dp right gap.
				rb.setId(i);
				if (i == 0) {
					rb.setChecked(true);
				}
				rb.setButtonDrawable(R.drawable.viewpage_indexsign_bg);
				advertisement_radiogroup.addView(rb, i);
			}
		}
	}

	public void nearstoreRefresh() {
		// Rows are rebuilt from scratch each time, so repeated calls never duplicate them.
		nearstore_layout.removeAllViews();
		for (final DrugStoreBean dsb : drugstorelist) {
			View view = inflater.inflate(R.layout.item_drugstore, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,StoreSingePageActivity.class);
					// Only the store id is passed on, in a new bean.
					DrugStoreBean dsb1 = new DrugStoreBean();
					dsb1.setId(dsb.getId());
					intent.putExtra("DrugStoreBean", dsb1);
					context.startActivity(intent);
				}
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, 2);
			view.setLayoutParams(lp);
			TextView drugstore_name = (TextView) view
					.findViewById(R.id.textView1);
			drugstore_name.setText(dsb.getStoreName());
			TextView drugstore_distance = (TextView) view
					.findViewById(R.id.textView2);
			drugstore_distance.setText(dsb.getDeliverSpeed() + "分钟");
			TextView item_drugstore_address = (TextView) view
					.findViewById(R.id.textView4);
			item_drugstore_address.setText(dsb.getDistance());
			// A null amount leaves the badge as inflated. Otherwise the amount must be integer
			// text or parseInt throws, and the badge shows only above zero.
			if (dsb.getShopcartotalAmount() != null) {
				int shopcar_txt = Integer
						.parseInt(dsb.getShopcartotalAmount());
				((TextView) view.findViewById(R.id.item_drugstore_txt))
				.setText(dsb.getShopcartotalAmount());
				if (shopcar_txt > 0) {
					view.findViewById(R.id.item_drugstore_txt).setVisibility(
							View.VISIBLE);
				} else {
					view.findViewById(R.id.item_drugstore_txt).setVisibility(
							View.GONE);
				}
			}
			PhotoUtils.displayImage(context, dsb.getPictures(),
					((ImageView) view.findViewById(R.id.item_drugstore_ima)),
					R.drawable.defaultp);
			RatingBar rb = (RatingBar) view
					.findViewById(R.id.item_drugstore_ratingBar);
			// commentScore must be numeric text for Float.valueOf.
			rb.setRating(Float.valueOf(dsb.getCommentScore()));
			LinearLayout support_layout = (LinearLayout) view
					.findViewById(R.id.item_drugstore_support_layout);
			if (dsb.getSupport() != null) {
				for (int i = 0; i < dsb.getSupport().size(); i++) {

					View supportview = inflater.inflate(
							R.layout.store_support_layout, null);
					TextView support_txt1 = ((TextView) supportview
							.findViewById(R.id.support_txt1));

					// mutate gives this tag its own background drawable, so setting its colour
					// does not recolour other views that share the drawable.
					GradientDrawable txt1bg = (GradientDrawable) support_txt1
							.getBackground().mutate();
					if (TextUtils.notEmpty(((StoreSupportBean) dsb.getSupport().get(i))
							.getBackgroundColor())) {
						String d = ((StoreSupportBean) dsb.getSupport().get(i)).getBackgroundColor();
						// Example: "#1af" becomes "#11aaff".
						if (d.length() == 4 && d.charAt(0) == '#') {
							d = "#" + d.charAt(1) + d.charAt(1) + d.charAt(2)
									+ d.charAt(2) + d.charAt(3) + d.charAt(3);
						}
						// A #rgb colour is widened to #rrggbb, then colours of length 7, 9 or 4
						// are passed to Color.parseColor. Any other
						// non-empty length gets the fixed fallback colour, and an empty colour
						// leaves the background as inflated.
						if (d.length() == 7 || d.length() == 9
								|| d.length() == 4) {
							int color = Color.parseColor(d);
							txt1bg.setColor(Integer.valueOf(color + ""));
						} else {
							txt1bg.setColor(Color.parseColor("#17c5b3"));
						}
					}

					support_txt1
					.setText(((StoreSupportBean) dsb.getSupport().get(i)).getAbbreviation());
					TextView support_txt2 = ((TextView) supportview
							.findViewById(R.id.support_txt2));
					support_txt2.setText(((StoreSupportBean) dsb.getSupport().get(i))
							.getDisplayName());
					// Tags are added at index i, in the order of getSupport.
					support_layout.addView(supportview, i);
				}
			}
			nearstore_layout.addView(view);
		}

	}

	/**
	 * cutLayout(2) is overridden at once by the cutLayout(3) in intenet.
	 */
	public void updataAddress() {
		cutLayout(2);
		intenet();
	}

	/**
	 * Sends the current centreAddress to the home endpoint. Without an address it does nothing
	 * beyond switching the layout.
	 */
	private void intenet() {
		// Runs before the checks, so the layout is switched even when no request follows.
		cutLayout(3);
		if (context == null) {
			return;
		}
		if (context.centreAddress == null
				|| !TextUtils.notEmpty(context.centreAddress.getAddress())) {
			return;
		}
		context.updataAddress();

		HttpParams httpParams = new HttpParams();
		// Sent as city and district joined by a comma, e.g. "C,D".
		httpParams.put("cityname",
				context.centreAddress.getCityName() + ","
						+ context.centreAddress.getDistrict());
		System.out.println(  context.centreAddress.getDistrict());
		httpParams.put("longitude", context.centreAddress.getLongitude() + "");
		System.out.println(  context.centreAddress.getLongitude());
		httpParams.put("latitude", context.centreAddress.getLatitude() + "");
		httpParams.put("address", context.centreAddress.getAddress());
		System.out.println(  context.centreAddress.getAddress());
		// userBean must be set or this line throws.
		httpParams.put("token", context.userBean.getToken());

		// The reply comes back through onPreStart, onSuccess or onFailure, and onFinish.
		HttpUtils_2.HttpRequest(context.kJHttp, HttpInterface.mainf11,
				httpParams, this, false);
	}

	private void initViceView(View view) {
		vice_but = (Button) view.findViewById(R.id.vice_but);
		vice_but.setOnClickListener(this);
		vice_txt = (TextView) view.findViewById(R.id.vice_txt);
		vice_ima = (ImageView) view.findViewById(R.id.vice_ima);
		main_layout = view.findViewById(R.id.main_layout);
		// vice_but, vice_txt, vice_ima and main_layout are inherited fields that cutLayout uses;
		// they are bound here before any call to it.
		vice_txt.setBackgroundResource(R.drawable.sousuogengduo);
	}

	@Override
	public void mapListenerCall(BDLocation location) {
		// Dismisses the dialog shown in onCreateView, whether or not the fix succeeded.
		context.dismissLoadingDialog();
		// 不行
		if (location == null || location.getCity() == null) {
			// With no usable fix, a stored address with a city and non-zero coordinates is used
			// instead; otherwise no request is made.
			if (context.centreAddress.getCityName() != null
					&& 0 != context.centreAddress.getLatitude()
					&& 0 != context.centreAddress.getLongitude()) {
				intenet();
			}
			return;
		}
		// The fix overwrites the shared address and is saved before the request, so intenet sends
		// it.
		context.centreAddress.setLatitude(location.getLatitude());
		context.centreAddress.setLongitude(location.getLongitude());
		context.centreAddress.setCityName(location.getCity());
		context.centreAddress.setDistrict(location.getDistrict());
		context.centreAddress.setAddress(location.getAddrStr());
		context.centreAddress.setName(location.getBuildingName());
		context.centreAddress.saveCentreAddress(context);
		intenet();
	}

	@Override
	public void reverseGeoCodeCall(ReverseGeoCodeResult result) {
	}

	@Override
	public void onFinish(String url) {
		context.dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		context.showLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// A TOKENPASS reply is left to the base class and leaves isHttpComplation unchanged.
		if (url.equals(HttpInterface.TOKENPASS)) {
			return;
		}
		isHttpComplation = true;
		try {
			JSONObject json = new JSONObject(t);
			HttpResponseBean hrb = HttpResponseBean.jsonResolve(json);
			// Code 907 sets the image and button for cutLayout(2); the button then opens address
			// selection.
			if (hrb.getCode() == 907) {
				vice_ima_ima = R.drawable.no_service;
				vice_but_txt = "切换地址";
				cutLayout(2);
				return;
			}
			// 如果云端交互成功
			if (hrb.isSuccess()) {
				// Every key read below must be present, or JSONException ends the parse with only
				// some fields updated.
				cutLayout(1);
				JSONObject obj = new JSONObject(hrb.getObj());
				quickBuyDrug = obj.getInt("storeid") + "";
				JSONArray adsMap = obj.getJSONArray("adsMap");
				JSONArray storeMapList = obj.getJSONArray("storeMapList");
				JSONArray appMenu = obj.getJSONArray("appMenu");
				String openCityId = obj.getString("openCityId");

				CentreAddress centreAddress = new CentreAddress();
				centreAddress.setCityCode(openCityId);
				// Only the city code is filled into this new object before saving the city id.
				centreAddress.saveCityId(context);
				// Cleared before refilling, so ads from an earlier reply do not stay.
				advertisements.clear();
				for (int i = 0; i < adsMap.length(); i++) {
					JSONObject advertisementOb = adsMap.getJSONObject(i);
					advertisements.add(new BasicNameValuePair(advertisementOb
							.getString("pic"), advertisementOb
							.getString("url")));
				}
				drugstorelist = DrugStoreBean.jsonResolve(storeMapList);
				if (drugstorelist.isEmpty()) {

				}
				funcations.clear();
				for (int i = 0; i < appMenu.length(); i++) {
					JSONObject appMenuOb = appMenu.getJSONObject(i);
					funcations.add(new BasicNameValuePair(appMenuOb
							.getString("menu_code"), appMenuOb
							.getString("menuname")));
				}
				// Redraws after all three lists are replaced, so the carousel and store rows match
				// the same reply.
				refreshUi();
			} else {
				// Any other failure only shows the server's message, if there is one, and leaves
				// the lists untouched.
				if (TextUtils.notEmpty(hrb.getMessage())) {
					context.showShortToast(hrb.getMessage());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// Sets the image and the 重新加载 label that cutLayout(2) shows; the button then calls
		// HttpRefersh.
		vice_ima_ima = R.drawable.no_network;
		vice_but_txt = "重新加载";
		cutLayout(2);
	}

	public void whetherReresh(String storeid, String amount) {
		// storeid must be non-null. The rows are rebuilt once for each matching store, so with no
		// match nothing is redrawn.
		for (int i = 0; i < drugstorelist.size(); i++) {
			String id = drugstorelist.get(i).getId();
			if (storeid.equals(id)) {
				drugstorelist.get(i).setShopcartotalAmount(amount);
				nearstoreRefresh();
			}
		}
	}

	@Override
	public void poiListenerCall(List<PoiInfo> poiList) {
	}
}
