/*
 * Loads the current user's orders for status "4" from the "morder/list" endpoint one page at a
 * time and shows them in a pull-to-refresh list. intenet builds the request from status, pageindex
 * and the token and queues myAsyncTask, whose onPostExecute parses the JSON into OrderBean objects
 * in list1, adds or removes the load-more footer, and switches between the list and the empty
 * layout. The flags sign2True and sign1True mark a refresh or a load-more in flight: RefreshData
 * clears sign2True and resets pageindex to 1, the last-item listener clears sign1True and
 * increments pageindex, and onPostExecute sets both back to true on every outcome. myAdapter draws
 * list1 and picks each row button's label and action from the order's tradeStatus. onSuccess
 * handles the reply to addOrder by opening the shopping cart.
 */
package com.brivalio.brivalio2c.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.CommentActivity;
import com.brivalio.brivalio2c.activity.MyOrder;
import com.brivalio.brivalio2c.activity.OrderDetailNew;
import com.brivalio.brivalio2c.activity.ShoppingCar;
import com.brivalio.brivalio2c.activity.StoreSingePageActivity;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.OrderBean;
import com.brivalio.brivalio2c.person.PharmacistBean;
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
import org.kymjs.kjframe.http.HttpParams;

public class MyOrderf5 extends BaseFragment implements View.OnClickListener {

