/*
 * Lists the user's coupons one page at a time. initViews fires the first request, and myAsyncTask
 * posts it in the background. In onPostExecute the task appends the page's CardBeans to cardlist,
 * adds or removes the load-more footer by comparing nextPageIndex with pageindex, and toggles
 * between the list and the empty layout. Reaching the last item requests the next page only while
 * isNextPage and sign1True are both true; sign1True is cleared while a request is in flight.
 * Tapping a row opens CardDetail with that coupon's id and type, and the refresh button repeats
 * the current request after a failure.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.CardBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表页
 */
public class CardVoucher extends BaseActivity implements View.OnClickListener {
	private myAdapter ada;
	private Map<String, String> params = new HashMap<String, String>();
	private LayoutInflater inflater;
	private LinearLayout pull_layout;
	private CardVoucher context;
	private ListView actualListView;
	private View mLoadMoreFooterView;
	private PullToRefreshListView mPullRefreshListView;
	boolean isloading;
	private TextView no_txt;
	private LinearLayout no_layout;
	private Button refresh_but;
	private List<CardBean> cardlist = new ArrayList<CardBean>();
	public String datad;
	private String status = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		context = this;
		initViews();
		initEvents();

	}

	@Override
	protected void initViews() {
		setActionTitle("卡包");
		// The request is started before the views below are found. This works because
		// onPostExecute runs on the main thread, which cannot happen before onCreate has returned.
		intenet();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Paging happens only through the last-item listener, because pull-to-refresh is disabled.
		mPullRefreshListView.setPullToRefreshEnabled(false); // 禁止下拉刷新
		actualListView = mPullRefreshListView.getRefreshableView();
		pull_layout = (LinearLayout) findViewById(R.id.pullToRefreshListView_layout);
		no_layout = (LinearLayout) findViewById(R.id.listview_no_layout);
		no_txt = (TextView) findViewById(R.id.listview_no_txt);
		no_txt.setText("暂无卡券\n商家会发放卡券给你,卡券在线上\n购药时直接使用，到实体店消费时\n向商家出示卡券也可以使用");
		actualListView.setDivider(null);
		refresh_but = (Button) findViewById(R.id.refresh_but);
		// The adapter is created here but attached to the list only after the first successful
		// reply.
		ada = new myAdapter();

	}

	@Override
	protected void initEvents() {
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of cardlist; for example, position 3 maps to index
				// 2 and needs a size above 2. Positions past the end of the list are ignored.
				int position2 = position - 1;
				if (cardlist.size() > position2) {
					Intent intent = new Intent();
					intent.putExtra("couponId", cardlist.get(position2).getId());
					intent.putExtra("type", cardlist.get(position2).getType());
					intent.setClass(CardVoucher.this, CardDetail.class);
					startActivity(intent);
				}
			}
		});
		refresh_but.setOnClickListener(this);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The page number is raised before the request. If the request fails while
						// items exist, onPostExecute lowers it again, so the next scroll retries
						// the same page.
						if (isNextPage && sign1True) {
							sign1True = false;
							pageindex++;
							intenet();
						}
					}
				});
		// The footer is inflated without attaching it; onPostExecute adds it to the list only when
		// another page exists.
		mLoadMoreFooterView = LayoutInflater.from(this).inflate(
				R.layout.loadmore_footer, actualListView, false);
	}

	/**
	 * 网络请求
	 */
	private void intenet() {
		String path = HttpInterface.path + "coupon/get_all_by_user";
		// The same params map is cleared and refilled on each call. The task keeps a reference to
		// this map, not a copy.
		params.clear();
		params.put("pageIndex", pageindex + "");
		params.put("status", status);
		// The token comes from the "userinfo" preferences and is null if it was never saved there.
		params.put("token", getSharedPreferences("userinfo", MODE_PRIVATE)
				.getString("token", null));
		myAsyncTask mTask = new myAsyncTask(path, params);
		this.putAsyncTask(mTask);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;

		public myAsyncTask(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only while sign1True is set. The scroll listener clears sign1True
			// before paging, so paged loads show no dialog.
			if (sign1True) {
				context.showLoadingDialog();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean data;
			// A null body marks failure. On success the body is kept in the activity field datad,
			// read in onPostExecute and cleared at its end.
			String sdata = HttpUtils_2.post(path, params);
			if (sdata != null) {
				data = true;
				datad = sdata;
			} else {
				data = false;
			}
			return data;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			// sign1True is set again whatever the result, which re-enables paging.
			sign1True = true;
			if (result) {
				try {
					JSONObject jo = new JSONObject(datad);
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						// nextPageIndex equal to the current page means this is the last page. For
						// example, page 1 with next 2 adds the footer and sets isNextPage, while
						// page 2 with next 2 removes it.
						int po = jo.getInt("nextPageIndex"); // 下一页
						JSONArray ja = jo.getJSONArray("result");
						// The total coupon count is stored app-wide in BaseApplication.cardnum
						// whenever the reply has one.
						if (!jo.isNull("totalCount")) {
							BaseApplication.cardnum = jo
									.getString("totalCount");
						}
						if (actualListView.getFooterViewsCount() == 0
								&& po != pageindex) { // 如果没有底部布局并且下一页不等于当前页，则添加点击更多的布局
							actualListView.addFooterView(mLoadMoreFooterView);
							isNextPage = true;
						}
						if (actualListView.getFooterViewsCount() != 0
								&& po == pageindex) {
							actualListView.removeFooterView(mLoadMoreFooterView); // 删除脚部点击更多布局
							isNextPage = false;
						}

						// Each page is appended to cardlist, which keeps earlier pages. A missing
						// key throws here, and the catch below only prints the trace.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject result1 = ja.getJSONObject(i);
							String id = result1.getString("id");
							String title = result1.getString("title");
							String loseEffectiveTime = result1
									.getString("loseEffectiveTime");
							String type = result1.getString("type");
							String merName = result1.getString("merName");
							String merLogo = result1.getString("merLogo");
							String color = result1.getString("color");
							String merCode = result1.getString("merCode");

							CardBean cb = new CardBean();
							cb.setTitle(title);
							cb.setMerLogo(merLogo);
							cb.setMerName(merName);
							cb.setType(type);
							cb.setColor(color);
							cb.setId(id);
							cb.setMerCode(merCode);
							cb.setLoseEffectiveTime(loseEffectiveTime);
							cardlist.add(cb);
						}

						// The first successful page attaches the adapter; later pages only notify
						// it.
						if (actualListView.getAdapter() == null) {
							mPullRefreshListView.setAdapter(ada);
						} else {
							ada.notifyDataSetChanged();
						}

						// When success is false, none of the visibility changes here are made.
						if (cardlist.isEmpty()) {
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
						} else {
							pull_layout.setVisibility(View.VISIBLE);
							no_layout.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// When a first load fails, the empty layout and the retry button are shown. When a
				// later page fails, the page number is restored instead.
				if (cardlist.isEmpty()) {
					no_layout.setVisibility(View.VISIBLE);
					refresh_but.setVisibility(View.VISIBLE);
					showShortToast("获取数据失败");
				} else {
					pageindex--;
				}

			}
			datad = null;
			isloading = false;
		}
	}

	private class myAdapter extends BaseAdapter {
		public myAdapter() {
		}

		@Override
		public int getCount() {
			return cardlist.size();
		}

		@Override
		public Object getItem(int position) {
			return cardlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, but its child views are looked up again on every call.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_cardvoucher, null);
			CardBean cb = cardlist.get(position);
			TextView storename = (TextView) convertView
					.findViewById(R.id.card_storename_txt); // 所在购药点
			TextView timetxt = (TextView) convertView
					.findViewById(R.id.card_time_txt); // 过期时间
			TextView titletxt = (TextView) convertView
					.findViewById(R.id.card_title_txt); // 卡券
			ImageView photoima = (ImageView) convertView
					.findViewById(R.id.card_voucher_ima); // 店面照片

			PhotoUtils.displayImage(context, cb.getMerLogo(), photoima,
					R.drawable.defaultp, 200, 200, 0);

			LinearLayout cardlayout = (LinearLayout) convertView
					.findViewById(R.id.card_voucher_layout);
			LinearLayout cardlayoutb = (LinearLayout) convertView
					.findViewById(R.id.card_voucherb_layout);
			// mutate stops the color change from reaching other views that share the same
			// drawable. Color.parseColor throws IllegalArgumentException for a malformed color
			// string.
			GradientDrawable bg = (GradientDrawable) cardlayout.getBackground().mutate(); // 获取背景图的Drawable对象
			bg.setColor(Color.parseColor(cb.getColor()));
			GradientDrawable bgb = (GradientDrawable) cardlayoutb
					.getBackground(); // 获取背景图的Drawable对象
			bgb.setColor(Color.parseColor("#ffffff"));

			storename.setText(cb.getMerName());
			timetxt.setText("有效期：" + cb.getLoseEffectiveTime());
			titletxt.setText(cb.getTitle());
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Refresh hides itself and resends the request with the current page number and status.
		switch (v.getId()) {
		case R.id.refresh_but: // 刷新
			refresh_but.setVisibility(View.GONE);
			intenet();
			break;
		}
	}

}
