/*
 * Builds a home screen that fills itself from a server response keyed to the user's location. When
 * the view is created it either renders data already held in the fragment or, with no data yet,
 * sends the request straight away (if the host activity has a stored address) or first asks
 * MapClient for a location and sends it from mapListenerCall. onSuccess fills three shared lists
 * (advertisements, function menu entries, nearby stores), and refreshUi then renders them into two
 * pagers with radio-button page indicators and a stack of store rows. The two inner PagerAdapters
 * read those lists directly, so the lists must be refilled before refreshUi runs. Code 907, parse
 * errors and network failures switch to an alternate layout whose button either opens address
 * selection or repeats the request.
 */
package com.brivalio.brivalio2c.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivalio.brivalio2c.BaseFragment;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.DoctorList;
import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.activity.NearbyStoreActivity;
import com.brivalio.brivalio2c.activity.SelectLocationActivity;
import com.brivalio.brivalio2c.activity.StoreContentActivity;
import com.brivalio.brivalio2c.activity.WebViewActivity;
import com.brivalio.brivalio2c.baidumap.MapClient;
import com.brivalio.brivalio2c.baidumap.MapClient.MapListenerCall;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.StoreSupportBean;
import com.brivalio.brivalio2c.myview.AutoScrollViewPager;
import com.brivalio.brivalio2c.pharmacistlist.PharmacistList;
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
 * 首页Fragment
 * 
 */
public class MainFragment5 extends BaseFragment implements OnClickListener,MapListenerCall
{