	private View view;
	private ListView actualListView;
	private LinearLayout no_layout, pull_layout;
	private TextView no_txt;
	private Button refresh_but;
	private PullToRefreshListView mPullRefreshListView;
	private MyOrder context;
	private String path = HttpInterface.path + "morder/list";
	/**
	 * Orders of every page loaded so far, in reply order; it is emptied only when a refresh reply
	 * succeeds. It lives on the fragment, so it survives a rebuilt view.
	 */
	private List<OrderBean> list1 = new ArrayList<OrderBean>();
	private Map<String, String> params = new HashMap<String, String>();
	private myAdapter adapter;
	/**
	 * datad carries the raw reply from doInBackground to onPostExecute and is cleared after each
	 * reply. status is sent as the filter on every request.
	 */
	private String datad, status = "4";
	private OrderBean orderBean;
	private boolean isHasOrder = true;// 为false时表示上次加载没有订单，再进入时不再联网

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because myAdapter.getView inflates its rows with this inflater.
		this.inflater = inflater;
		context = (MyOrder) getActivity();
		view = inflater.inflate(R.layout.listview_layout, null);
		initView();
		initEvent();
		// When the view is rebuilt and orders are already held, they are reattached without a new
		// request. The new ListView starts without a footer, so the footer is added again only if
		// more pages remain.
		if (list1.isEmpty()) {
			if (isHasOrder) {
				intenet();
			} else {// 没有订单，不再联网，显示没有订单
				no_layout.setVisibility(View.VISIBLE);
				no_txt.setVisibility(View.VISIBLE);
			}
		} else {
			if (isNextPage) {
				actualListView.addFooterView(mLoadMoreFooterView);
			}
			mPullRefreshListView.setAdapter(adapter);
			pull_layout.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * 在上下拉刷新的时候调用，要将sign2True设置为false，将页码pageindex设置为1
	 */
	public void RefreshData() {
		// A null list view means initView has not run yet, so no request is sent.
		if (mPullRefreshListView != null) {
			sign2True = false;
			pageindex = 1;
			intenet();
		}
	}

	private void initView() {
		no_layout = (LinearLayout) view
				.findViewById(R.id.listview_no_layout);
		no_txt = (TextView) view.findViewById(R.id.listview_no_txt);
		Drawable drawable1 = getResources().getDrawable(
				R.drawable.myorder_none);
		// setCompoundDrawables draws the drawable with its bounds as given, so the bounds are set
		// to its natural size first.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		// Puts 35dp, converted to pixels, between the empty-state image and its text.
		no_txt.setCompoundDrawablePadding(DisplayUitl.dip2px(context, 35.0F));
		no_txt.setCompoundDrawables(null, drawable1, null, null);
		no_txt.setText("暂无相关订单");
		refresh_but = (Button) view.findViewById(R.id.refresh_but);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		actualListView = mPullRefreshListView.getRefreshableView();
		pull_layout = (LinearLayout) view
				.findViewById(R.id.pullToRefreshListView_layout);
		adapter = new myAdapter();
	}

	private void initEvent() {
		refresh_but.setOnClickListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					/**
					 * 刷新处理
					 */
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						RefreshData();
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(context, OrderDetailNew.class);
				// Click positions are offset by one from list1 indices. For example, position 1
				// opens list1.get(0). A position past the last order, such as the footer, is
				// ignored.
				if (arg2 - 1 >= list1.size()) {
					return;
				}
				OrderBean ob = list1.get(arg2 - 1);
				String orderid = ob.getOrderId();
				String storename = ob.getStoreName();
				intent.putExtra("orderid", orderid);
				intent.putExtra("storename", storename);
				startActivityForResult(intent, 1);
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The next page is requested only when the server reported one and neither a
				// load-more nor a refresh is pending. sign1True is cleared first, so repeated
				// last-item callbacks during the request send nothing more.
				if (isNextPage && sign1True && sign2True) {// 没到最后一页才加载
					sign1True = false;
					pageindex++;
					intenet();
				}
			}
		});
		// Inflated with the list as parent so its layout params apply, but not attached. It enters
		// the list only through addFooterView.
		mLoadMoreFooterView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loadmore_footer, actualListView, false);
	}


	private void intenet() {
		// Sends the status filter, the 1-based page index and the token. The task gets its own
		// copy of this map.
		params.clear();
		params.put("status", status);
		params.put("pageindex", pageindex + "");
		params.put("token", context.userBean.getToken());
		putAsyncTask(new myAsyncTask(path, new HashMap<String, String>(params)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_but:
			// The retry button is shown only after a failed first-page load. It is hidden here,
			// then page 1 is reloaded.
			refresh_but.setVisibility(View.GONE);
			RefreshData();
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches one page on a background thread and applies it to list1 and the views on the UI
	 * thread.
	 */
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
			// isloading is raised only for a plain load, not while a refresh or load-more is in
			// flight. It is cleared again in onPostExecute.
			if (sign1True && sign2True) {// 刷新和加载更多过程中都不可以进行另一个操作
				isloading = true;
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// A null reply or an encoding error both make the result false, which takes the
				// failure branch in onPostExecute.
				String data = HttpUtils_2.sendget(path, params);
				if (data != null) {
					datad = data;
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading dialog and the pull indicator are ended first, whatever the result.
			context.dismissLoadingDialog(3);
			isloading = false;
			mPullRefreshListView.onRefreshComplete();
			if (result) {
				JSONObject jo;
				try {
					jo = new JSONObject(datad);
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						JSONObject obj = jo.getJSONObject("obj");
						// On a refresh the old rows and footer are dropped and isNextPage is
						// reset, so the footer state is rebuilt from the new first page.
						if (!sign2True) {// 刷新
							list1.clear();
							if (isNextPage) {// 刷新前有分页，刷新后要将底部分页布局去掉
								actualListView
										.removeFooterView(mLoadMoreFooterView);
							}
							isNextPage = false;
						}
						// If the reply has no nextPage, isNextPage keeps its value, which is false
						// right after a refresh.
						if (!obj.isNull("nextPage")) {// 所有数据返回成功后才将"下一页"标记置换
							isNextPage = obj.getBoolean("nextPage");
						}
						// Example: page 1 with nextPage true adds the footer; page 2 with nextPage
						// true changes nothing; page 3 with nextPage false removes it.
						if (pageindex > 1 && !isNextPage) {// 不是第一页加载更多后并且是最后一页要将底部分页布局去掉
							actualListView
									.removeFooterView(mLoadMoreFooterView);
						}
						if (pageindex == 1 && isNextPage) {// 第一页并且有下一页要加上分页布局
							actualListView.addFooterView(mLoadMoreFooterView);
						}
						/*************************************************************/
						JSONArray orderMapList = obj.getJSONArray("orderMapList");
						// Each order becomes one OrderBean whose goods are a DrugBean array in
						// reply order. A missing key makes getString or getInt throw
						// JSONException, which is caught below and skips the rest of this branch.
						for (int i = 0; i < orderMapList.length(); i++) {
							OrderBean ob = new OrderBean();
							JSONObject item = orderMapList.getJSONObject(i);
							String id = item.getString("id");
							ob.setOrderId(id);
							String tradeStatus = item.getString("tradeStatus");
							ob.setTradeStatus(tradeStatus);
							String tradeStatusName = item
									.getString("tradeStatusName");
							ob.setTradeStatusName(tradeStatusName);
							String storeId = item.getString("storeId");
							ob.setStoreId(storeId);
							String paymoney = item.getString("paymoney");
							String storeName = item.getString("storeName");
							ob.setStoreName(storeName);
							ob.setPaymoney(paymoney);
							JSONArray detailMapList = item
									.getJSONArray("detailMapList");
							DrugBean[] druglist = new DrugBean[detailMapList
									.length()];
							for (int j = 0; j < detailMapList.length(); j++) {
								JSONObject drugs = detailMapList
										.getJSONObject(j);
								DrugBean drug = new DrugBean();
								drug.setGoodid(drugs.getString("goodsId"));
								drug.setPicture(drugs.getString("goodsPic"));
								drug.setBuycount(drugs.getInt("goodsAmount"));
								drug.setGoods_name(drugs.getString("goodsName"));
								druglist[j] = drug;
							}
							ob.setDetailMapList(druglist);
							list1.add(ob);
						}
						/*************************************************************/
						if (actualListView.getAdapter() == null || !sign2True) {
							mPullRefreshListView.setAdapter(adapter);
						} else {
							// 适配器数据更新
							adapter.notifyDataSetChanged();
						}
						// An empty result shows the empty layout and sets isHasOrder to false, so
						// a rebuilt view shows it again without a request.
						if (list1.isEmpty()) {
							pull_layout.setVisibility(View.GONE);
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
							isHasOrder = false;
						} else {
							no_layout.setVisibility(View.GONE);
							pull_layout.setVisibility(View.VISIBLE);
						}
					}else {
						// A rejected load-more rolls pageindex back so the same page is asked for
						// again. Example: page 3 fails, pageindex returns to 2, and the next
						// scroll to the end requests 3.
						if (!sign1True && pageindex > 1) {
							pageindex--;
						}
						if(!jo.isNull("message")){
							Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "获取订单异常", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// pageindex 1 means a first load or a refresh, so the empty layout and the retry
				// button are shown.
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
					Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
				}
			}
			// Both flags are reset on every outcome, so the next refresh or load-more is allowed.
			sign1True = true;
			sign2True = true;
			datad = null;
		}
	}

	/**
	 * Reads list1 directly, so each change to list1 must be followed by notifyDataSetChanged or
	 * setAdapter.
	 */
	private class myAdapter extends BaseAdapter {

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
			// Rows are reused, so the button's style and listener are reset below before a status
			// branch sets them. That stops a reused row from keeping the previous order's action.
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
			TextView storenametxt = (TextView) convertView
					.findViewById(R.id.myorder_item_storename_txt);
			storenametxt.setText(ob.getStoreName());
			Button paybut = (Button) convertView
					.findViewById(R.id.myorder_item_pay_but);
			paybut.setBackgroundResource(R.drawable.but_bianxian_green);
			paybut.setTextColor(Color.parseColor("#04D16B"));
			paybut.setOnClickListener(null);
			TextView goodsname = (TextView) convertView
					.findViewById(R.id.myorder_goodsdetail_txt);
			TextView goodsnum = (TextView) convertView
					.findViewById(R.id.myorder_item_goodsnumber_txt);
			// "1" and "28" only set the pay label. "2", "15", "20", "21" and "8" open a chat with
			// the order's employee. "3" sets the consult label with no action. "4" and "19" open
			// the comment page. The long list opens the store page.
			if (ob.getTradeStatus().equals("1")
					|| ob.getTradeStatus().equals("28")) {// 待支付
				paybut.setText("去支付");
			} else if (ob.getTradeStatus().equals("2")
					|| ob.getTradeStatus().equals("15")
					|| ob.getTradeStatus().equals("20")
					|| ob.getTradeStatus().equals("21")
					|| ob.getTradeStatus().equals("8")) {
				paybut.setText("咨询");
				paybut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chat opens only when the order has both an employee id and a name.
						if (ob.getEmployeeUserId() == null
								|| ob.getEmployeeName() == null) {
							return;
						}
						Intent intent2 = new Intent();
						PharmacistBean pb = new PharmacistBean();
						pb.setId(ob.getEmployeeUserId());
						pb.setName(ob.getEmployeeName());
						intent2.putExtra("PersonBase", pb);
						intent2.setClass(context, ChatActivity.class);
						startActivityForResult(intent2, 1);
					}
				});
			} else if (ob.getTradeStatus().equals("3")) {
				paybut.setText("咨询");
			} else if (ob.getTradeStatus().equals("4")
					|| ob.getTradeStatus().equals("19")) {// 待评价
				paybut.setText("去评价");
				paybut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("orderid", ob.getOrderId());
						intent.setClass(context, CommentActivity.class);
						startActivityForResult(intent, 1);
					}
				});
			} else if (ob.getTradeStatus().equals("5")
					|| ob.getTradeStatus().equals("9")
					|| ob.getTradeStatus().equals("10")
					|| ob.getTradeStatus().equals("11")
					|| ob.getTradeStatus().equals("12")
					|| ob.getTradeStatus().equals("13")
					|| ob.getTradeStatus().equals("14")
					|| ob.getTradeStatus().equals("16")
					|| ob.getTradeStatus().equals("17")
					|| ob.getTradeStatus().equals("24")
					|| ob.getTradeStatus().equals("25")
					|| ob.getTradeStatus().equals("26")
					|| ob.getTradeStatus().equals("27")
					|| ob.getTradeStatus().equals("29")
					|| ob.getTradeStatus().equals("30")
					|| ob.getTradeStatus().equals("31")
					|| ob.getTradeStatus().equals("32")
					|| ob.getTradeStatus().equals("33")
					|| ob.getTradeStatus().equals("34")) {
				paybut.setText("再下一单");
				paybut.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// orderBean remembers this order because onSuccess reads its store name
						// and id for the shopping cart intent.
						if (ob != null && ob.getOrderId() != null) {
							Intent intent = new Intent();
							intent.putExtra("orderid", ob.getOrderId());
							orderBean = ob;
							DrugStoreBean dsb1 = new DrugStoreBean();
							dsb1.setId(ob.getStoreId());
							intent.putExtra("DrugStoreBean", dsb1);
							intent.setClass(context, StoreSingePageActivity.class);
							startActivity(intent);
						}
					}
				});
			}
			TextView numtxt = (TextView) convertView
					.findViewById(R.id.myorder_item_paymoney_txt);
			numtxt.setText("" + ob.getPaymoney());
			DrugBean[] goodslist = ob.getDetailMapList();
			// Thumbnails from the row's previous order are removed before this order's goods are
			// added.
			noslist.removeAllViews();
			for (DrugBean drugBean : goodslist) {
				View goodsitem = inflater.inflate(
						R.layout.order_goods_item_new, null);
				goodsitem.setClickable(false);
				ImageView ima = (ImageView) goodsitem
						.findViewById(R.id.order_item_ima);
				PhotoUtils.displayImage(context,
						drugBean.getPicture(), ima, R.drawable.defaultp, 200,
						200, 0);
				noslist.addView(goodsitem);
			}
			// With one goods item its name is shown; with several, only the thumbnails are shown.
			if (goodslist.length > 1) {
				goodsname.setVisibility(View.GONE);
			} else {
				goodsname.setVisibility(View.VISIBLE);
				goodsname.setText(goodslist[0].getGoods_name());
			}
			// The amount itself is shown in numtxt, after this label.
			goodsnum.setText("共" + goodslist.length + "件商品" + "  应付款：￥");
			gotostore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							StoreSingePageActivity.class);
					DrugStoreBean dsb = new DrugStoreBean();
					dsb.setId(ob.getStoreId());
					intent.putExtra("DrugStoreBean", dsb);
					startActivity(intent);
				}
			});
			// Tells a tap from a drag on the goods strip. ACTION_MOVE marks "move" and returns
			// false so the strip still scrolls. ACTION_UP opens the order detail only if there was
			// no move since ACTION_DOWN.
			hScrollView.setOnTouchListener(new View.OnTouchListener() {
				private String action;

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					switch (arg1.getAction()) {
					case MotionEvent.ACTION_DOWN:
						action = "down";
						break;
					case MotionEvent.ACTION_UP:
						if (action.equals("down")) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									OrderDetailNew.class);
							intent.putExtra("orderid", ob.getOrderId());
							intent.putExtra("storename", ob.getStoreName());
							startActivity(intent);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						action = "move";
						return false;
					}
					return true;
				}
			});
			return convertView;
		}
	}

	@Override
	public void onPreStart(String url) {

	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Replies to TOKENPASS are ignored. Any other reply acts only if success is present and
		// true.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			try {
				JSONObject jo = new JSONObject(t);
				if(jo.isNull("success")){
					return;
				}
				boolean isSuccess=jo.getBoolean("success");
				if (!isSuccess) {
					return;
				}
				
				// A successful afreshorde reply opens ShoppingCar for orderBean's store and then
				// closes the host activity.
				if(url.equals(HttpInterface.afreshorde)) {// 购物车
					Intent intent = new Intent();
					intent.setClass(context, ShoppingCar.class);
					intent.putExtra("drugstorename", orderBean.getStoreName());
					intent.putExtra("drugstoreid", orderBean.getStoreId());
					startActivity(intent);
					context.finish();
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFinish(String url) {

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {

	}

	/**
	 * 重新下单
	 * 
	 * @param orderId
	 */
	public void addOrder(String orderId) {
		// Sends the order id and token through the activity's kJHttp, with this fragment as the
		// callback, so the reply arrives in onSuccess.
		HttpParams httpParams = new HttpParams();
		httpParams.put("orderid", orderId);
		httpParams.put("token", context.userBean.getToken());
		HttpUtils_2.HttpRequest(context.kJHttp, HttpInterface.afreshorde, httpParams, this, true);
	}

	LayoutInflater inflater;
	private View mLoadMoreFooterView;
	public boolean nextPage;
	boolean isloading = false;

	/**
	 * True from onPreExecute of a plain load until its onPostExecute.
	 */
	public boolean isIsloading() {
		return isloading;
	}

	public void setIsloading(boolean isloading) {
		this.isloading = isloading;
	}
}
