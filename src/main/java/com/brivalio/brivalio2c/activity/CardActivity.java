/*
 * Shows the user's membership cards as a paged list loaded from the server, and opens a detail
 * screen for a tapped card. initData requests the first page and mounts the list fragment. Each
 * scroll to the bottom advances pageindex and requests the next page. onSuccess turns each
 * response into VipBean objects appended to vipList, which the inner adapter reads directly.
 * onFailure steps the page index back so a later scroll asks for the same page again.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.VipBean;
import com.brivalio.brivalio2c.fragment.ListLXFragment;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.LoadMoreListview;

public class CardActivity extends LXActivity implements View.OnClickListener {
	private ListLXFragment vipFragment;
	/**
	 * Shared by the response parser and the adapter; it grows page by page and is not cleared
	 * anywhere in this class.
	 */
	private List<VipBean> vipList = new ArrayList<VipBean>();
	private VipAdapter vipAda;
	private Dialog dialog;
	@Override
	public void setRootView() {
		setContentView(R.layout.empty_layout);
		setActionTitle("我的会员卡");
	}

	@Override
	public void initWidget() {
		vipFragment = new ListLXFragment();
	}

	@Override
	public void initEvent() {
		vipAda = new VipAdapter();
		vipFragment.setOnScrollListener(new LoadMoreListview.OnScrollPositionListener() {

			@Override
			public void onScrollTop(ListView v) {

			}

			@Override
			public void onScrollBotton(ListView v) {
				// The index is raised before the request; onFailure lowers it again if that page
				// fails.
				pageindex++;
				intenet();
			}
		});

		vipFragment.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at a position at or past the number of loaded cards are ignored.
				if (vipList.size() > position) {
					Intent intent = new Intent();
					// VipDetail receives the card id and merchant name under these extra keys.
					intent.putExtra("vipCardid", vipList.get(position).getCardId());
					intent.putExtra("storename", vipList.get(position).getmName());
					intent.setClass(CardActivity.this,VipDetail.class);
					startActivity(intent);

				}
			}
		});
	}
	
	
	
	

	@Override
	public void initData() {
		// The request goes out before the fragment is attached; the adapter itself is set only
		// when the page-one response arrives.
		intenet();
		changeFragment(R.id.root, vipFragment);
	}

	private void intenet() {
		HttpParams httpParams = new HttpParams();
		httpParams.put("pageIndex", pageindex);
		// Each page holds eight cards, and pageindex selects which page the server returns.
		httpParams.put("pageSize", "8");
		httpParams.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(
				kJHttp,
				HttpInterface.path
						+ "vipcard/member_list", httpParams, this, false);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returning true marks every menu item as handled, not only the home button.
		return true;
	}

	@Override
	public void onFinish(String url) {
		vipFragment.setLoadComplete(true);
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		super.onPreStart(url);
	}

	@Override
	public void onSuccess(final String url, String t) {
		super.onSuccess(url, t);
		// Responses from the TOKENPASS URL are not parsed as card lists.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			try {
				JSONObject jo = new JSONObject(t);
				if (!jo.isNull("success")) {
					if (jo.getBoolean("success")) {
						// A false nextPage tells the fragment there are no more pages; a missing
						// key throws JSONException, so nothing from that page is added.
						isNextPage = jo.getBoolean("nextPage");
						vipFragment.setNextPage(isNextPage);
						final JSONArray dataList = jo.getJSONArray("dataList");
						for (int i = 0; i < dataList.length(); i++) {
							JSONObject jo4 = dataList.getJSONObject(i);
							VipBean cb = new VipBean();
							String mLogo;
							String mName;
							String card_background_color;
							String card_background_image;
							String card_name;
							String discountStr;
							String mCode;
							String cardId;
							if (!jo4.isNull("mLogo")) {
								mLogo = jo4.getString("mLogo");
								cb.setmLogo(mLogo);
							}
							if (!jo4.isNull("mName")) {
								mName = jo4.getString("mName");
								cb.setmName(mName);
							}
							if (!jo4.isNull("card_background_color")) {
								card_background_color = jo4
										.getString("card_background_color");
								cb.setCard_background_color(card_background_color);
							}
							if (!jo4.isNull("card_background_image")) {
								card_background_image = jo4
										.getString("card_background_image");
								cb.setCard_background_ima(card_background_image);
							}
							if (!jo4.isNull("card_name")) {
								card_name = jo4.getString("card_name");
								cb.setCard_name(card_name);
							}
							if (!jo4.isNull("discountStr")) {
								discountStr = jo4.getString("discountStr");
								cb.setDiscountStr(discountStr);
							}
							if (!jo4.isNull("merCode")) {
								mCode = jo4.getString("merCode");
								cb.setMerCode(mCode);
							}
							// only cards with an id are listed
							if (!jo4.isNull("cardId")) {
								cardId = jo4.getString("cardId");
								cb.setCardId(cardId);
								// Beans without a cardId are dropped, so every listed card can be
								// opened by id.
								vipList.add(cb);
							}
						}
						// Page one attaches the adapter; later pages only notify it. For example,
						// page one adds 8 cards and sets the adapter, then page two appends 8 more
						// and the list refreshes to show 16.
						if (pageindex == 1) {
							vipFragment.setAdapter(vipAda);
						} else {
							vipAda.notifyDataSetChanged();
						}
						// An empty list after parsing switches the screen to an empty-state layout
						// with the no_ticket drawable.
						if (vipList.isEmpty()) {
							cutLayout("", null, R.drawable.no_ticket);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// The index is only lowered above 1, so it never drops below 1. A failed page 3 returns it
		// to 2, and the next bottom scroll requests page 3 again.
		if (pageindex > 1 && !url.equals(HttpInterface.TOKENPASS)) {
			pageindex--;
		}
		dismissLoadingDialog();
	}

	private class VipAdapter extends BaseAdapter {

		public VipAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return vipList.size();
		}

		@Override
		public Object getItem(int position) {
			return vipList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the item id.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.card_item_new, null);
			VipBean cb = vipList.get(position);
			ImageView ima, ima1;
			TextView tex1, tex2, tex3;
			ima = (ImageView) view.findViewById(R.id.imageView1);
			ima1 = (ImageView) view.findViewById(R.id.card_item_background_ima);
			tex1 = (TextView) view.findViewById(R.id.textView2);
			tex2 = (TextView) view.findViewById(R.id.textView3);
			LinearLayout lay1 = (LinearLayout) view.findViewById(R.id.card_item_lay);
			// background image first, then background color, then the default color
			if(cb.getCard_background_ima()!=null&&!cb.getCard_background_ima().equals(""))
			{
				// Clearing the layout background lets the loaded background image show without the
				// shaded color drawable.
				lay1.setBackground(null);
				PhotoUtils.displayImage(context, cb.getCard_background_ima(), ima1, 0);
			}else if(cb.getCard_background_color()!=null&&!cb.getCard_background_color().equals(""))
			{
				// mutate() gives this row its own drawable, so recoloring it does not change other
				// rows sharing the same background. The stored color must be a string
				// Color.parseColor accepts, such as "#RRGGBB".
				GradientDrawable gb = (GradientDrawable) lay1.getBackground().mutate();
				gb.setColor(Color.parseColor(cb.getCard_background_color()));
			}else
			{
				GradientDrawable gb = (GradientDrawable) lay1.getBackground().mutate();
				// Cards with neither a background image nor a color get this fixed default color.
				gb.setColor(Color.parseColor("#17c5b3"));
			}
			PhotoUtils.displayImage(context,
					cb.getmLogo(), ima, R.drawable.defaultp,200,200,0);
			tex1.setText(cb.getmName());
			tex2.setText(cb.getCard_name());
			return view;
		}
	}
}
