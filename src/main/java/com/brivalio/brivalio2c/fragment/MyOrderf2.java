/*
 * Loads the signed-in user's orders for status "4" from the order/list endpoint one page at a time
 * and shows them in a pull-to-refresh list. Each request runs in myAsyncTask, and onPostExecute
 * parses the JSON into OrderBean objects held in list1, which myAdapter reads directly. The flags
 * sign1True and sign2True record the kind of request in flight: sign1True goes false for a
 * load-more and sign2True goes false for a reload, and onPostExecute sets both back to true. A
 * successful reload clears list1 and a load-more appends to it. Rows and their buttons open order
 * detail, chat, logistics or store screens, and a changed order state returned from a child screen
 * triggers a reload.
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
import com.brivalio.brivalio2c.activity.DadaLogisticsActivity;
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

public class MyOrderf2 extends BaseFragment implements OnClickListener {
	/**
	 * Kept from onCreateView so myAdapter can inflate row and goods-item layouts later.
	 */
	LayoutInflater inflater;
	private MyOrder context;
	private View view;
	private PullToRefreshListView mPullRefreshListView;
	private View mLoadMoreFooterView;
	private ListView actualListView;
	private LinearLayout no_layout;
	private LinearLayout pull_layout;
	private TextView no_txt;
	private Button refresh_but;
	private myAdapter adapter;
	public boolean nextPage;
	private String path = HttpInterface.path + "order/list";
	private List<OrderBean> list1 = new ArrayList<OrderBean>();
	private Map<String, String> params = new HashMap<String, String>();
	private String status = "4";
	private String datad;
	private boolean isloading;
	boolean isHasOrder = true;

	/**
	 * The fragment instance can outlive its view, so list1 and isHasOrder may already be filled.
	 * With cached orders the adapter is only reattached and nothing is fetched. After a successful
	 * empty response the empty state is shown again without a request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		context = (MyOrder) getActivity();
		view = inflater.inflate(R.layout.listview_layout, null);
		initView();
		initEvent();
		if (list1.isEmpty()) {
			if (isHasOrder) {
				intenet();
			} else {
				no_layout.setVisibility(View.VISIBLE);
				no_txt.setVisibility(View.VISIBLE);
			}
		} else {
			mPullRefreshListView.setAdapter(adapter);
			pull_layout.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void initView() {
		no_layout = (LinearLayout) view.findViewById(R.id.listview_no_layout);
		no_txt = (TextView) view.findViewById(R.id.listview_no_txt);
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		// drawable's own minimum size first.
		Drawable myorder_none = getResources().getDrawable(R.drawable.no_order);
		myorder_none.setBounds(0, 0, myorder_none.getMinimumWidth(), myorder_none.getMinimumHeight());
		no_txt.setCompoundDrawablePadding(DisplayUitl.dip2px(context, 35));
		no_txt.setCompoundDrawables(null, myorder_none, null, null);
		refresh_but = (Button) view.findViewById(R.id.refresh_but);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		actualListView = mPullRefreshListView.getRefreshableView();
		pull_layout = (LinearLayout) view.findViewById(R.id.pullToRefreshListView_layout);
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// A new page is requested only when the server said more exist and no load-more or
				// reload is already running. This stops repeated last-item events from asking for
				// the same page twice.
				if (isNextPage && sign1True && sign2True) {
					sign1True = false;
					pageindex++;
					intenet();
				}
			}
		});
		// Inflated against the list without attaching it; onPostExecute adds or removes it as a
		// footer depending on nextPage.
		mLoadMoreFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_footer, actualListView,
				false);
	}

	/**
	 * Marks the request as a reload by clearing sign2True and restarting at page 1, so
	 * onPostExecute clears list1 before adding the results. Nothing happens before initView has
	 * run.
	 */
	public void RefreshData() {
		if (mPullRefreshListView != null) {
			sign2True = false;
			pageindex = 1;
			intenet();
		}
	}

	private void initEvent() {
		refresh_but.setOnClickListener(this);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				RefreshData();
			}
		});
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				intent.setClass(context, OrderDetailNew.class);
				// The pull-to-refresh list reports positions offset by one, so position 1 maps to
				// list1.get(0). A position past the data, such as a tap on the load-more footer,
				// is ignored.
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
		// The status passed to the constructor is not stored; the adapter reads list1 directly.
		adapter = new myAdapter(status);
	}

	private void intenet() {
		// The map is cleared and refilled on each call, and each task gets its own copy. Each
		// page holds 20 orders.
		params.clear();
		params.put("status", status);
		params.put("pageIndex", pageindex + "");
		params.put("pageSize", "20");
		params.put("token", context.userBean.getToken());
		putAsyncTask(new myAsyncTask(path, new HashMap<String, String>(params)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.refresh_but:
			// The retry button hides itself and starts a reload; onPostExecute shows it again if
			// page 1 fails.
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
		// Only the order whose id comes back is checked. A reload happens when the returned
		// orderState is missing or differs from the stored tradeStatus, for example a stored "1"
		// and a returned "2".
		if (data == null) {
			return;
		}
		String orderId = data.getStringExtra("orderid");
		String orderState = data.getStringExtra("orderState");
		for (OrderBean orderBean : list1) {
			if (orderId != null && orderId.equals(orderBean.getOrderId())) {
				if (orderState == null || !orderState.equals(orderBean.getTradeStatus())) {
					RefreshData();
				}
			}
		}
	}

	/**
	 * Fetches one page with the path and parameter copy it was built with, and applies the result
	 * to the shared list and views on the UI thread.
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
			// isloading is set only when no load-more or reload is flagged, i.e. for first loads.
			if (sign1True && sign2True) {
				isloading = true;
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// The response body is handed to onPostExecute through the datad field rather than
				// through the Boolean result. A null body or an encoding exception gives false.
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
			context.dismissLoadingDialog(1);
			isloading = false;
			mPullRefreshListView.onRefreshComplete();// 关闭刷新状态
			if (result) {
				try {
					// A page-1 success with nextPage true first removes any old footer, resets
					// isNextPage, then sets it true and adds the footer once. A page-2 success
					// with nextPage false removes the footer, so scrolling no longer loads more.
					JSONObject jo = new JSONObject(datad);
					// A missing or false success flag leaves list1 and the flags unchanged apart
					// from the reset at the end, and only shows the server message or a generic
					// toast.
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						if (!sign2True) {
							list1.clear();
							if (isNextPage) {
								actualListView.removeFooterView(mLoadMoreFooterView);
							}
							isNextPage = false;
						}
						if (!jo.isNull("nextPage")) {
							isNextPage = jo.getBoolean("nextPage");
						}
						if (pageindex > 1 && isNextPage == false) {
							actualListView.removeFooterView(mLoadMoreFooterView);
						}
						if (pageindex == 1 && isNextPage == true) {
							actualListView.addFooterView(mLoadMoreFooterView);
						}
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
							String freightParty = item.getString("freightParty");
							ob.setFreightParty(freightParty);
							String storeId = item.getString("storeId");

							// employeeUserId and employeeName are stored only when present and
							// non-null. The consult button later needs both before it opens chat.
							if(!item.isNull("employeeUserId")) {
							    String employeeUserId = item.getString("employeeUserId");
							    ob.setEmployeeUserId(employeeUserId);
                            }

							if(!item.isNull("employeeName")) {
                                String employeeName = item.getString("employeeName");
                                ob.setEmployeeName(employeeName);
                            }


							ob.setStoreId(storeId);
							String paymoney = item.getString("paymoney");
							String storeName = item.getString("storeName");
							ob.setStoreName(storeName);
							ob.setPaymoney(paymoney);
							JSONArray detailMapList = item.getJSONArray("detailMapList");
							// The array is sized from detailMapList, so an order with no goods
							// gets an empty array, never null.
							DrugBean[] druglist = new DrugBean[detailMapList.length()];
							for (int j = 0; j < detailMapList.length(); j++) {
								JSONObject drugs = detailMapList.getJSONObject(j);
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
						// A reload or the first page installs the adapter again. A load-more only
						// notifies it, so the list keeps its scroll position.
						if (actualListView.getAdapter() == null || !sign2True) {
							mPullRefreshListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// An empty list after success sets isHasOrder false, which onCreateView
						// uses to show the empty state without a new request.
						if (list1.isEmpty()) {
							no_layout.setVisibility(View.VISIBLE);
							no_txt.setVisibility(View.VISIBLE);
							pull_layout.setVisibility(View.GONE);
							isHasOrder = false;
						} else {
							no_layout.setVisibility(View.GONE);
							pull_layout.setVisibility(View.VISIBLE);
						}
					} else {
						if (!jo.isNull("message")) {
							Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "获取订单异常", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A failed first page shows the retry button. A failed load-more steps pageindex
				// back, so the next scroll asks for the same page again: a failure on page 3
				// returns pageindex to 2 and the next scroll requests page 3.
				if (pageindex == 1) {
					no_layout.setVisibility(View.VISIBLE);
					refresh_but.setVisibility(View.VISIBLE);
					Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				}
				if (sign1True == false && pageindex > 1) {
					pageindex = pageindex - 1;
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				}
				if (!sign2True) {
					Toast.makeText(context, "刷新失败", Toast.LENGTH_SHORT).show();
				}
			}
			// Both flags are reset on every outcome, so a failed request never blocks later loads.
			// datad is cleared so a later failure cannot reuse an old body.
			sign1True = true;
			sign2True = true;
			datad = null;
		}
	}

	/**
	 * Reads list1 directly, so every change to list1 must be followed by setAdapter or
	 * notifyDataSetChanged on the UI thread.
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
			// Rows are recycled, so every view state set below is set again on each call,
			// including the button text, listener and goods strip.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.orderstate_goods_item_new, null);
			}
			final OrderBean ob = list1.get(position);
			LinearLayout noslist = (LinearLayout) convertView.findViewById(R.id.myorder_goodsdetail_layout);
			HorizontalScrollView hScrollView = (HorizontalScrollView) convertView.findViewById(R.id.myorder_item_item);
			LinearLayout gotostore = (LinearLayout) convertView.findViewById(R.id.myorder_item_storename_layout);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.myorder_item_layout);
			TextView statetxt = (TextView) convertView.findViewById(R.id.myorder_item_state_txt);
			statetxt.setText(ob.getTradeStatusName());
			LinearLayout bottom_layout = (LinearLayout) convertView.findViewById(R.id.myorder_item_layout);
			TextView storenametxt = (TextView) convertView.findViewById(R.id.myorder_item_storename_txt);
			// Order types "2" and "3" hide the bottom layout and show a fixed label and icon in
			// place of the store name. The store click handler below also ignores these two types.
			if (ob.getOrderType().equals("2")) {
				bottom_layout.setVisibility(View.GONE);
				storenametxt.setText("特惠商品");
				Drawable nav_up = getResources().getDrawable(R.drawable.thsp1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				storenametxt.setCompoundDrawables(nav_up, null, null, null);
			} else if (ob.getOrderType().equals("3")) {
				bottom_layout.setVisibility(View.GONE);
				storenametxt.setText("积分兑换商品");
				Drawable nav_up = getResources().getDrawable(R.drawable.jfsp1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				storenametxt.setCompoundDrawables(nav_up, null, null, null);
			} else {
				bottom_layout.setVisibility(View.VISIBLE);
				storenametxt.setText(ob.getStoreName());
				Drawable nav_up = getResources().getDrawable(R.drawable.dingdan_mendian);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				storenametxt.setCompoundDrawables(nav_up, null, null, null);
			}

			Button paybut = (Button) convertView.findViewById(R.id.myorder_item_pay_but);
			paybut.setBackgroundResource(R.drawable.but_bianxian_green);
			paybut.setTextColor(Color.parseColor("#04D16B"));
			TextView goodsname = (TextView) convertView.findViewById(R.id.myorder_goodsdetail_txt);
			TextView goodsnum = (TextView) convertView.findViewById(R.id.myorder_item_goodsnumber_txt);
			Button whereabouts = (Button) convertView.findViewById(R.id.myorder_item_whereabouts);
			// The logistics button is shown only when freightParty is "2", and it opens the
			// logistics screen with the order id.
			if(ob.getFreightParty().equals("2")) {
				whereabouts.setVisibility(View.VISIBLE);
			}else {
				whereabouts.setVisibility(View.GONE);
			}
			whereabouts.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("orderId",ob.getOrderId());
					intent.setClass(context,DadaLogisticsActivity.class);
					startActivity(intent);
				}
			});
			// button label (and chat action) depend on the trade status code
			paybut.setText("");
			// Clearing the text and listener first keeps a recycled row from keeping a previous
			// order's label or chat action when its status matches no branch.
			paybut.setOnClickListener(null);
			if (ob.getTradeStatus().equals("1")||ob.getTradeStatus().equals("28")) {
				paybut.setText("去支付");
			} else if (ob.getTradeStatus().equals("2") || ob.getTradeStatus().equals("15")
					|| ob.getTradeStatus().equals("20") || ob.getTradeStatus().equals("21")||ob.getTradeStatus().equals("8")) {
				paybut.setText("咨询");
                paybut.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chat opens only when the JSON gave both employee fields. Otherwise the
                        // tap does nothing.
                        if (ob.getEmployeeUserId() != null && ob.getEmployeeName() != null) {
                            Intent intent = new Intent();
                            PharmacistBean pb = new PharmacistBean();
                            pb.setId(ob.getEmployeeUserId());
                            pb.setName(ob.getEmployeeName());
                            intent.putExtra("PersonBase",pb);
                            intent.setClass(context,ChatActivity.class);
                            startActivityForResult(intent,1);
                        }
                    }
                });
			} else if (ob.getTradeStatus().equals("3")) {
				paybut.setText("咨询");
			} else if (ob.getTradeStatus().equals("4")||ob.getTradeStatus().equals("19")) {
				paybut.setText("去评价");
			} else if(ob.getTradeStatus().equals("5") ||
					ob.getTradeStatus().equals("9")||
					ob.getTradeStatus().equals("10")||
					ob.getTradeStatus().equals("11")||
					ob.getTradeStatus().equals("12")||
					ob.getTradeStatus().equals("13")||
					ob.getTradeStatus().equals("14")||
					ob.getTradeStatus().equals("16")||
					ob.getTradeStatus().equals("17")||
					ob.getTradeStatus().equals("24")||
					ob.getTradeStatus().equals("25")||
					ob.getTradeStatus().equals("26")||
					ob.getTradeStatus().equals("27")||
					ob.getTradeStatus().equals("29")||
					ob.getTradeStatus().equals("30")||
					ob.getTradeStatus().equals("31") ||
					ob.getTradeStatus().equals("32") ||
					ob.getTradeStatus().equals("33") ||
					ob.getTradeStatus().equals("34")) {
				paybut.setText("继续购买");
			}
			TextView numtxt = (TextView) convertView.findViewById(R.id.myorder_item_paymoney_txt);
			numtxt.setText(ob.getPaymoney() + "");
			final DrugBean[] goodslist = ob.getDetailMapList();
			// The goods strip is cleared and rebuilt with one thumbnail per item each time the row
			// is bound.
			noslist.removeAllViews();
			for (DrugBean drugBean : goodslist) {
				View goodsitem = inflater.inflate(R.layout.order_goods_item_new, null);
				goodsitem.setClickable(false);
				ImageView ima = (ImageView) goodsitem.findViewById(R.id.order_item_ima);
				PhotoUtils.displayImage(context, drugBean.getPicture(), ima, R.drawable.defaultp,200,200,0);
				noslist.addView(goodsitem);
			}
			// The single goods name shows only for exactly one item. With several items the
			// thumbnails alone describe the order.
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
					if (!ob.getOrderType().equals("2") && !ob.getOrderType().equals("3")) {
						Intent intent = new Intent(getActivity(), StoreSingePageActivity.class);
						DrugStoreBean dsb11 = new DrugStoreBean();
						dsb11.setId(ob.getStoreId());
						intent.putExtra("DrugStoreBean", dsb11);
						startActivity(intent);

					}
				}
			});
			// Touches on the horizontal goods strip are handled here because the row's item click
			// does not receive them. A release within 10 px of the press in both axes counts as a
			// tap and opens the order detail, as a row click does.
			hScrollView.setOnTouchListener(new OnTouchListener() {
				private float actionY;
				private float actionX;

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					switch (arg1.getAction()) {
					case MotionEvent.ACTION_DOWN:
						actionX = arg1.getX();
						actionY = arg1.getY();
						return true;
					case MotionEvent.ACTION_UP:
						if (Math.abs(actionX - arg1.getX()) < 10 && Math.abs(actionY - arg1.getY()) < 10)
							{
								Intent intent = new Intent();
								intent.setClass(getActivity(), OrderDetailNew.class);
								intent.putExtra("orderid", ob.getOrderId());
								intent.putExtra("storename", ob.getStoreName());
								startActivityForResult(intent, 1);
							}
						return true;

					// Returning false lets the scroll view handle the move, which happens for
					// horizontal moves of 10 px or more and for moves with no vertical change. A
					// vertical move under 10 px horizontally is consumed.
					case MotionEvent.ACTION_MOVE:
						if (Math.abs(actionY - arg1.getY()) != 0 && Math.abs(actionX - arg1.getX()) < 10)
							return true;
						return false;
					}
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * Set by onPreExecute only for requests that are neither a load-more nor a reload. Cleared
	 * when any request finishes.
	 */
	public boolean isIsloading() {
		return isloading;
	}

	public void setIsloading(boolean isloading) {
		this.isloading = isloading;
	}
}
