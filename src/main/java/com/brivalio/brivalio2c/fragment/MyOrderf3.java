/*
 * Loads the user's orders for status "5" from the order/list endpoint, 20 per page, and shows them
 * in a pull-to-refresh list whose rows offer an action button chosen by each order's trade status.
 * onCreateView assigns the host activity, runs initView then initEvent (listeners need the views
 * found first), and starts the first request unless rows or an empty result are already cached.
 * Pull-down, the retry button and returns from child screens all go through RefreshData; reaching
 * the last row loads the next page. Each request runs in myAsyncTask, whose onPostExecute parses
 * into list1 and updates the adapter, footer and empty layout. pageindex and the
 * sign1True/sign2True flags are shared by all these paths and are reset at the end of every
 * response.
 */
package com.brivalio.brivalio2c.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.brivalio.brivalio2c.activity.MyOrder;
import com.brivalio.brivalio2c.activity.OrderDetailNew;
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

public class MyOrderf3 extends BaseFragment implements OnClickListener{
	private View view;
	private ListView actualListView;
	LayoutInflater inflater;

	/**
	 * Created in initView and reads list1 directly, so parsed rows appear once onPostExecute calls
	 * setAdapter or notifyDataSetChanged.
	 */
	public myAdapter ada;
	public boolean nextPage;

	private PullToRefreshListView mPullRefreshListView;
	private Button refresh_but;
	private LinearLayout no_layout,  pull_layout;
	private TextView no_txt;
	private String path = HttpInterface.path + "order/list";
	private View mLoadMoreFooterView;
	/**
	 * Survives view re-creation, so onCreateView can rebind these rows without a new request.
	 */
	private List<OrderBean> list1 = new ArrayList<OrderBean>();
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * datad carries the raw response body from doInBackground to onPostExecute and is nulled after
	 * each response; status is sent unchanged as the "status" parameter of every request.
	 */
	private String datad,status = "5";
	private boolean isloading;
	/**
	 * Page reached before a refresh reset pageindex to 1; restored if that refresh fails.
	 */
	private int pageBeforeRefresh = 1;
	/**
	 * Turned false only when a successful response leaves list1 empty, after which a re-created
	 * view shows the empty layout without requesting again.
	 */
	private boolean isHasOrder = true;// 订单是否为空
	/**
	 * The cast requires the host activity to be MyOrder; its userBean supplies the token and its
	 * loading dialog is dismissed on each response.
	 */
	private MyOrder context;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Must be assigned before initView, which passes context to dip2px.
		context=(MyOrder) getActivity();

