/*
 * Lists user reviews for either a store or one product, a choice made by whether the
 * "platformGoodsCode" extra is present. initViews sets the first page's parameters and sends the
 * request; initEvents adds a scroll listener that asks for the next page once the last row is on
 * screen. onSuccess picks the parser by request URL, since the two endpoints name their fields
 * differently, and appends EvaluationBean items to evaluationlist. It also adds or removes the
 * load-more footer, and attaches the adapter on the first success. The flags isNextPage and
 * sign1True, with pageindex, gate paging: onFinish reopens the gate and onFailure steps the page
 * back.
 */
package com.brivalio.brivalio2c.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.EvaluationBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 店铺/商品评论界面
 */
public class StoreComment extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds this activity; it is used to get the layout inflater.
	 */
	private StoreComment context;
	private LinearLayout pull_layout;
	private LinearLayout no_layout;
	private Button refresh_but;
	private TextView no_txt;
	private Map<String, String> params = new HashMap<String, String>();
	private LayoutInflater inflater;
	private List<EvaluationBean> evaluationlist = new ArrayList<EvaluationBean>();
	private PullToRefreshListView mPullRefreshListView;
	private myAdapter ada;
	private ListView actualListView;
	private String storeid;
	private String platformGoodsCode;
	/**
	 * Holds the parameters for the next request. Every page carries pagesize 20, and later
	 * pages replace this object.
	 */
	private HttpParams httpParams = new HttpParams();
	boolean isloading;
	private View mLoadMoreFooterView;

	/**
	 * initViews must run before initEvents, because initEvents uses refresh_but and
	 * actualListView, which initViews assigns.
	 */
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
		setActionTitle("评论");
		storeid = getIntent().getStringExtra("storeid");
		platformGoodsCode = getIntent().getStringExtra("platformGoodsCode");
		// The first page uses pageindex's current value; intenet or intenet1 then adds the
		// endpoint's own keys to this same object.
		httpParams.put("pageindex", pageindex + "");
		httpParams.put("pagesize", "20");
		if (platformGoodsCode == null)
			intenet();
		else
			intenet1();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The pull gesture is turned off; the list only scrolls and pages through the footer.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		actualListView = mPullRefreshListView.getRefreshableView();
		pull_layout = (LinearLayout) findViewById(R.id.pullToRefreshListView_layout);
		no_layout = (LinearLayout) findViewById(R.id.listview_no_layout);
		no_txt = (TextView) findViewById(R.id.listview_no_txt);
		no_txt.setText("暂无评论");
		actualListView.setDivider(null);
		refresh_but = (Button) findViewById(R.id.refresh_but);
		// Created here, but set on the list only when the first successful response arrives.
		ada = new myAdapter();
	}

	@Override
	protected void initEvents() {
		refresh_but.setOnClickListener(this);
		// Inflated against the list for its layout params but left unattached (false); onSuccess
		// adds or removes it from the nextPage flag.
		mLoadMoreFooterView = LayoutInflater.from(this).inflate(
				R.layout.loadmore_footer, actualListView, false);
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Here arg1 is the first visible row, arg2 the visible count and arg3 the total.
				// Rows 15 to 19 visible of 20 gives 15 + 5 == 20, so the end has been reached.
				if (arg1 + arg2 == arg3) {
					if (isNextPage && sign1True) {
						// Clearing sign1True stops later scroll events from sending the same page
						// again until onFinish sets it back.
						sign1True = false;
						pageindex++;
						// Each page gets a fresh parameter object with storeid and token set here.
						// For product reviews, intenet1 then adds platformGoodsCode.
						httpParams = new HttpParams();
						httpParams.put("pageindex", pageindex + "");
						httpParams.put("pagesize", "20");
						httpParams.put("storeid", storeid);
						httpParams.put("token", userBean.getToken());
						Log.i("AAA", "pageindex=" + pageindex);
						if (platformGoodsCode == null)
							intenet();
						else
							intenet1();
					}
				}
			}
		});

	}

	private void intenet() {
		// Adds token and storeid onto whatever httpParams currently holds, so the first page gets
		// them on top of the paging keys.
		httpParams.put("token", userBean.getToken());
		httpParams.put("storeid", storeid);
		String path = HttpInterface.path + "evaluation/storequery";
		HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, true);
	}

	private void intenet1() {
		// Adds only the product code. The first product page carries no token or storeid, while
		// later pages carry both from the scroll listener.
		httpParams.put("platformGoodsCode", platformGoodsCode);
		String path = HttpInterface.path + "evaluation/gquery";
		HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, true);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The up button closes the screen, and every menu item is reported as handled.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			StoreComment.this.finish();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_but:
			// The retry button is hidden and the same request is resent with the current
			// httpParams, so the same page is asked for again.
			refresh_but.setVisibility(View.GONE);
			if (platformGoodsCode == null)
				intenet();
			else
				intenet1();
			break;
		}
	}

	@Override
	public void onFinish(String url) {
		// Runs after a request completes. It closes the dialog and reopens the paging gate; it
		// does not call super.
		dismissLoadingDialog();
		sign1True = true;
		isloading = false;
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Responses from the TOKENPASS URL are ignored here.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			try {
				JSONObject jo = new JSONObject(t);
				if (url.equals(HttpInterface.path + "evaluation/storequery")) {
					// 店铺评论
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						JSONObject obj = jo.getJSONObject("obj");
						// getBoolean throws when "nextPage" is absent, so the whole response is
						// dropped by the catch below.
						isNextPage = obj.getBoolean("nextPage");
						JSONArray evaluations = obj.getJSONArray("evaluations");
						if (isNextPage) {
							// The footer is added at most once, and removed only if present.
							if (actualListView.getFooterViewsCount() < 1) {
								actualListView.addFooterView(mLoadMoreFooterView);
							}
						} else {
							if (actualListView.getFooterViewsCount() > 0) {
								actualListView.removeFooterView(mLoadMoreFooterView);
							}
						}
						for (int i = 0; i < evaluations.length(); i++) {
							JSONObject evaluation = evaluations.getJSONObject(i);
							// Any missing field throws partway through. Items already appended
							// stay, but the adapter is not notified for this response.
							String store_evaluation = evaluation
									.getString("store_evaluation");
							String userName = evaluation.getString("userName");
							String createdon = evaluation.getString("createdon");
							String serviceContent = evaluation.getString("serviceContent");
							EvaluationBean evaluationBean = new EvaluationBean();
							evaluationBean.setContent(serviceContent);
							evaluationBean.setCreatedon(createdon);
							evaluationBean.setScore(store_evaluation);
							evaluationBean.setUserName(userName);
							evaluationlist.add(evaluationBean);
						}

						// The first success attaches the adapter through the pull-to-refresh
						// wrapper; later pages only notify it.
						if (actualListView.getAdapter() == null)
							mPullRefreshListView.setAdapter(ada);
						else
							ada.notifyDataSetChanged();

						// The empty view shows only when nothing has loaded at all; neither layout
						// is hidden again here.
						if (evaluationlist.isEmpty()) {
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
						} else {
							pull_layout.setVisibility(View.VISIBLE);
						}
					}
				} else if (url.equals(HttpInterface.path + "evaluation/gquery")) {
					// 商品评论
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						JSONObject obj = jo.getJSONObject("obj");
						// Unlike the store branch, a missing "nextPage" keeps the previous flag,
						// and a missing "evaluations" adds no rows.
						if (obj.has("nextPage")) {
							isNextPage = obj.getBoolean("nextPage");
						}
						if (isNextPage) {
							if (actualListView.getFooterViewsCount() < 1) {
								actualListView.addFooterView(mLoadMoreFooterView);
							}
						} else {
							if (actualListView.getFooterViewsCount() > 0) {
								actualListView.removeFooterView(mLoadMoreFooterView);
							}
						}
						if (obj.has("evaluations")) {
							JSONArray evaluations = obj.getJSONArray("evaluations");
							for (int i = 0; i < evaluations.length(); i++) {
								JSONObject evaluation = evaluations.getJSONObject(i);
								// Product reviews carry "score" and "content" where store reviews
								// carry "store_evaluation" and "serviceContent".
								String store_evaluation = evaluation.getString("score");
								String userName = evaluation.getString("userName");
								String createdon = evaluation.getString("createdon");
								String serviceContent = evaluation.getString("content");
								EvaluationBean evaluationBean = new EvaluationBean();
								evaluationBean.setContent(serviceContent);
								evaluationBean.setCreatedon(createdon);
								evaluationBean.setScore(store_evaluation);
								evaluationBean.setUserName(userName);
								evaluationlist.add(evaluationBean);
							}
						}
						if (actualListView.getAdapter() == null)
							mPullRefreshListView.setAdapter(ada);
						else
							ada.notifyDataSetChanged();
						if (evaluationlist.isEmpty()) {
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
						} else {
							pull_layout.setVisibility(View.VISIBLE);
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
		// With nothing loaded, this shows the empty view, the retry button and a toast. Otherwise
		// pageindex is stepped back: if page 3 fails it returns to 2, so the next scroll asks for
		// 3 again.
		if (evaluationlist.isEmpty()) {
			no_layout.setVisibility(View.VISIBLE);
			refresh_but.setVisibility(View.VISIBLE);
			showShortToast("获取数据失败");
		} else {
			pageindex--;
		}
	}

	/**
	 * Reads evaluationlist directly; each item's id is its position.
	 */
	private class myAdapter extends BaseAdapter {

		public myAdapter() {
			super();
		}

		public int getCount() {
			return evaluationlist.size();
		}

		public Object getItem(int position) {
			return evaluationlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are reused when the list passes a convertView; new ones are inflated with no
			// parent.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_store_comment_activity, null);
			}
			EvaluationBean eb = evaluationlist.get(position);
			((TextView) convertView.findViewById(R.id.store_comment_txt))
					.setText(eb.getScore() + "分");
			((TextView) convertView.findViewById(R.id.item_comment_content))
					.setText(eb.getContent());
			((TextView) convertView.findViewById(R.id.item_comment_name))
					.setText(eb.getUserName());
			((TextView) convertView.findViewById(R.id.item_comment_time))
					.setText(eb.getCreatedon());
			((RatingBar) convertView.findViewById(R.id.store_comment_ratingBar))
					.setRating(Float.valueOf(eb.getScore()));
			return convertView;
		}

	}
}
