/*
 * Product and pharmacy search screen. A keyword typed into the search box in the action bar, or a
 * code returned from CaptureActivity, is sent with the current location, city code and user token
 * through myAsyncTask. The reply's obj is parsed into storeMapList and goodslist, and these
 * replace the contents of storeaList and goodsaList. refreshUi then rebuilds one row per entry in
 * each section, and each row opens a detail screen. A section's more row opens SearchMoreActivity.
 * params, centreAddress, userBean, inflater and cutLayout are inherited, and every search path
 * clears params before filling it.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	// 搜索页面

	private SearchActivity context;

	private SearchView searchView;
	private EditText search_edit;
	private Button search_but;
	private ImageButton searchclear_but;
	private View search_layout;

	private LinearLayout moreGoods_layout, moreStore_layout;// 搜索商品、药店的更多
	private LinearLayout goods_layout, store_layout;// 商品、药店的layout
	private LinearLayout goods_biglayout, store_biglayout;// 商品、药店的大layout

	private PullToRefreshListView mPullRefreshListView;
	private CommonAdapter<DrugBean> ns_listview_ada;
	/**
	 * Filled only in myAsyncTask.onPostExecute, which clears both lists before adding a new
	 * result, so they reflect the latest successful search.
	 */
	protected List<DrugBean> goodsaList = new ArrayList<>();
	protected List<DrugStoreBean> storeaList = new ArrayList<>();

	/**
	 * Public and never changed in this class; while they stay true, each section shows its more
	 * row and its last row gets a bottom margin.
	 */
	public boolean morestores = true, moregoods = true;

	/**
	 * goodskey holds the last keyword searched or scanned and is what the more rows pass on; it is
	 * null until the first search.
	 */
	private String goodskey, sign, storeid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		context = this;
		initViceView();
		initViews();
		initEvents();
	}

	/**
	 * Binds the inherited placeholder views and routes the vice_but tap to this activity's
	 * onClick, which calls cutLayout(3) and HttpUtils_2.HttpRefersh.
	 */
	private void initViceView() {
		vice_ima = (ImageView) findViewById(R.id.vice_ima);
		vice_but = (Button) findViewById(R.id.vice_but);
		vice_txt = (TextView) findViewById(R.id.vice_txt);
		main_layout = (ScrollView) findViewById(R.id.main_layout);
		vice_ima.setImageResource(R.drawable.sousuogengduo);

		vice_but.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		// refreshUi reuses this inherited inflater for every row, so initViews must run before any
		// search result arrives.
		inflater = LayoutInflater.from(SearchActivity.this);

		search_layout = inflater.inflate(R.layout.search_layout, null);
		search_layout.setPadding(DisplayUitl.dip2px(SearchActivity.this, 10),
				0, 0, 0);
		search_edit = (EditText) search_layout
				.findViewById(R.id.address_search_edit);
		search_but = (Button) search_layout
				.findViewById(R.id.address_search_but);
		// With the button hidden, searches start from the keyboard's search action or from a scan
		// result.
		search_but.setVisibility(View.GONE);
		searchclear_but = (ImageButton) search_layout
				.findViewById(R.id.address_searchclear_but);
		// The inflated search box replaces the action bar's custom area, stretching across it,
		// aligned right and vertically centred.
		getActionBar().setCustomView(
				search_layout,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.WRAP_CONTENT,
						Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		goods_biglayout = (LinearLayout) findViewById(R.id.search_goods_biglayout);
		goods_layout = (LinearLayout) findViewById(R.id.search_goods_layout);
		store_biglayout = (LinearLayout) findViewById(R.id.search_store_biglayout);
		store_layout = (LinearLayout) findViewById(R.id.search_store_layout);

		moreStore_layout = (LinearLayout) findViewById(R.id.searchmore_store_layout);
		moreGoods_layout = (LinearLayout) findViewById(R.id.searchmore_goods_layout);

		// Initial state before any search: cutLayout(2) with the search-more image.
		vice_ima_ima = R.drawable.sousuogengduo;
		cutLayout(2);
	}

	@Override
	protected void initEvents() {
		moreStore_layout.setOnClickListener(this);
		moreGoods_layout.setOnClickListener(this);

		searchclear_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search_edit.setText("");
			}
		});

		search_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goodskey = search_edit.getText().toString().trim();

				Log.i("AAA", "222");
				if (goodskey != null && !goodskey.equals("")) {
					params.clear();
					params.put("latitude",
							centreAddress.getLatitude() + "");
					params.put("longitude",
							centreAddress.getLongitude() + "");
					params.put("opencityid", centreAddress.getCityCode());
					params.put("goodskey", goodskey);
					params.put("token", userBean.getToken());
					intenet();
				}

			}
		});

		search_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Log.i("AAA", "111");
						// Only the IME search action starts a query; the listener returns true for
						// every action, so other editor actions are consumed without effect.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							goodskey = search_edit.getText().toString().trim();
							// An empty or whitespace-only keyword is ignored; otherwise params is
							// rebuilt from scratch, so no key from an earlier request remains.
							if (goodskey != null && !goodskey.equals("")) {
								params.clear();
								params
										.put(
												"latitude",
												centreAddress.getLatitude() + "");
								params
										.put(
												"longitude",
												centreAddress.getLongitude() + "");
								params.put("opencityid",
										centreAddress.getCityCode());
								params.put("goodskey", goodskey);
								params.put("token", userBean.getToken());
								intenet();
							}

						}
						return true;
					}
				});
	}

	private void refreshUi() {
		store_layout.removeAllViews();
		if (storeaList.isEmpty()) {
			store_biglayout.setVisibility(View.GONE);
		} else {
			store_biglayout.setVisibility(View.VISIBLE);

		}
		for (final DrugStoreBean dsb : storeaList) {
			View view = inflater.inflate(R.layout.drugstore_drugitem_store,
					null);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Before addView, childCount equals the current index, so this is true only for the
			// last store. With 3 stores it matches on the third pass (2 == 3 - 1) and gives that
			// row a 0.5dp bottom margin as well as the top one when morestores is set.
			if (store_layout.getChildCount() == storeaList.size() - 1
					&& morestores) {
				lp.setMargins(0, DisplayUitl.dip2px(SearchActivity.this, 0.5f),
						0, DisplayUitl.dip2px(SearchActivity.this, 0.5f));
			} else {
				lp.setMargins(0, DisplayUitl.dip2px(SearchActivity.this, 0.5f),
						0, 0);
			}
			// The more row's visibility is set inside the loop, so with an empty list it keeps
			// whatever state it had.
			if (morestores) {
				moreStore_layout.setVisibility(View.VISIBLE);
			} else {
				moreStore_layout.setVisibility(View.GONE);
			}

			view.setLayoutParams(lp);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this,
							StoreSingePageActivity.class);
					// Only the id is copied into a fresh bean for the Intent extra; the store
					// screen receives no other field from this row.
					DrugStoreBean dsb1 = new DrugStoreBean();
					dsb1.setId(dsb.getId());

					intent.putExtra("DrugStoreBean", dsb1);
					startActivity(intent);
				}
			});

			((TextView) view.findViewById(R.id.textView1)).setText(dsb
					.getStoreName());// 店铺名
			((TextView) view.findViewById(R.id.textView2)).setText("距离："
					+ dsb.getDistance());// 距离
			PhotoUtils.displayImage(context, dsb.getPictures(),
					(ImageView) view.findViewById(R.id.ds_ditem_ima),
					R.drawable.defaultp);

			store_layout.addView(view);
		}
		// Goods follow the same steps as stores: clear, show or hide the section by emptiness,
		// then add one inflated row per entry.
		goods_layout.removeAllViews();
		if (!goodsaList.isEmpty()) {
			goods_biglayout.setVisibility(View.VISIBLE);
		} else {
			goods_biglayout.setVisibility(View.GONE);
		}

		for (final DrugBean db : goodsaList) {
			View view = inflater.inflate(R.layout.drugstore_drugitem_goods,

			null);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (goods_layout.getChildCount() == goodsaList.size() - 1
					&& moregoods) {
				lp.setMargins(0, DisplayUitl.dip2px(SearchActivity.this, 0.5f),
						0, DisplayUitl.dip2px(SearchActivity.this, 0.5f));
			} else {
				lp.setMargins(0, DisplayUitl.dip2px(SearchActivity.this, 0.5f),
						0, 0);
			}
			if (moregoods) {
				moreGoods_layout.setVisibility(View.VISIBLE);
			} else {
				moreGoods_layout.setVisibility(View.GONE);
			}

			view.setLayoutParams(lp);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this,
							DrugDetail.class);
					// Passes just the goods id, name and store id to DrugDetail, in a new bean.
					DrugBean db1 = new DrugBean();
					db1.setGoodid(db.getGoodid());
					db1.setGoods_name(db.getGoods_name());
					db1.setStoreId(db.getStoreId());

					intent.putExtra("drug", db1);
					startActivity(intent);
				}
			});

			((TextView) view.findViewById(R.id.ds_ditem_txt1)).setText(db
					.getGoods_name());// 药品名
			((TextView) view.findViewById(R.id.ds_ditem_txt2)).setText(db
					.getStand());// 规格
			((TextView) view.findViewById(R.id.ds_ditem_txt3)).setText(db

			.getManufacturingEnterprise());// 生产厂家
			((TextView) view.findViewById(R.id.ds_ditem_txt4)).setText(db
					.getStostoreName());// 店铺名
			((TextView) view.findViewById(R.id.ds_ditem_txt5)).setText(db
					.getStoreDistance());// 距离

			PhotoUtils.displayImage(context, 
							db.getPicture(),
							(ImageView) view
									.findViewById(R.id.ds_ditem_ima),
							R.drawable.defaultp);

			goods_layout.addView(view);
		}

	}

	private void intenet() {
		// A GET with request code "0", reading the shared params map that the caller has just
		// filled.
		putAsyncTask(new myAsyncTask(HttpInterface.mainf1Search, params,
				SearchActivity.this, "0", true));

		// Both result sections are hidden as the request starts; only refreshUi shows them again,
		// and only for a non-empty list.
		store_biglayout.setVisibility(View.GONE);
		goods_biglayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.first_page_search_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Hides the soft keyboard before closing so it does not stay over the previous screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_edit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.search_sys:
			Intent intent = new Intent();
			intent.setClass(SearchActivity.this, CaptureActivity.class);
			// Request code 1 ties the scan to the check in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		// The goodskey extra set here from the box text is overwritten by the goodskey field in
		// both more cases. SearchMoreActivity therefore gets the last submitted keyword, not what
		// is currently typed.
		Intent i = new Intent(this, SearchMoreActivity.class);
		i.putExtra("goodskey", search_edit.getText().toString().trim());
		switch (v.getId()) {
		case R.id.searchmore_store_layout:
			i.putExtra("message", "药店");
			i.putExtra("opencityid", centreAddress.getCityCode());
			i.putExtra("goodskey", goodskey);
			startActivity(i);
			break;
		case R.id.searchmore_goods_layout:
			i.putExtra("message", "商品");

			i.putExtra("goodskey", goodskey);
			i.putExtra("opencityid", centreAddress.getCityCode());
			startActivity(i);
			break;
		case R.id.vice_but:
			cutLayout(3);
			HttpUtils_2.HttpRefersh(SearchActivity.this);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// With RESULT_OK, the scanner's result extra becomes the keyword and is written
				// into the search box before querying; an empty result shows a scan-failed toast
				// instead.
				goodskey = data.getStringExtra("result");

				if (TextUtils.notEmpty(goodskey)) {
					search_edit.setText(goodskey);
					params.clear();
					params.put("latitude",
							centreAddress.getLatitude() + "");
					params.put("longitude", centreAddress.getLongitude()
							+ "");
					params.put("opencityid", centreAddress.getCityCode());
					params.put("token", userBean.getToken());
					params.put("goodskey", goodskey);
					intenet();
				} else {
					showShortToast("扫描失败");
				}
			}

		}
	}

	/**
	 * Runs a single search request: shows the loading dialog, fetches off the UI thread, then
	 * dismisses it on the UI thread and picks a view state from the reply.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;
		BaseActivity context;
		boolean isGet;
		String requestCode;

		String data;

		public myAsyncTask(String path, Map<String, String> params,
				BaseActivity context, String requestCode, boolean isGet) {
			this.path = path;
			this.params = params;
			this.context = context;
			this.requestCode = requestCode;
			this.isGet = isGet;
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			if (isGet) {
				try {
					// If encoding throws, data stays null and the task reports failure, which
					// leads to the no_network state.
					data = HttpUtils_2.sendget(path, params);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {
				data = HttpUtils_2.post(path, params); // 请求地址，将key
															// value对放入
			}

			// Only null is a failure here; an empty body passes, then makes new JSONObject throw
			// in onPostExecute and ends in the no_network state.
			if (data == null) {
				return false;
			} else {
				return true;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			if (result) {
				try {
					HttpResponseBean hrb = HttpResponseBean
							.jsonResolve(new JSONObject(data));
					if (hrb.isSuccess()) {

						// An empty obj on a successful reply gives only a toast and leaves both
						// result sections hidden from intenet.
						if (TextUtils.notEmpty(hrb.getObj())) {
							final JSONObject obj = new JSONObject(
									hrb.getObj());

							// getJSONArray throws when either key is missing. That goes to the
							// catch, which shows the error view.
							JSONArray storeMapList = obj
									.getJSONArray("storeMapList");
							JSONArray goodslist = obj
									.getJSONArray("goodslist");

							// The arrays are read before the fields are cleared, so if
							// getJSONArray throws, the previous lists stay as they were.
							List<DrugStoreBean> jstoreaList = DrugStoreBean
									.jsonResolve(storeMapList);
							List<DrugBean> jgoodsalist = DrugBean
									.jsonResolve(goodslist);

							storeaList.clear();
							goodsaList.clear();
							// When both lists are empty, the no_find image is chosen with
							// cutLayout(2); any hit uses cutLayout(1) and rebuilds the rows.
							if (jstoreaList.isEmpty() && jgoodsalist.isEmpty()) {
								showShortToast("没有找到相关信息");
								vice_ima_ima = R.drawable.no_find;
								cutLayout(2);
							} else {

								storeaList.addAll(jstoreaList);
								goodsaList.addAll(jgoodsalist);

								cutLayout(1);
								Log.i("AAA", storeaList.size() + ","
										+ goodsaList.size());
								refreshUi();
							}
						} else {
							showShortToast("没有找到相关信息");
						}

					} else {
						// In this branch isSuccess() is false, so the condition is met and the
						// server's message is shown.
						if ((hrb.getObj() != null && !hrb.getObj().equals(""))
								|| !hrb.isSuccess()) {
							showShortToast(hrb.getMessage());
						}

						else {
							showShortToast("没有查询结果");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error is shown the same way as a failed request, with the no_network
					// image.
					vice_ima_ima = R.drawable.no_network;
					cutLayout(2);
				}
			} else {
				vice_ima_ima = R.drawable.no_network;
				cutLayout(2);

			}
		}
	}

}