		view = inflater.inflate(R.layout.listview_layout, null);
		initView();// 初始化所有控件
		initEvent();// 初始化事件
		// Three cases: nothing cached and orders may exist, so fetch page 1; a known-empty result,
		// so show the empty text; cached rows, so rebind them at once.
		if (list1.isEmpty()) {
			if (isHasOrder) {
				intenet();// 网络请求内容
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
		// setCompoundDrawables draws with the drawable's bounds, so they are set to its minimum
		// size first.
		Drawable myorder_none = getResources().getDrawable(R.drawable.no_order);
		myorder_none.setBounds(0, 0, myorder_none.getMinimumWidth(),
				myorder_none.getMinimumHeight());
		no_txt.setCompoundDrawablePadding(DisplayUitl.dip2px(context, 35));
		no_txt.setCompoundDrawables(null, myorder_none, null, null);

		refresh_but = (Button) view.findViewById(R.id.refresh_but);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		// The inner ListView is needed to add and remove the load-more footer and to check its
		// current adapter.
		actualListView = mPullRefreshListView.getRefreshableView(); // listView

		pull_layout = (LinearLayout) view
				.findViewById(R.id.pullToRefreshListView_layout);

		ada = new myAdapter(status);

	}

	/**
	 * Marks a refresh by clearing sign2True, which makes onPostExecute replace list1 instead of
	 * appending; for example on page 3 it saves 3, requests page 1, and restores 3 if the refresh
	 * fails. Before initView has run there is no list, so nothing is requested.
	 */
	public void RefreshData() {

		if (mPullRefreshListView != null) {
			sign2True = false;
			pageBeforeRefresh = pageindex;
			pageindex = 1;
			intenet();
		}

	}

	private void initEvent() {
		refresh_but.setOnClickListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						RefreshData();

					}

				});
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context,
						OrderDetailNew.class);
				// Positions are shifted by one relative to list1, so position - 1 is the row;
				// position 0 and anything past list1, such as the load-more footer, are ignored.
				if (position < 1 || position > list1.size()) {
					return;
				}
				final OrderBean ob = list1.get(position - 1);
				String orderid = ob.getOrderId();
				String storename = ob.getStoreName();
				intent.putExtra("orderid", orderid);
				intent.putExtra("storename", storename);
				// Request code 1; the returned order id and state are compared in
				// onActivityResult.
				startActivityForResult(intent, 1);

			}
		});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// 滚动到最底部

						if (isNextPage && sign1True && sign2True) {

							// Clearing sign1True marks a page load in progress and blocks further
							// loads until onPostExecute sets it back; loads also wait while a
							// refresh (sign2True false) is running.
							sign1True = false;

							pageindex++;
							intenet();

						}
					}
				});
		// Inflated against the list for layout params but not attached; onPostExecute adds or
		// removes it depending on nextPage.
		mLoadMoreFooterView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loadmore_footer, actualListView, false);
		
	}

	private void intenet() {
		
		// The task gets its own copy of this map, so later calls do not change the values it
		// sends.
		params.clear();
		params.put("status", status);
		params.put("pageIndex", pageindex + "");
		params.put("pageSize", "20");
		// Requires a logged-in user on the host activity; the token is read again on every
		// request.
		params.put("token", context.userBean.getToken());
		
		putAsyncTask(new myAsyncTask(path, new HashMap<String, String>(params)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.refresh_but:

			// Retries as a refresh of page 1, so rows kept from before are replaced, not added to.
			refresh_but.setVisibility(View.GONE);
			RefreshData();
			break;
		}
	}

	/**
	 * Holds its own path and parameter copy, fetches in the background and applies the result on
	 * the UI thread, where the list, footer and empty views are updated.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String, String> params;

		public myAsyncTask(String path, Map<String, String> params) {
			super();
			this.path = path;
			this.params = params;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// isloading is only set when neither a refresh nor a next-page load is marked, which
			// covers the first load.
			if (sign1True && sign2True) {
				isloading = true;
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A null body counts as a failed request; an encoding error is logged and also
				// reported as failure.
				String data = HttpUtils_2.sendget(path, this.params);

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

			context.dismissLoadingDialog(2);

			isloading = false;
			// Ends the pull indicator on every outcome, success or failure.
			mPullRefreshListView.onRefreshComplete();

			if (result) {

				JSONObject jo;
				try {
					jo = new JSONObject(datad);

					if (!jo.isNull("success") && jo.getBoolean("success")) {
						// For a refresh, old rows are dropped and the footer removed if it was
						// showing; isNextPage is reset so the checks below decide the footer
						// afresh from the new response.
						if (!sign2True) {
							list1.clear();
							if (isNextPage)
								actualListView
										.removeFooterView(mLoadMoreFooterView);
							isNextPage = false;
						}
						if (!jo.isNull("nextPage")) {
							isNextPage = jo.getBoolean("nextPage");
						}

						// Footer rules: page 1 with more pages adds it, and a later page reporting
						// no more removes it; for example page 3 with nextPage false takes the
						// footer away.
						if (pageindex > 1 && !isNextPage) {
							actualListView.removeFooterView(mLoadMoreFooterView);
						}
						if (pageindex == 1 && isNextPage) {
							actualListView.addFooterView(mLoadMoreFooterView);
						}
						// A missing key in the response or in any order throws JSONException,
						// handled below; orders parsed before it stay in list1.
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
							String tradeStatusName = item.getString("tradeStatusName"); 
							ob.setTradeStatusName(tradeStatusName);

							String storeId = item.getString("storeId");
							ob.setStoreId(storeId);
							String paymoney = item.getString("paymoney");
							String storeName = item.getString("storeName");
							ob.setStoreName(storeName);
							ob.setPaymoney(paymoney);
							ob.setEmployeeUserId(item
									.getString("employeeUserId"));
							ob.setEmployeeName(item.getString("employeeName"));
							JSONArray detailMapList = item
									.getJSONArray("detailMapList");
							// One DrugBean per detail entry, in the server's order; the row view
							// shows these images and the item count.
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

						// A refresh (sign2True still false here) or the first load re-sets the
						// adapter; appended pages only notify.
						if (actualListView.getAdapter() != null && sign2True) {
							ada.notifyDataSetChanged();
						} else {
							mPullRefreshListView.setAdapter(ada);
						}
						// An empty list after success hides the list and records that there are no
						// orders.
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
						// Server-side failure rolls the page back: a failed load of page 4 returns
						// to 3, and a failed refresh returns to the page saved in RefreshData.
						if (!sign1True && pageindex > 1)
							pageindex--;
						if (!sign2True)
							pageindex = pageBeforeRefresh;
						if(!jo.isNull("message")){
							
							Toast.makeText(context,
									jo.getString("message"), 0).show();
						}else{
							
							Toast.makeText(context,
									"获取订单异常", 0).show();
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
					ada.notifyDataSetChanged();
					Toast.makeText(context,
							"获取订单异常", 0).show();
				}

			} else {
				// Network failure on page 1, which includes any refresh, shows the empty layout
				// with the retry button.
				if (pageindex == 1) {
					no_layout.setVisibility(View.VISIBLE);
					refresh_but.setVisibility(View.VISIBLE);

					Toast.makeText(context, "获取信息失败", 0).show();
				}
				// A failed next-page load undoes the increment made in onLastItemVisible.
				if (!sign1True && pageindex > 1) {

					pageindex--;
					Toast.makeText(context, "加载失败", 0).show();
				}
				if (!sign2True) {
					pageindex = pageBeforeRefresh;
					Toast.makeText(context, "刷新失败", 0).show();
				}
			}

			// Both flags are reopened after every response so the next refresh or page load is
			// allowed.
			sign1True = true;
			sign2True = true;
			datad = null;

		}

	}

	/**
	 * Binds one order per row straight from list1; because rows are recycled, every view and
	 * listener touched here is set again on each bind.
	 */
	private class myAdapter extends BaseAdapter {


		public myAdapter(String status) {
			super();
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
			
			 // A recycled row keeps the previous order's state, which is why the button listener
			 // is explicitly set to null where no action applies.
			 if (convertView == null) {
		            convertView = inflater.inflate(
		                    R.layout.orderstate_goods_item_new, null);
		        }
			
			final OrderBean ob = list1.get(position);
			LinearLayout noslist = (LinearLayout) convertView
					.findViewById(R.id.myorder_goodsdetail_layout);
			HorizontalScrollView hScrollView = (HorizontalScrollView)convertView.findViewById(R.id.myorder_item_item);
			LinearLayout gotostore = (LinearLayout) convertView.findViewById(R.id.myorder_item_storename_layout);
			TextView statetxt = (TextView) convertView.findViewById(R.id.myorder_item_state_txt);
			statetxt.setText(ob.getTradeStatusName());
			LinearLayout bottom_layout = (LinearLayout) convertView.findViewById(R.id.myorder_item_layout);
			TextView storenametxt = (TextView) convertView
					.findViewById(R.id.myorder_item_storename_txt);

			// Order types "2" and "3" show a fixed label and icon in place of the store name, hide
			// the bottom layout, and make the store header inert (see the gotostore listener).
			if (ob.getOrderType().equals("2")) {
				bottom_layout.setVisibility(View.GONE);
				storenametxt.setText("特惠商品");
				Drawable nav_up = getResources().getDrawable(R.drawable.thsp1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				storenametxt.setCompoundDrawables(nav_up, null, null, null);
			} else if (ob.getOrderType().equals("3")) {
				bottom_layout.setVisibility(View.GONE);
				storenametxt.setText("积分兑换商品");
				Drawable nav_up = getResources().getDrawable(R.drawable.jfsp1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				storenametxt.setCompoundDrawables(nav_up, null, null, null);
			} else {
				bottom_layout.setVisibility(View.VISIBLE);
				storenametxt.setText(ob.getStoreName());
				Drawable nav_up = getResources().getDrawable(R.drawable.dingdan_mendian);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				storenametxt.setCompoundDrawables(nav_up, null, null, null);
			}

			
			Button paybut = (Button) convertView.findViewById(R.id.myorder_item_pay_but);
			// Button style is reset on every bind because recycled rows may carry any previous
			// state.
			paybut.setBackgroundResource(R.drawable.but_bianxian_green);
			paybut.setTextColor(Color.parseColor("#04D16B"));
			
			TextView goodsname = (TextView) convertView.findViewById(R.id.myorder_goodsdetail_txt);
			TextView goodsnum = (TextView) convertView
					.findViewById(R.id.myorder_item_goodsnumber_txt);

			// The trade status picks the button: "go pay" with no action, "consult" opening chat,
			// "consult" with no action for "3", "review" opening CommentActivity, "buy again"
			// opening the store, "returning" opening order details, and chat for any status not
			// listed.
			if (ob.getTradeStatus().equals("1")||ob.getTradeStatus().equals("28")) {
				paybut.setText("去支付");
				paybut.setOnClickListener(null);
			} else if (ob.getTradeStatus().equals("2")||ob.getTradeStatus().equals("15")||ob.getTradeStatus().equals("20")||ob.getTradeStatus().equals("21")||ob.getTradeStatus().equals("8")) {
				paybut.setText("咨询");
				paybut.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Chat opens only when both the pharmacist id and name arrived; otherwise
						// the tap does nothing.
						if (ob.getEmployeeUserId() != null
								&& ob.getEmployeeName() != null) {
							

					        Intent intent = new Intent();
							
							PharmacistBean pb = new PharmacistBean();
							
							pb.setId(ob.getEmployeeUserId());
							pb.setName(ob.getEmployeeName());
							
							intent.putExtra("PersonBase", pb);
							intent.setClass(context, ChatActivity.class);
							startActivityForResult(intent, 1);
						}
					}
				});
			}  else if (ob.getTradeStatus().equals("3")) {
				paybut.setText("咨询");
				paybut.setOnClickListener(null);
				
			}
			 else if (ob.getTradeStatus().equals("4")||ob.getTradeStatus().equals("19")) {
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
					
				}else if (ob.getTradeStatus().equals("5")||ob.getTradeStatus().equals("9")
						||ob.getTradeStatus().equals("10")
						||ob.getTradeStatus().equals("11")
						||ob.getTradeStatus().equals("12")
						||ob.getTradeStatus().equals("13")
						||ob.getTradeStatus().equals("14")
						||ob.getTradeStatus().equals("16")
						||ob.getTradeStatus().equals("17")
						||ob.getTradeStatus().equals("24")
						||ob.getTradeStatus().equals("25")
						||ob.getTradeStatus().equals("26")
						||ob.getTradeStatus().equals("27")
						||ob.getTradeStatus().equals("29")
						||ob.getTradeStatus().equals("30")
						||ob.getTradeStatus().equals("31")
						||ob.getTradeStatus().equals("32")
						||ob.getTradeStatus().equals("33")	
						||ob.getTradeStatus().equals("34")
						) {
					paybut.setText("继续购买");
					paybut.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							 if (ob.getStoreId() != null) {
									Intent intent = new Intent();
									intent.setClass(context,
											StoreSingePageActivity.class);
									DrugStoreBean dsb = new DrugStoreBean();
									dsb.setId(ob.getStoreId());
									intent.putExtra("DrugStoreBean", dsb);
									startActivity(intent);
									// The host MyOrder activity is closed after opening the store
									// page.
									context.finish();
								}
						}
					});
				}else if (ob.getTradeStatus().equals("37") ) {
					paybut.setText("退货中");
					paybut.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							
							intent.putExtra("orderid", ob.getOrderId());
							intent.putExtra("storename", ob.getStoreName());
							intent.setClass(context,
									OrderDetailNew.class);
							
							startActivity(intent);
						}
					});
				}else {
					paybut.setText("咨询");
					paybut.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (ob.getEmployeeUserId() != null
									&& ob.getEmployeeName() != null) {
								

						        Intent intent = new Intent();
								
								PharmacistBean pb = new PharmacistBean();
								
								pb.setId(ob.getEmployeeUserId());
								pb.setName(ob.getEmployeeName());
								
								intent.putExtra("PersonBase", pb);
								intent.setClass(context, ChatActivity.class);
								startActivityForResult(intent, 1);
							}
						}
					});
				}

			TextView numtxt = (TextView) convertView.findViewById(R.id.myorder_item_paymoney_txt);
			numtxt.setText("" + ob.getPaymoney());
			DrugBean[] goodslist = ob.getDetailMapList();
			// Cleared first because a recycled row still holds the previous order's goods images.
			noslist.removeAllViews();
			for (DrugBean d : goodslist) {
				View goodsitem = inflater.inflate(
						R.layout.order_goods_item_new, null);

				goodsitem.setClickable(false);
				ImageView ima = (ImageView) goodsitem.findViewById(R.id.order_item_ima);
				PhotoUtils.displayImage(context, d.getPicture(), ima, R.drawable.defaultp, 200, 200, 0);
					
				noslist.addView(goodsitem);
			}
			// Several goods hide the single-name text; exactly one shows its name.
			if (goodslist.length > 1) {
				goodsname.setVisibility(View.GONE);
			} else if (goodslist.length == 1) {
				goodsname.setVisibility(View.VISIBLE);
				goodsname.setText(goodslist[0].getGoods_name());
			}
			// The text ends with the currency sign; the amount itself goes in numtxt above.
			goodsnum.setText("共" + goodslist.length + "件商品  应付款：￥");

			gotostore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ob.getOrderType().equals("2") && !ob.getOrderType().equals("3")) {
						Intent intent = new Intent(getActivity(),
								StoreSingePageActivity.class);
						DrugStoreBean dsb = new DrugStoreBean();
						dsb.setId(ob.getStoreId());
						intent.putExtra("DrugStoreBean", dsb);

						startActivity(intent);
					}

				}
			});
			
			// Lets the goods strip scroll sideways while still acting as a tap target: the down
			// event is consumed, a move with at least 10 px of horizontal travel or no vertical
			// change is passed to the scroll view, and an up within 10 px on both axes opens
			// details. For example, down at (100,50) and up at (105,52) opens the order; up at
			// (130,50) does not.
			hScrollView.setOnTouchListener(new OnTouchListener() {
				
				//坐标
				private float actionX;
				private float actionY;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = true;
					switch (event.getAction()) {
					
					case MotionEvent.ACTION_DOWN:
						actionX = event.getX();
						actionY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						if((Math.abs(actionY - event.getY()) == 0)||(Math.abs(actionX - event.getX())>=10)){
							ret = false;
						}else{
							ret = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						// 视为点击时打开订单详情
						if(Math.abs(actionX - event.getX())<10&&Math.abs(actionY - event.getY())<10){
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									OrderDetailNew.class);
							intent.putExtra("orderid", ob.getOrderId());
							intent.putExtra("storename", ob.getStoreName());
							startActivity(intent);
						}							
						break;
					}
					return ret;
				}
			});

			return convertView;
		}

	}

	/**
	 * Refreshes when a child screen returns an order id matching a cached order whose returned
	 * state differs from the cached trade status; TextUtils.equals treats two nulls as equal, and
	 * a result without extras still compares null ids.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String orderId = data.getStringExtra("orderid");
			String orderState = data.getStringExtra("orderState");
			for (OrderBean orderBean : list1) {
				if (TextUtils.equals(orderId, orderBean.getOrderId())) {
					if (!TextUtils.equals(orderState, orderBean.getTradeStatus())) {
						RefreshData();
					}
				}
			}
		}
	}

	/**
	 * Lets the host read and reset the flag that onPreExecute sets for a first load and that every
	 * response clears.
	 */
	public boolean isIsloading() {
		return isloading;
	}

	public void setIsloading(boolean isloading) {
		this.isloading = isloading;
	}

}
