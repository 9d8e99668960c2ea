/*
 * Shows the user's orders with the status held in status, fetched from the order/list endpoint 20
 * at a time. onCreateView builds the views and starts the first request through intenet, which
 * builds the query and hands a myAsyncTask to putAsyncTask. The task fetches JSON off the main
 * thread, then in onPostExecute either replaces or extends list1, adds or removes the load-more
 * footer and switches the empty-state views. sign2True false marks a refresh in flight and
 * sign1True false a load-more; onPostExecute sets both back to true after every response.
 * Pull-to-refresh, the retry button and an order whose state changed all reload through
 * RefreshData.
 */
package com.brivalio.brivalio2c.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivalio.brivalio2c.BaseFragment;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.MyOrder;
import com.brivalio.brivalio2c.activity.OrderDetailNew;
import com.brivalio.brivalio2c.activity.OrderPay;
import com.brivalio.brivalio2c.activity.StoreSingePageActivity;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.OrderBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderf1 extends BaseFragment implements View.OnClickListener {
	private View view;
	private MyOrder context;
	private ListView actualListView;
	private LinearLayout no_layout;
	private TextView no_txt;
	// 添加加载更多时的脚布局
	private View mLoadMoreFooterView;
	private PullToRefreshListView mPullRefreshListView;
	private Button refresh_but;
	/**
	 * Endpoint for every request here; paging, status and token go in the query parameters built
	 * by intenet.
	 */
	private String path = HttpInterface.path + "order/list";
	// 是否有订单
	private boolean isHasOrder = true;

	private myAdapter ada;

	/**
	 * Shared by onPostExecute, which fills it, and myAdapter, which reads it directly, so changes
	 * show once the adapter is notified or set again.
	 */
	private List<OrderBean> list1 = new ArrayList<OrderBean>();
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * Sent as the status query parameter on each request.
	 */
	private String status = "1";

	LayoutInflater inflater;

	private LinearLayout pull_layout;
	private boolean isloading = false;
	
	/**是否有下页数据*/
	public boolean nextPage;
	/**
	 * Page reached before a refresh began, so a failed refresh can put pageindex back.
	 */
	private int refreshPageIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		context = (MyOrder) getActivity();
		view = inflater.inflate(R.layout.listview_layout, null);
		initView();
		initEvent();
		// list1 is a field, so when the view is rebuilt (for example after returning to this tab)
		// loaded orders are shown again instead of being fetched.
		if (list1.isEmpty()) {
			if (isHasOrder) {
				intenet();
			} else {
				no_layout.setVisibility(View.VISIBLE);
				no_txt.setVisibility(View.VISIBLE);
			}
		} else {
			mPullRefreshListView.setAdapter(ada);
			pull_layout.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void initView() {
		no_layout = (LinearLayout) view.findViewById(R.id.listview_no_layout);
		no_txt = (TextView) view.findViewById(R.id.listview_no_txt);

		Drawable myorder_none = getResources().getDrawable(
				R.drawable.no_order);
		// getMinimumWidth/Height give the drawable's natural size; setCompoundDrawables only draws
		// a drawable that has bounds.
		myorder_none.setBounds(0, 0, myorder_none.getMinimumWidth(),
				myorder_none.getMinimumHeight()); // 必须设置图片大小，否则不显示
		no_txt.setCompoundDrawablePadding(DisplayUitl.dip2px(context,
				35));
		no_txt.setCompoundDrawables(null, myorder_none, null, null);

		refresh_but = (Button) view.findViewById(R.id.refresh_but);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		actualListView = mPullRefreshListView.getRefreshableView();
		pull_layout = (LinearLayout) view
				.findViewById(R.id.pullToRefreshListView_layout);
		// Created once per view; onPostExecute decides whether to notify it or set it again.
		ada = new myAdapter(status);

	}

	/**手动刷新数据*/
	public void RefreshData() {
		// Does nothing before onCreateView has run initView.
		if (mPullRefreshListView != null) {
			// Saves the current page only when no refresh is already pending, so a second refresh
			// does not overwrite it with 1. Example: on page 3, pulling down saves 3 and requests
			// page 1; if the request fails, pageindex goes back to 3 and the next load-more asks
			// for page 4.
			if (sign2True) {
				refreshPageIndex = pageindex;
			}
			sign2True = false;// 刷新时清空listview数据
			pageindex = 1;
			intenet();
		}
	}

	private void initEvent() {
		refresh_but.setOnClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						RefreshData();
					}
				});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, OrderDetailNew.class);
				// Rows sit one position after their list1 index. The check drops taps past the
				// last order, such as the load-more footer: with 20 orders the footer is at
				// position 21, and 21 - 1 = 20 is rejected.
				if (position - 1 >= list1.size()) {
					return;
				}
				OrderBean ob = list1.get(position - 1);
				String orderid = ob.getOrderId();
				String storename = ob.getStoreName();
				intent.putExtra("orderid", orderid);
				intent.putExtra("storename", storename);
				// Request code 1 routes the detail's result to onActivityResult, which may reload
				// the list.
				startActivityForResult(intent, 1);
			}
		});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Runs only when the server reported another page and neither a refresh
						// nor a load-more is in flight, so one page is requested at a time.
						if(isNextPage && sign1True && sign2True){ //有下一页数据
						pageindex++;
						sign1True = false;
						intenet();
					}
						}
				});
		
		//初始化footview
		mLoadMoreFooterView = LayoutInflater.from(getActivity()).
				   inflate(R.layout.loadmore_footer,actualListView,false);
	}

	/**
	 * 网络访问
	 */
	private void intenet() {
		// The task gets its own copy of this map, so a later call cannot change a request already
		// running.
		params.clear();
		params.put("status", status);
		params.put("pageIndex", pageindex + "");
		params.put("pageSize", "20");
		params.put("token", context.userBean.getToken());
		// pageindex is read when the request is built, so callers must set it before calling.
		myAsyncTask myasy = new myAsyncTask(path, new HashMap<String, String>(params));
		this.putAsyncTask(myasy);

	}

	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;
		String response;

		public myAsyncTask(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog shows only for a first load, not for a refresh (a pull or the retry
			// button) or a load-more.
			if (sign1True && sign2True) {
				context.showLoadingDialog();
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A null response counts as failure; the text is passed to onPostExecute through
				// this task's response field.
				String data = HttpUtils_2.sendget(path, this.params);
				if (data != null) {
					response = data;
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Called for every response, including refreshes and load-mores that never showed the
			// dialog.
			context.dismissLoadingDialog(0);
			isloading = false;
			// Stops the pull-to-refresh indicator, whatever the outcome.
			mPullRefreshListView.onRefreshComplete();
			if (result) {
				try {
					JSONObject jo = new JSONObject(response);
					if(!jo.isNull("success") && jo.getBoolean("success")){
						// A refresh replaces the list. The footer is removed first if it was
						// added, and isNextPage is reset so the new page 1 can add it again.
						if(!sign2True){ // sign2True 为 false 时清空listview数据
						list1.clear();
						//清空完添加之前删除脚视图
						if(isNextPage){
							actualListView.removeFooterView(mLoadMoreFooterView);
						}
						
						isNextPage = false;
						}
						if(!jo.isNull("nextPage")){
							isNextPage = jo.getBoolean("nextPage");
						}
						// Footer rules: page 1 with more pages adds it; a later page with no more
						// pages removes it. Example: page 1 says nextPage true, so the footer is
						// added; page 3 says false, so it is removed.
						if(pageindex > 1 && !isNextPage){
							actualListView.removeFooterView(mLoadMoreFooterView);
						}
						if(pageindex == 1 && isNextPage){
							//添加脚标
							actualListView.addFooterView(mLoadMoreFooterView);
						}
						JSONArray orderMapList = jo.getJSONArray("dataList");
						for (int i = 0; i <orderMapList.length(); i++) {
							OrderBean ob = new OrderBean();
							JSONObject item = orderMapList.getJSONObject(i);
							//订单号
							String id = item.getString("id");
							ob.setOrderId(id);
							//订单类型
							String orderType = item.getString("orderType");
							ob.setOrderType(orderType);
							//订单状态
							String tradeStatus = item.getString("tradeStatus");
							ob.setTradeStatus(tradeStatus);
							//订单状态名称
							String tradeStatusName = item.getString("tradeStatusName");
							ob.setTradeStatusName(tradeStatusName);
							//门店ID
							String storeId = item.getString("storeId");
							ob.setStoreId(storeId);
							//应付款
							String paymoney = item.getString("paymoney");
							//门店名称
							String storeName = item.getString("storeName");
							ob.setStoreName(storeName);
							ob.setPaymoney(paymoney);
							// Each order keeps its goods as an array; getView draws one thumbnail
							// per entry.
							JSONArray detailMapList = item.getJSONArray("detailMapList");
							DrugBean[] druglist = new DrugBean[detailMapList.length()];
							for (int j = 0; j < detailMapList.length(); j++) {
								JSONObject drugs = detailMapList.getJSONObject(j);
								DrugBean drug = new DrugBean();
								//商品id
								drug.setGoodid(drugs.getString("goodsId"));
								//商品id图片
								drug.setPicture(drugs.getString("goodsPic"));
								//商品购买数量
								drug.setBuycount(drugs.getInt("goodsAmount"));
								//商品名称
								drug.setGoods_name(drugs.getString("goodsName"));
								druglist[j] = drug;
							}
							ob.setDetailMapList(druglist);
							list1.add(ob);
						}
						// After a refresh, or when no adapter is set yet, the adapter is set
						// again; a plain load-more only notifies it.
						if (actualListView.getAdapter() != null && sign2True) {
							ada.notifyDataSetChanged();
						} else {
							mPullRefreshListView.setAdapter(ada);
						}
						if (list1.isEmpty()) {
							pull_layout.setVisibility(View.GONE);
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
							// Later onCreateView calls show the empty state directly instead of
							// requesting.
							isHasOrder = false;
						} else {
							no_layout.setVisibility(View.GONE);
							pull_layout.setVisibility(View.VISIBLE);
						}
					} else {
						// A rejected load-more steps pageindex back so the next last-row event
						// asks for the same page again.
						if (!sign1True && pageindex > 1) {
							pageindex--;
						}
						if (!jo.isNull("message")) {
							Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "获取订单异常", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (!sign1True && pageindex > 1) {
						pageindex--;
					}
					Toast.makeText(context, "获取信息异常", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A failed first page shows the retry button. A refresh also runs with pageindex
				// 1, so it shows the button too before pageindex is restored below.
				if (pageindex == 1) {
					no_layout.setVisibility(View.VISIBLE);
					refresh_but.setVisibility(View.VISIBLE);
					Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				}
				if (!sign1True && pageindex > 1) {
					pageindex--;
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				}
				if (!sign2True) {
					// Puts back the page saved by RefreshData, so paging continues from where it
					// stood before the refresh.
					pageindex = refreshPageIndex;
					Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
				}

			}
			// Reset on every outcome so last-row events and the loading dialog work again for the
			// next request.
			sign2True = true;
			sign1True = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_but:
			// Hidden until another first-page failure shows it again.
			refresh_but.setVisibility(View.GONE);
			RefreshData();
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent (for example when the user backs out) leaves the list alone.
		if (data != null) {
			String orderId = data.getStringExtra("orderid");
			String orderState = data.getStringExtra("orderState");
			for (OrderBean orderBean : list1) {
				// The list reloads from page 1 only when the returned order is listed and its
				// returned state differs from the stored tradeStatus.
				if (TextUtils.equals(orderId, orderBean.getOrderId())
						&& !TextUtils.equals(orderState, orderBean.getTradeStatus())) {
					// 获取数据
					RefreshData();
				}
			}
		}
	}

	/**
	 * Reads list1 directly for count and rows; getView builds one order card per row.
	 */
	private class myAdapter extends BaseAdapter {

		public myAdapter(String status) {

		}

		@Override
		public int getCount() {
			return list1.size();
		}

		@Override
		public Object getItem(int position) {
			return list1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old content, so every view below is reset for the current
			// order.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.orderstate_goods_item_new, null);
			}
			final OrderBean ob = list1.get(position);
			LinearLayout noslist = (LinearLayout) convertView
					.findViewById(R.id.myorder_goodsdetail_layout);
			HorizontalScrollView hScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.myorder_item_item);
			LinearLayout gotostore = (LinearLayout) convertView
					.findViewById(R.id.myorder_item_storename_layout);

			TextView statetxt = (TextView) convertView
					.findViewById(R.id.myorder_item_state_txt);
			
			statetxt.setText(ob.getTradeStatusName());

			final LinearLayout bottom_layout = (LinearLayout) convertView
					.findViewById(R.id.myorder_item_layout);
			final TextView storenametxt = (TextView) convertView
					.findViewById(R.id.myorder_item_storename_txt);
			// Order types "2" and "3" hide bottom_layout and show a fixed label with its own icon;
			// all other types show the store name and store icon.
			if (ob.getOrderType().equals("2")) {
				bottom_layout.setVisibility(View.GONE);
				storenametxt.setText("特惠商品");
				Drawable nav_up = getResources().getDrawable(R.drawable.thsp1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight()); // 必须设置图片大小，否则不显示
				storenametxt.setCompoundDrawables(nav_up, null, null, null);
			} else if (ob.getOrderType().equals("3")) {
				bottom_layout.setVisibility(View.GONE);
				storenametxt.setText("积分兑换商品");
				Drawable nav_up = getResources().getDrawable(R.drawable.jfsp1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight()); // 必须设置图片大小，否则不显示
				storenametxt.setCompoundDrawables(nav_up, null, null, null);
			} else {
				bottom_layout.setVisibility(View.VISIBLE);
				storenametxt.setText(ob.getStoreName());
				Drawable nav_up = getResources().getDrawable(
						R.drawable.dingdan_mendian);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight()); // 必须设置图片大小，否则不显示
				storenametxt.setCompoundDrawables(nav_up, null, null, null);
			}
			Button paybut = (Button) convertView
					.findViewById(R.id.myorder_item_pay_but);
			// Uses request code 1 like the detail screen, so a payment result also passes through
			// onActivityResult.
			paybut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, OrderPay.class);
					intent.putExtra("orderid", ob.getOrderId());
					intent.putExtra("money", ob.getPaymoney());
					startActivityForResult(intent, 1);
				}
			});

			TextView goodsname = (TextView) convertView
					.findViewById(R.id.myorder_goodsdetail_txt);
			TextView goodsnum = (TextView) convertView
					.findViewById(R.id.myorder_item_goodsnumber_txt);
			TextView numtxt = (TextView) convertView
					.findViewById(R.id.myorder_item_paymoney_txt);
			numtxt.setText(""+ob.getPaymoney());
			final DrugBean[] goodslist = ob.getDetailMapList();
			// A recycled row still holds the previous order's thumbnails; clearing first stops
			// them from piling up.
			noslist.removeAllViews();
			for (DrugBean drugBean : goodslist) {
				View goodsitem = inflater.inflate(
						R.layout.order_goods_item_new, null);
				goodsitem.setClickable(false);
				ImageView ima = (ImageView) goodsitem
						.findViewById(R.id.order_item_ima);
				PhotoUtils.displayImage(context, drugBean.getPicture(), ima, R.drawable.defaultp, 200,200, 0);
				noslist.addView(goodsitem);
			}

			// Only a single-item order shows the item name beside the thumbnails.
			if (goodslist.length > 1) {
				goodsname.setVisibility(View.GONE);
			} else if (goodslist.length == 1) {
				goodsname.setVisibility(View.VISIBLE);
				goodsname.setText(goodslist[0].getGoods_name());
			}
			// The amount itself is set in numtxt above; this text gives the item count and the
			// label before it.
			goodsnum.setText("共" + goodslist.length + "件商品" + "  应付款：￥");
			gotostore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ob.getOrderType().equals("2")
							&& !ob.getOrderType().equals("3")) {
						Intent intent = new Intent(getActivity(),
								StoreSingePageActivity.class);
						DrugStoreBean dsb11 = new DrugStoreBean();
						// Only the store id is set on the bean passed to the store page.
						dsb11.setId(ob.getStoreId());
						intent.putExtra("DrugStoreBean", dsb11);
						startActivity(intent);
					}
					// 特惠商品和积分兑换商品不能点击门店
				}
			});

			// 右边滑动触摸事件
			hScrollView.setOnTouchListener(new View.OnTouchListener() {
				private float actionX;
				private float actionY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean tran = true;
					// Decides between a horizontal swipe of the thumbnail strip and a tap that
					// opens the order.
					switch (event.getAction()) { // getAction
					case MotionEvent.ACTION_DOWN:
						actionX = event.getX();
						actionY = event.getY();
						tran = true;
						break;
					case MotionEvent.ACTION_MOVE:
						// A move with no vertical change or at least 10 px horizontal returns
						// false, leaving it to the scroll view's own handling; other moves are
						// consumed.
						if (Math.abs(actionY - event.getY()) == 0
								|| Math.abs(actionX - event.getX()) >= 10) {
							tran = false;
							break;
						}
						break;
					case MotionEvent.ACTION_UP:
						// Less than 10 px of movement on both axes since ACTION_DOWN counts as a
						// tap. Unlike a row click, the detail opens with startActivity, so no
						// result comes back to onActivityResult.
						if (Math.abs(actionX - event.getX()) < 10
								&& Math.abs(actionY - event.getY()) < 10) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									OrderDetailNew.class);
							intent.putExtra("orderid", ob.getOrderId());
							intent.putExtra("storename", ob.getStoreName());
							startActivity(intent);
						}
						tran = true;
						break;
					}
					return tran;
				}
			});
			return convertView;
		}

	}

	/**
	 * isloading is only changed here and in onPostExecute, which sets it to false when any request
	 * finishes.
	 */
	public boolean isIsloading() {
		return isloading;
	}

	public void setIsloading(boolean isloading) {
		this.isloading = isloading;
	}
}