	/**
	 * Auto-scrolls every 6000 ms (started in initView); its page changes move the advertisement
	 * radio indicator.
	 */
	private AutoScrollViewPager advertisement_viewpager;
	private ViewPager function_viewpager;
	private LinearLayout nearstore_layout, tonearstore_layout;
	private RadioGroup function_radiogroup, advertisement_radiogroup;
	MainActivity context;
	private AdvertisementAdapter advertisementAdapter;
	private FunctionAdapter functionAdapter;
	private View view;
	/**
	 * Replaced as a whole by each successful response; every store becomes one inflated row in
	 * nearstore_layout.
	 */
	private List<DrugStoreBean> drugstorelist = new ArrayList<DrugStoreBean>();
	/**
	 * Each pair holds the menu code as name and the label as value; FunctionAdapter shows eight
	 * entries per page.
	 */
	List<NameValuePair> funcations = new ArrayList<NameValuePair>();
	/**
	 * Each pair holds the picture URL as name and the link opened in WebViewActivity as value.
	 */
	List<NameValuePair> advertisements = new ArrayList<NameValuePair>();
	/**
	 * Store id taken from the last successful response; the menu entry with code 5555 opens this
	 * store.
	 */
	private String quickBuyDrug;
	/**
	 * Set at the start of every onSuccess call, including error codes and JSON failures, so it
	 * blocks a new request in onCreateView and lets onResume reapply windowState.
	 */
	boolean isHttpComplation = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		// Assumes the host is MainActivity, whose centreAddress, userBean and kJHttp fields the
		// request code reads.
		context = (MainActivity) getActivity();
		view = inflater.inflate(R.layout.main_page_activity, null);
		initView();
		initEvent();
		// funcations lives in the fragment instance, so when the view is recreated after a load,
		// the held lists are rendered again without a new request.
		if(funcations.isEmpty()){
			if (!isHttpComplation)
			{
				// With a stored address the request goes out at once; otherwise MapClient reports
				// the location later through mapListenerCall, which then sends the request.
				if (context.centreAddress != null && TextUtils.notEmpty(context.centreAddress.getAddress()))
				{
					intenet();
				} else
				{
					context.showLoadingDialog();
					MapClient.getInstancs(context, this).getlocation();
					context.setActionTitle("正在定位···");
				}
			}
		}else{
			refreshUi();
			cutLayout(1);
		
		}
		return view;
	}

	private void initView()
	{
		advertisement_viewpager = (AutoScrollViewPager) view.findViewById(R.id.main_page_Advertisement_viewpager);
		advertisement_viewpager.startAutoScroll(6000);
		function_viewpager = (ViewPager) view.findViewById(R.id.main_page_function_viewpager);
		nearstore_layout = (LinearLayout) view.findViewById(R.id.main_page_nearstore_layout);
		tonearstore_layout = (LinearLayout) view.findViewById(R.id.main_page_tonearstore_layout);
		function_radiogroup = (RadioGroup) view.findViewById(R.id.main_page_function_radiogroup);
		advertisement_radiogroup = (RadioGroup) view.findViewById(R.id.main_page_advertisement_radiogroup);
		initViceView(view);
	}

	private void initEvent()
	{
		tonearstore_layout.setOnClickListener(this);
		advertisement_viewpager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0)
			{
				// refreshUi gives each indicator an id equal to its page index, so checking the
				// page number selects the matching radio button.
				advertisement_radiogroup.check(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});
		function_viewpager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0)
			{
				function_radiogroup.check(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});
	}


	@Override
	public void onResume()
	{
		if(isHttpComplation){
			// Reapplies the layout state last chosen once a response has arrived, so the screen
			// comes back in the same success or error state.
			cutLayout(windowState);
		}
		super.onResume();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.main_page_tonearstore_layout:
			startActivity(new Intent(context, NearbyStoreActivity.class));
			break;
		case R.id.vice_but:
			// The button text comes from vice_but_txt set in onSuccess or onFailure: after code
			// 907 it opens address selection, after a failure it shows the loading state and hands
			// this listener to HttpUtils_2.HttpRefersh to repeat the request.
			if (vice_but.getText().equals("切换地址"))
			{
				context.dismissLoadingDialog();
				startActivity(new Intent(context, SelectLocationActivity.class));
			}else if (vice_but.getText().equals("重新加载"))
			{
				cutLayout(3);
				HttpUtils_2.HttpRefersh(this);
			}
			break;
		}
	}

	/**
	 * Rebuilds every part of the screen from the current lists; call it only after the lists have
	 * been refilled.
	 */
	public void refreshUi()
	{

		// Adapters are created once per view and only notified afterwards; because both return
		// POSITION_NONE, every page is rebuilt from the new list contents.
		if (advertisement_viewpager.getAdapter() == null)
		{
			advertisement_viewpager.setAdapter(advertisementAdapter = new AdvertisementAdapter());
		} else
		{
			advertisementAdapter.notifyDataSetChanged();
		}

		if (function_viewpager.getAdapter() == null)
		{
			function_viewpager.setAdapter(functionAdapter = new FunctionAdapter());
		} else
		{
			functionAdapter.notifyDataSetChanged();
		}

		// Store rows are removed and inflated again on each call, so repeated calls never
		// duplicate rows.
		nearstore_layout.removeAllViews();
		for (int i = 0; i < drugstorelist.size(); i++)
		{
			final DrugStoreBean dsb = drugstorelist.get(i);
			View view = inflater.inflate(R.layout.item_drugstore, null);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(context, StoreContentActivity.class);
					// Only the store id is passed on; StoreContentActivity receives a fresh bean
					// rather than the listed one.
					DrugStoreBean dsb1 = new DrugStoreBean();
					dsb1.setId(dsb.getId());
					intent.putExtra("DrugStoreBean", dsb1);
					context.startActivity(intent);
				}
			});
			android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, 2);
			view.setLayoutParams(lp);
			((TextView) view.findViewById(R.id.textView1)).setText(dsb.getStoreName());
			((TextView) view.findViewById(R.id.textView2)).setText(dsb.getDeliverSpeed() + "分钟");
			((TextView) view.findViewById(R.id.textView4)).setText(dsb.getDistance());
			PhotoUtils.displayImage(context, dsb.getPictures(), (ImageView) view.findViewById(R.id.item_drugstore_ima), R.drawable.defaultp);
			RatingBar rb = (RatingBar) view.findViewById(R.id.item_drugstore_ratingBar);
			rb.setRating(Float.valueOf(dsb.getCommentScore()));
			LinearLayout support_layout = (LinearLayout) view.findViewById(R.id.item_drugstore_support_layout);
			if (dsb.getSupport() != null)
			{
				for (int j = 0; j < dsb.getSupport().size(); j++)
				{
					View supportview = inflater.inflate(R.layout.store_support_layout, null);
					TextView support_txt1 = (TextView) supportview.findViewById(R.id.support_txt1);
					// mutate() gives this view its own drawable state, so changing the color does
					// not recolor other views that share the same background resource.
					GradientDrawable txt1bg = (GradientDrawable) support_txt1.getBackground().mutate();
					if (TextUtils.notEmpty(((StoreSupportBean) dsb.getSupport().get(j)).getBackgroundColor()))
					{
						String d = ((StoreSupportBean) dsb.getSupport().get(j)).getBackgroundColor();
						// Expands the short "#RGB" form to "#RRGGBB", which Color.parseColor
						// requires; for example "#f80" becomes "#ff8800". Other lengths are passed
						// on unchanged.
						if (d.length() == 4 && d.charAt(0) == '#')
						{
							d = "#" + d.charAt(1) + d.charAt(1) + d.charAt(2)
									+ d.charAt(2) + d.charAt(3) + d.charAt(3);
						}
						txt1bg.setColor(Color.parseColor(d));
					}
					support_txt1.setText(((StoreSupportBean) dsb.getSupport().get(j)).getAbbreviation());
					TextView support_txt2 = (TextView) supportview.findViewById(R.id.support_txt2);
					support_txt2.setText(((StoreSupportBean) dsb.getSupport().get(j)).getDisplayName());
					support_layout.addView(supportview, j);
				}
			}
			nearstore_layout.addView(view);
		}
		function_radiogroup.removeAllViews();
		// Indicators appear only when there is more than one page; for example 17 entries give
		// ceil(17/8.0) = 3 buttons, with right padding on all but the last.
		if (funcations.size() > 8)
		{
			for (int i = 0; i < (int) Math.ceil(funcations.size() / 8.0); i++)
			{
				RadioButton rb = new RadioButton(context);
				if (i < (int) Math.ceil(funcations.size() / 8.0) - 1)
				{
					rb.setPadding(0, 0, DisplayUitl.dip2px(context, 5), 0);
				}
				rb.setId(i);
				if (i == 0)
				{
					rb.setChecked(true);
				}
				rb.setButtonDrawable(R.drawable.viewpage_indexsign_bg);
				function_radiogroup.addView(rb, i);
			}
		}
		advertisement_radiogroup.removeAllViews();
		// One indicator per advertisement, shown only when there are at least two, matching one
		// pager page per advertisement.
		if (advertisements.size() > 1)
		{
			for (int i = 0; i < advertisements.size(); i++)
			{
				RadioButton rb = new RadioButton(context);
				if (i < advertisements.size() - 1)
				{
					rb.setPadding(0, 0, DisplayUitl.dip2px(context, 5), 0);
				}
				rb.setId(i);
				if (i == 0)
				{
					rb.setChecked(true);
				}
				rb.setButtonDrawable(R.drawable.viewpage_indexsign_bg);
				advertisement_radiogroup.addView(rb, i);
			}
		}
	}

	/**
	 * Entry point used when the address changes from outside: sets the alternate layout state and
	 * sends a new request.
	 */
	public void updataAddress()
	{
		cutLayout(2);
		intenet();
	}

	/**
	 * Sends the location request only when an address is known; otherwise it just sets the loading
	 * layout state and sends nothing. The reply arrives in onSuccess or onFailure, with onPreStart
	 * and onFinish showing and hiding the loading dialog.
	 */
	private void intenet()
	{
		cutLayout(3);
		if (context != null && context.centreAddress != null && TextUtils.notEmpty(context.centreAddress.getAddress()))
		{
			context.updataAddress();
			HttpParams httpParams11 = new HttpParams();
			// The city parameter joins city and district with a comma, for example city "A" and
			// district "B" give "A,B".
			httpParams11.put("cityname", context.centreAddress.getCityName() + "," + context.centreAddress.getDistrict());
			System.out.println(context.centreAddress.getDistrict());
			httpParams11.put("longitude", context.centreAddress.getLongitude() + "");
			System.out.println(context.centreAddress.getLongitude());
			httpParams11.put("latitude", context.centreAddress.getLatitude() + "");
			httpParams11.put("address", context.centreAddress.getAddress());
			System.out.println(context.centreAddress.getAddress());
			// Assumes userBean is set on the activity; the token goes with every request.
			httpParams11.put("token", context.userBean.getToken());
			HttpUtils_2.HttpRequest(context.kJHttp, HttpInterface.mainf11, httpParams11, this,true);
		}
	}

	private class AdvertisementAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			// One page per advertisement entry.
			return advertisements.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			ImageView imap = new ImageView(context);
			imap.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// position is captured per page, so each image opens the link of its own
					// entry.
					String url = advertisements.get(position).getValue();
					if (url != null && advertisements.size() > 0)
					{
						Intent intent = new Intent();
						intent.putExtra("path", url);
						intent.setClass(context, WebViewActivity.class);
						startActivity(intent);
					}
				}

			});
			// Fixed 90 dp height; FIT_XY stretches each picture to fill it.
			android.view.ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DisplayUitl.dip2px(context, 90));
			imap.setScaleType(ScaleType.FIT_XY);
			imap.setLayoutParams(lp);
			String photourl = advertisements.get(position).getName();
			if (TextUtils.notEmpty(photourl))
			{
				// Pictures without a URL fall back to the default drawable instead of being left
				// blank.
				PhotoUtils.displayImage(context, photourl, imap, R.drawable.defaultp);
			} else
			{
				imap.setImageResource(R.drawable.defaultp);
			}
			container.addView(imap, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			return imap;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager destroy and recreate every page on
			// notifyDataSetChanged, which is what lets new list contents replace old ones.
			return POSITION_NONE;
		}
	}

	private class FunctionAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			// Eight entries per page rounded up, for example 10 entries give 2 pages and 0 entries
			// give none.
			return (int) Math.ceil(funcations.size() / 8.0);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			LinearLayout totall = new LinearLayout(context);
			LinearLayout layout1 = new LinearLayout(context);
			LinearLayout layout2 = new LinearLayout(context);
			totall.setOrientation(LinearLayout.VERTICAL);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			layout2.setOrientation(LinearLayout.HORIZONTAL);
			android.widget.LinearLayout.LayoutParams totallp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			android.widget.LinearLayout.LayoutParams layout1lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			android.widget.LinearLayout.LayoutParams layout2lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			totall.setLayoutParams(totallp);
			totall.setLayoutParams(layout1lp);
			totall.setLayoutParams(layout2lp);
			// Zero width with weight 1 divides each row into four equal columns.
			android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			lp.weight = 1;
			// Entries on this page: with 10 entries, page 1 starts at 8 and 10 - 8 = 2, so count
			// is 2.
			int startIndex = position * 8;
			int count;
			if (funcations.size() - (startIndex) > 8)
			{
				count = 8;
			} else
			{
				count = funcations.size() - startIndex;
			}
			// Always eight cells, four per row; cells past count stay as empty TextViews so the
			// grid keeps its columns on a short last page.
			for (int i = 0; i < 8; i++)
			{
				TextView txt = new TextView(context);
				txt.setLayoutParams(lp);
				txt.setGravity(Gravity.CENTER);
				if (i < count)
				{
					final String funcationId = funcations.get(startIndex + i).getName();
					String funcationName = funcations.get(startIndex + i).getValue();
					int paddingv = DisplayUitl.dip2px(context, 7);
					txt.setPadding(paddingv, paddingv, paddingv, paddingv);
					txt.setTextSize(12);
					txt.setTextColor(context.getResources().getColor(R.color.textcolor_4d4d4d));
					txt.setText(funcationName);
					// Default icon for codes that do not match any branch below.
					int resources = R.drawable.fujinyaodian;
					txt.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// Codes 1111, 2222, 3333 and 5555 each open an activity; the remaining
							// listed codes start nothing when tapped.
							if (funcationId.equals("1111"))
							{
								startActivity(new Intent(context, NearbyStoreActivity.class));
							}else if (funcationId.equals("2222"))
							{
								startActivity(new Intent(context, PharmacistList.class));
							}else if (funcationId.equals("3333"))
							{
								Intent intent1 = new Intent(context, DoctorList.class);
								startActivity(intent1);
							}else if (funcationId.equals("4444"))
							{
								
							}else if (funcationId.equals("5555"))
							{
								Intent intent = new Intent(context, StoreContentActivity.class);
								DrugStoreBean dsb = new DrugStoreBean();
								// Uses the store id from the most recent successful response.
								dsb.setId(quickBuyDrug);
								intent.putExtra("DrugStoreBean", dsb);
								startActivity(intent);
							}else if (funcationId.equals("6666"))
							{
								
							}else if (funcationId.equals("7777"))
							{
								
							}else if (funcationId.equals("8888"))
							{
								
							}
						}
					});
					if (funcationId.equals("1111"))
					{
						resources = R.drawable.fujinyaodian;
					}else if (funcationId.equals("2222"))
					{
						resources = R.drawable.yongyaozixun;
					}else if (funcationId.equals("3333"))
					{
						resources = R.drawable.zixunyisheng;
					}else if (funcationId.equals("4444"))
					{
						resources = R.drawable.menzhenyuyue;
					}else if (funcationId.equals("5555"))
					{
						resources = R.drawable.kuaisugouyao;
					}else if (funcationId.equals("6666"))
					{
						resources = R.drawable.jiatingyaoxiang;
					}else if (funcationId.equals("7777"))
					{
						resources = R.drawable.tiaozhanpingjia;
					}else if (funcationId.equals("8888"))
					{
						resources = R.drawable.aozhizhongyao;
					}
					Drawable photo = context.getResources().getDrawable(resources);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first.
					photo.setBounds(0, 0, photo.getMinimumWidth(), photo.getMinimumHeight());
					txt.setCompoundDrawables(null, photo, null, null);
					txt.setCompoundDrawablePadding(8);
				}
				if (i < 4)
				{
					layout1.addView(txt);
				} else
				{
					layout2.addView(txt);
				}
			}
			totall.addView(layout1);
			totall.addView(layout2);
			function_viewpager.invalidate();
			container.addView(totall, android.view.ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			return totall;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}
	}

	/**
	 * Binds the alternate-layout controls; vice_but shares this fragment's onClick with the
	 * nearby-store link.
	 */
	private void initViceView(View view)
	{
		vice_but = (Button) view.findViewById(R.id.vice_but);
		vice_but.setOnClickListener(this);
		vice_txt = (TextView) view.findViewById(R.id.vice_txt);
		vice_ima = (ImageView) view.findViewById(R.id.vice_ima);
		main_layout = view.findViewById(R.id.main_layout);
		vice_txt.setBackgroundResource(R.drawable.sousuogengduo);
	}

	@Override
	public void mapListenerCall(BDLocation location)
	{
		// The dialog is dismissed before checking the result, so it never stays up whether or not
		// a location arrived.
		context.dismissLoadingDialog();
		if (location != null && location.getCity() != null)
		{
			// A location with a city overwrites the activity's stored address, saves it, and sends
			// the request.
			context.centreAddress.setLatitude(location.getLatitude());
			context.centreAddress.setLongitude(location.getLongitude());
			context.centreAddress.setCityName(location.getCity());
			context.centreAddress.setDistrict(location.getDistrict());
			context.centreAddress.setAddress(location.getAddrStr());
			context.centreAddress.setName(location.getBuildingName());
			context.centreAddress.saveCentreAddress(context);
			intenet();
		}else{
			// Without a usable fix, falls back to the saved address only if it has a city and
			// nonzero coordinates; zero counts as unset, and otherwise no request is sent.
			if (context.centreAddress.getCityName()!=null && 0.0!=context.centreAddress.getLatitude() && 0.0!=context.centreAddress.getLongitude()){
				intenet();
			}
		}
	}
	
	
	@Override
	public void poiListenerCall(List<PoiInfo> poiList)
	{
		
	}
	@Override
	public void reverseGeoCodeCall(ReverseGeoCodeResult result)
	{
		
	}
	@Override
	public void onFinish(String url)
	{
		// Paired with onPreStart: the loading dialog stays up for the duration of each request.
		context.dismissLoadingDialog();
	}
	@Override
	public void onPreStart(String url)
	{
		context.showLoadingDialog();
	}
	@Override
	public void onSuccess(String url, String response)
	{
		// Set before parsing, so even an error reply or a parse failure counts as a completed
		// response.
		isHttpComplation = true;
		JSONObject obj;
		try
		{
			HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(response));
			// Code 907 is checked before the success flag and switches to the alternate layout
			// with the address-selection button text.
			if (hrb.getCode() == 907)
			{
				vice_ima_ima=R.drawable.no_service;
				vice_but_txt="切换地址";
				cutLayout(2);
			}else if(hrb.isSuccess()){
				cutLayout(1);
				obj = new JSONObject(hrb.getObj());
				// Read as an int and stored as text for the bean id used by the 5555 menu entry.
				quickBuyDrug = obj.getInt("storeid") + "";
				JSONArray adsMap = obj.getJSONArray("adsMap");
				JSONArray storeMapList = obj.getJSONArray("storeMapList");
				JSONArray appMenu = obj.getJSONArray("appMenu");
				String openCityId = obj.getString("openCityId");
				// A new CentreAddress carries only the city code so that saveCityId can store it.
				CentreAddress centreAddress = new CentreAddress();
				centreAddress.setCityCode(openCityId);
				centreAddress.saveCityId(context);
				// Lists are cleared before refilling so entries do not pile up across requests;
				// every advertisement gets the same fixed link.
				advertisements.clear();
				for (int i = 0; i < adsMap.length(); i++)
				{
					JSONObject advertisementOb = adsMap.getJSONObject(i);
					advertisements.add(new BasicNameValuePair(advertisementOb.getString("pic"), "http://shop.example/wxpublicity/pages/zyqianggou.html"));
				}
				drugstorelist = DrugStoreBean.jsonResolve(storeMapList);
				if (drugstorelist.isEmpty())
				{
					
				}
				funcations.clear();
				// Keeps the server's order, which sets each entry's page and cell: entry n goes to
				// page n / 8.
				for (int i = 0; i < appMenu.length(); i++)
				{
					JSONObject appMenuOb = appMenu.getJSONObject(i);
					funcations.add(new BasicNameValuePair(appMenuOb.getString("menu_code"), appMenuOb.getString("menuname")));
				}
				// Called last so both adapters see the refilled lists.
				refreshUi();	
			}else{
				// Other failure codes only show the server message, if present, and leave the
				// current layout as it is.
				if(TextUtils.notEmpty(hrb.getMessage())){
					context.showShortToast(hrb.getMessage());
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			// A malformed reply or missing key gives the same reload layout as a network failure;
			// the lists may already be partly cleared at that point.
			vice_ima_ima=R.drawable.no_network;
			vice_but_txt="重新加载";
			cutLayout(2);
		}
	}
	
	@Override
	public void onFailure(String url, int errorNo, String strMsg)
	{
		// Network failure shows the no-network image and the reload text, whose button repeats the
		// request in onClick.
		vice_ima_ima=R.drawable.no_network;
		vice_but_txt="重新加载";
		cutLayout(2);
	}
}
