/*
 * Shows the user's orders in a pull-to-refresh list, fetched 20 per page from order/list with
 * status "0". A refresh (pull or retry button) and a load-more (reaching the last row) both go
 * through intenet, which hands a copy of the request parameters to a myAsyncTask. That task's
 * onPostExecute parses the JSON into list1, manages the load-more footer and restores the page
 * number on failure. The flags sign1True and sign2True are cleared for a load-more and a refresh
 * respectively and set again when a task ends, which keeps the two from overlapping.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivalio.brivalio2c.BaseFragment;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.CommentActivity;
import com.brivalio.brivalio2c.activity.DadaLogisticsActivity;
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
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class MyOrderf4 extends BaseFragment implements OnClickListener {

	private MyOrder context;
	private View view;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Endpoint for the paged order list; every request from intenet goes here.
	 */
	private String path = HttpInterface.path + "order/list";
	/**
	 * Rows shown by myAdapter; a refresh clears it, while a load-more appends to it.
	 */
	private List<OrderBean> list1 = new ArrayList<OrderBean>();
	private myAdapter ada;
	private Map<String, String> params = new HashMap<String, String>();
	private Button refresh_but;
	/**
	 * Sent as the "status" query parameter of every list request.
	 */
	private String status = "0";
	/**
	 * Raw response body handed from doInBackground to onPostExecute; set back to null after each
	 * task finishes.
	 */
	private String datad;
	/**
	 * Set false once a successful response leaves the list empty, so a later onCreateView shows
	 * the empty state without asking the server again.
	 */
	private boolean isHasOrder = true;
	private LinearLayout pull_layout;
	private LinearLayout no_layout;
	private TextView no_txt;
	private ListView actualListView;
	private View mLoadMoreFooterView;
	public boolean nextPage;
	boolean isloading = false;
	LayoutInflater inflater;
	private OrderBean orderBean;
	/**
	 * Page number saved by RefreshData before it resets to page 1, so a failed refresh can put the
	 * user back where they were.
	 */
	private int pageBeforeRefresh = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The fragment must sit in a MyOrder activity, since its user token, loading dialog and
		// HTTP client are used later.
		context = (MyOrder) getActivity();
		view = inflater.inflate(R.layout.listview_layout, null);
		initView();
		initEvent();

		// list1 outlives the view, so when the view is rebuilt with rows already loaded the
		// adapter is re-attached instead of fetching again.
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
	
	/**
	 * 刷新数据
	 */
	public void RefreshData(){
		// Before onCreateView has run there is no list to fill, so the call does nothing.
		if(mPullRefreshListView != null){
			pageBeforeRefresh = pageindex;
			// Clearing sign2True marks this request as a refresh; onPostExecute then empties list1
			// before adding page 1.
			sign2True = false;
			pageindex = 1;
			intenet();
		}
		
	}

	private void initView() {

		no_layout = (LinearLayout) view
				.findViewById(R.id.listview_no_layout);
		no_txt = (TextView) view.findViewById(R.id.listview_no_txt);
		Drawable myorder_none = getResources().getDrawable(R.drawable.no_order);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon has zero size.
		myorder_none.setBounds(0, 0, myorder_none.getMinimumWidth(), myorder_none.getMinimumHeight());
		no_txt.setCompoundDrawablePadding(DisplayUitl.dip2px(context, 35));
		no_txt.setCompoundDrawables(null, myorder_none, null, null);
		refresh_but = (Button) view.findViewById(R.id.refresh_but);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		actualListView = mPullRefreshListView.getRefreshableView();
		pull_layout = (LinearLayout) view
				.findViewById(R.id.pullToRefreshListView_layout);
		ada = new myAdapter();
	}

	private void initEvent() {
		refresh_but.setOnClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						RefreshData();

					}

				});
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull-to-refresh list counts one leading row before the data, hence the
				// offset of one; positions beyond the data, such as the footer, are ignored.
				if (arg2 - 1 >= list1.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, OrderDetailNew.class);

				OrderBean ob = list1.get(arg2 - 1);
				String orderid = ob.getOrderId();
				String storename = ob.getStoreName();
				intent.putExtra("orderid", orderid);
				intent.putExtra("storename", storename);
				// The result from OrderDetailNew is not handled here; onActivityResult only calls
				// the superclass.
				startActivityForResult(intent, 1);
			}

		});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Loads the next page only when the server said one exists and neither a
						// load-more nor a refresh is in flight; clearing sign1True marks the new
						// request as a load-more.
						if (isNextPage) {
							if (sign1True && sign2True) {
								sign1True = false;
								pageindex = pageindex + 1;
								intenet();
							}

						}
					}

				});
		// Inflated with the list as parent for its layout params but not attached; onPostExecute
		// adds it once page 1 reports a next page.
		mLoadMoreFooterView = LayoutInflater
				.from(getActivity())
				.inflate(R.layout.loadmore_footer, actualListView, false);
	}

	/**
	 * Request parameters are rebuilt on each call from the current pageindex, so callers must set
	 * pageindex before calling.
	 */
	private void intenet() {
		params.clear();
		params.put("status", status);
		params.put("pageIndex", pageindex + "");
		params.put("pageSize", 20 + "");
		params.put("token", context.userBean.getToken());
		// The task gets its own copy of the map because params is cleared and refilled by the next
		// call.
		putAsyncTask(new myAsyncTask(path, new HashMap<String, String>(params)));
	}

	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;
		// A load-more: sign1True is false and no refresh is pending when the task is made.
		boolean loadMore = sign2True && !sign1True;

		public myAsyncTask(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isloading is raised only when neither flag is cleared, which is the first load from
			// onCreateView.
			if (sign1True && sign2True) {
				isloading = true;
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// A null body, like an encoding exception, makes the task report failure; datad is
				// shared with onPostExecute.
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
			// A pull started a refresh while this load-more was pending: the refresh answer
			// replaces the list, so this one is dropped and its page given back.
			if (loadMore && !sign2True) {
				// Example: on page 2 a load-more raises pageindex to 3, then a pull saves 3 as
				// pageBeforeRefresh; dropping this answer lowers it to 2, so a failed refresh
				// returns to page 2.
				pageBeforeRefresh--;
				sign1True = true;
				return;
			}
			context.dismissLoadingDialog(3);
			isloading = false;
			mPullRefreshListView.onRefreshComplete();

			if (result) {

				try {

					JSONObject jo = new JSONObject(datad);
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						// A refresh replaces the list, so old rows and any footer go, and
						// isNextPage is reset until the response says otherwise.
						if (!sign2True) {
							list1.clear();
							if (isNextPage) {
								actualListView
										.removeFooterView(mLoadMoreFooterView);
							}
							isNextPage = false;
						}

						if (!jo.isNull("nextPage")) {
							isNextPage = jo.getBoolean("nextPage");
						}

						// On a later page with nothing after it the footer is removed; on page 1
						// with more to come it is added, so it only shows while another page
						// exists.
						if (pageindex > 1 && !isNextPage) {
							actualListView
									.removeFooterView(mLoadMoreFooterView);
						}

						if (pageindex == 1 && isNextPage) {
							actualListView.addFooterView(mLoadMoreFooterView);
						}
						// getString, getInt and getJSONArray throw on a missing key, sending the
						// whole parse to the JSONException handler below; orders parsed before
						// that point stay in list1.
						JSONArray orderMapList = jo.getJSONArray("dataList");
						for (int i = 0; i < orderMapList.length(); i++) {
							OrderBean ob = new OrderBean();
							JSONObject item = orderMapList.getJSONObject(i);
							String id = item.getString("id");
							ob.setOrderId(id);
							String orderType = item.getString("orderType");
							ob.setOrderType(orderType);
							String tradeStatus = item.getString("tradeStatus");
							ob.setTradeStatus(tradeStatus);
							String tradeStatusName = item
									.getString("tradeStatusName");
							ob.setTradeStatusName(tradeStatusName);
							String freightParty = item
									.getString("freightParty");
							ob.setFreightParty(freightParty);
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

						// Appending to an attached adapter only needs a notify; after a refresh,
						// or before any adapter is set, the adapter is set again.
						if (actualListView.getAdapter() != null && sign2True) {
							ada.notifyDataSetChanged();
						} else {
							mPullRefreshListView.setAdapter(ada);
						}
						if (list1.isEmpty()) {
							pull_layout.setVisibility(View.GONE);
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
							isHasOrder = false;
						} else {
							no_layout.setVisibility(View.GONE);
							pull_layout.setVisibility(View.VISIBLE);
						}
					} else {
						if (!jo.isNull("message")) {
							Toast.makeText(context, jo.getString("message"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									"获取订单异常", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ada.notifyDataSetChanged();
					Toast.makeText(context,
							"获取订单异常", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Example of page rollback: a failed load-more of page 3 returns pageindex to 2 so
				// the next scroll asks for 3 again; a failed refresh restores pageBeforeRefresh
				// and also shows the retry button since pageindex is 1.
				if (pageindex == 1) {
					no_layout.setVisibility(View.VISIBLE);
					refresh_but.setVisibility(View.VISIBLE);
					Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				}
				if (!sign1True && pageindex > 1) {
					pageindex = pageindex - 1;
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				}
				if (!sign2True) {
					pageindex = pageBeforeRefresh;
					Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
				}
			}
			// Both flags are set again on every path except a dropped load-more, so the next pull
			// or scroll may start a request.
			sign1True = true;
			sign2True = true;
			datad = null;
		}

	}

	private class myAdapter extends BaseAdapter {

		public myAdapter() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every view state and listener below is set on each call rather
			// than only on inflation.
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
			LinearLayout bottom_layout = (LinearLayout) convertView.findViewById(R.id.myorder_item_layout);
			TextView statetxt = (TextView) convertView
					.findViewById(R.id.myorder_item_state_txt);
			statetxt.setText(ob.getTradeStatusName());
			TextView storenametxt = (TextView) convertView
					.findViewById(R.id.myorder_item_storename_txt);
			// Order types "2" and "3" get a fixed label and icon, and their bottom bar is hidden;
			// any other type shows the store name.
			if(ob.getOrderType().equals("2")){
				bottom_layout.setVisibility(View.GONE);
				storenametxt.setText("特惠商品");
				 Drawable nav_up=getResources().getDrawable(R.drawable.thsp1);    
		          nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());    
		          //使用setCompoundDrawables这个方法设置图片,Drawable顺序:left,top,right,bottom    
		          storenametxt.setCompoundDrawables(nav_up, null, null, null);
			}else if(ob.getOrderType().equals("3")){
				bottom_layout.setVisibility(View.GONE);
				storenametxt.setText("积分兑换商品");
				 Drawable nav_up=getResources().getDrawable(R.drawable.jfsp1);    
		          nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());    
		          //使用setCompoundDrawables这个方法设置图片,Drawable顺序:left,top,right,bottom    
		          storenametxt.setCompoundDrawables(nav_up, null, null, null);
			}else{
				bottom_layout.setVisibility(View.VISIBLE);
				storenametxt.setText(ob.getStoreName());
				 Drawable nav_up=getResources().getDrawable(R.drawable.dingdan_mendian);    
		          nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());    
		          //使用setCompoundDrawables这个方法设置图片,Drawable顺序:left,top,right,bottom    
		          storenametxt.setCompoundDrawables(nav_up, null, null, null);
			}
			Button paybut = (Button) convertView
					.findViewById(R.id.myorder_item_pay_but);
			paybut.setBackgroundResource(R.drawable.but_bianxian_green);
			paybut.setTextColor(Color.parseColor("#04D16B"));
			// Clears the listener left by a recycled row; statuses "1", "28" and "3" set only text
			// and keep no listener.
			paybut.setOnClickListener(null);

			TextView goodsname = (TextView) convertView
					.findViewById(R.id.myorder_goodsdetail_txt);
			TextView goodsnum = (TextView) convertView
					.findViewById(R.id.myorder_item_goodsnumber_txt);
			
			Button whereabouts = (Button) convertView.findViewById(R.id.myorder_item_whereabouts);
			// The tracking button is shown only when freightParty is "2" and tradeStatus is "3".
			if(ob.getFreightParty().equals("2") && ob.getTradeStatus().equals("3")){
				whereabouts.setVisibility(View.VISIBLE);
			}else{
				whereabouts.setVisibility(View.GONE);
			}
			whereabouts.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("orderId", ob.getOrderId());
					intent.setClass(context, DadaLogisticsActivity.class);
					startActivity(intent);
				}
			});
			if (ob.getTradeStatus().equals("1") || ob.getTradeStatus().equals("28")) {
				paybut.setText("去支付");
			} else if (ob.getTradeStatus().equals("2") || ob.getTradeStatus().equals("15") || ob.getTradeStatus().equals("20") || ob.getTradeStatus().equals("21") || ob.getTradeStatus().equals("8")) {
					paybut.setText("咨询");
					paybut.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Chat opens only when the order carries both an employee user id and
							// name; otherwise the tap does nothing.
							if (ob.getEmployeeUserId() != null
									&& ob.getEmployeeName() != null) {
								Intent intent2 = new Intent();
								PharmacistBean pb = new PharmacistBean();
								pb.setId(ob.getEmployeeUserId());
								pb.setName(ob.getEmployeeName());
								intent2.putExtra("PersonBase",
										pb);
								intent2.setClass(context, ChatActivity.class);
								startActivityForResult(intent2, 1);
							}

						}
					});
			} else if (ob.getTradeStatus().equals("3")) {
				paybut.setText("咨询");
			} else if (ob.getTradeStatus().equals("4") || ob.getTradeStatus().equals("19")) {
				paybut.setText("去评价");
				paybut.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.putExtra("orderid", ob.getOrderId());
						intent.putExtra("storeid", ob.getStoreId());
						intent.setClass(context, CommentActivity.class);

						startActivityForResult(intent, 1);
					}
				});
			} else if (ob.getTradeStatus().equals("5") || ob.getTradeStatus().equals("9")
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
				paybut.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ob == null || ob.getOrderId() == null) {
							return;
						}

						Intent intent = new Intent();
						intent.putExtra("orderid", ob.getOrderId());
						// Remembered so onSuccess can read the store name and id when the addOrder
						// request succeeds.
						orderBean = ob;
						DrugStoreBean dsb1 = new DrugStoreBean();
						dsb1.setId(ob.getStoreId());
						intent.putExtra("DrugStoreBean", dsb1);
						intent.setClass(context, StoreSingePageActivity.class);
						startActivity(intent);

					}
				});
			}
			TextView numtxt = (TextView) convertView
					.findViewById(R.id.myorder_item_paymoney_txt);
			numtxt.setText("" + ob.getPaymoney());

			DrugBean[] goodslist = ob.getDetailMapList();
			// A recycled row still holds the previous order's thumbnails, so they are removed
			// before this order's goods are added.
			noslist.removeAllViews();
			for (DrugBean drugBean : goodslist) {
				View goodsitem = inflater.inflate(
						R.layout.order_goods_item_new, null);
				goodsitem.setClickable(false);
				ImageView ima = (ImageView) goodsitem
						.findViewById(R.id.order_item_ima);
				PhotoUtils.displayImage(context, drugBean.getPicture(), ima,
						R.drawable.defaultp);
				noslist.addView(goodsitem);
			}
			// With several goods only the thumbnails show; with exactly one, its name is shown as
			// well.
			if (goodslist.length > 1) {
				goodsname.setVisibility(View.GONE);
			} else if (goodslist.length == 1) {
				goodsname.setVisibility(View.VISIBLE);
				goodsname.setText(goodslist[0].getGoods_name());
			}
			goodsnum.setText("共" + goodslist.length + "件商品  应付款：￥");
			gotostore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping the store name opens the store page only for ordinary orders, not
					// for types "2" and "3".
					if(!ob.getOrderType().equals("2") && !ob.getOrderType().equals("3")){
						Intent intent = new Intent(getActivity(),
								StoreSingePageActivity.class);
						DrugStoreBean dsb1 = new DrugStoreBean();
						dsb1.setId(ob.getStoreId());
						intent.putExtra("DrugStoreBean", dsb1);
						startActivity(intent);
					}
				}
			});
			// The horizontal scroll view takes the row's touches, so a tap on the thumbnails is
			// detected here and opens the order detail itself.
			hScrollView.setOnTouchListener(new OnTouchListener() {

				private float actionY;
				private float actionX;

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					boolean re = true;
					switch (arg1.getAction()) {
					// Returning true on down keeps the rest of the gesture coming to this
					// listener.
					case MotionEvent.ACTION_DOWN:
						Log.i("AAA", "down---x=" + arg1.getX() + " ,y="
								+ arg1.getY());
						actionX = arg1.getX();
						actionY = arg1.getY();
						re = true;
						break;
					case MotionEvent.ACTION_MOVE:
						// Vertical motion with under 10 px sideways is consumed; anything else
						// returns false so the scroll view scrolls. Example: down at (100,50),
						// move to (130,52) gives 30 px sideways, so it scrolls.
						if (Math.abs(actionY - arg1.getY()) != 0
								&& Math.abs(actionX - arg1.getX()) < 10) {
						} else {
							re = false;

						}
						break;
					case MotionEvent.ACTION_UP:
						Log.i("AAA", "UP---x=" + arg1.getX() + " ,y="
								+ arg1.getY());
						
						// A release within 10 px of the press on both axes counts as a tap.
						if (Math.abs(actionX - arg1.getX()) < 10
								&& Math.abs(actionY - arg1.getY()) < 10) {
							Intent intent = new Intent();

							intent.setClass(getActivity(),
									OrderDetailNew.class);
							intent.putExtra("orderid", ob.getOrderId());
							intent.putExtra("storename", ob.getStoreName());
							startActivity(intent);
						}
						break;
					default:
						break;
					}
					return re;
				}

			});

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.refresh_but:
			// Retries as a refresh of page 1.
			refresh_but.setVisibility(View.GONE);
			RefreshData();
			break;

		}
	}

	@Override
	public void onFinish(String url) {

	}

	@Override
	public void onPreStart(String url) {

	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		
		// Responses to the token endpoint are left to the superclass only.
		if (url.equals(HttpInterface.TOKENPASS)) {
			return;
		} else {
			try {
				JSONObject jo = new JSONObject(t);
				if (!jo.isNull("success") && jo.getBoolean("success")) {
					// A successful reorder opens the cart for the store of orderBean and closes
					// the order activity; orderBean is set only by the reorder button, so it must
					// be pressed first.
					if (url.equals(HttpInterface.afreshorde)) {
						Intent intent = new Intent();
						intent.setClass(context, ShoppingCar.class);
						intent.putExtra("drugstorename", orderBean.getStoreName());
						intent.putExtra("drugstoreid", orderBean.getStoreId());
						startActivity(intent);
						context.finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * The result arrives in onSuccess under the afreshorde URL.
	 */
	public void addOrder(String orderId){
		HttpParams httpParams = new HttpParams();
		httpParams.put("orderid", orderId);
		httpParams.put("token", context.userBean.getToken());
		HttpUtils_2.HttpRequest(context.kJHttp, HttpInterface.afreshorde, httpParams, this,
				true);
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {

	}
	
	/**
	 * True from the first load's onPreExecute until its onPostExecute; load-more and refresh
	 * requests never set it.
	 */
	public boolean isIsloading() {
		return isloading;
	}

	public void setIsloading(boolean isloading) {
		this.isloading = isloading;
	}
}
