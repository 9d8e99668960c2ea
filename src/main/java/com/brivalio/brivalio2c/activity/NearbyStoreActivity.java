/*
 * Shows a paged list of nearby drug stores with three dropdown menus: a service choice, a sort
 * order and a multi-select filter. onCreate sends the first request through one of two builders,
 * chosen by whether a "mercode" extra is present, and every later menu change or scroll-to-bottom
 * goes through the same builder. onSuccess parses the stores and the menu options, fills each
 * option list once, and calls refreshUi, which creates each adapter once over these shared lists
 * and afterwards only notifies. The inherited pageindex, isNextPage and sign1True fields, shared
 * by the scroll listener, the menu handlers and the response callbacks, decide whether a response
 * replaces or extends the list. A broadcast receiver patches each store's cart amount in place
 * while the screen is open.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.MenuBean;
import com.brivalio.brivalio2c.bean.StoreSupportBean;
import com.brivalio.brivalio2c.interf.PopupWindowShowListen;
import com.brivalio.brivalio2c.myview.MyPopupWindow;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * @category 附近药店列表
 * */
public class NearbyStoreActivity extends BaseActivity implements View.OnClickListener, PopupWindowShowListen {
	/**
	 * Each of the three menus has a header layout and label in the page, plus a MyPopupWindow
	 * whose ListView holds that menu's options.
	 */
	private View menu1_view;
	private LinearLayout menu1_layout;
	private TextView menu1_txt;
	private MyPopupWindow menu1_pop;
	private ListView menu1_listv;
	private View menu2_view;
	private LinearLayout menu2_layout;
	private TextView menu2_txt;
	private MyPopupWindow menu2_pop;
	private ListView menu2_listv;
	private View menu3_view;
	private LinearLayout menu3_layout;
	private TextView menu3_txt;
	private MyPopupWindow menu3_pop;
	private ListView menu3_listv;
	/**
	 * Arrow drawables shown on a menu label: the up arrow while its popup is open, the grey one
	 * after it closes.
	 */
	private Drawable sanjiao_qing_up;
	private Drawable sanjiao_hui;
	private ListView ns_listview;
	private CommonAdapter<DrugStoreBean> ns_listview_ada;
	private myBroadcastReceiver msgReceiver;
	/**
	 * Backing list of the store adapter; it is cleared and refilled in place so the adapter
	 * created in refreshUi keeps pointing at it.
	 */
	private List<DrugStoreBean> drugstorelist = new ArrayList<DrugStoreBean>();
	/**
	 * Option lists for the service, filter and sort menus, filled from the first successful
	 * response and reused for the whole session.
	 */
	List<MenuBean> services = new ArrayList<MenuBean>();
	List<MenuBean> filters = new ArrayList<MenuBean>();
	List<MenuBean> smarts = new ArrayList<MenuBean>();
	protected String servicestatus; // 服务属性
	/**
	 * Comma-joined keys of the checked filter options, built when the filter popup is confirmed;
	 * the empty string means none are checked.
	 */
	private String filterstatus; // 筛选属性
	protected String smartstatus; // 智能排序属性
	private View mLoadMoreFooterView;
	/**
	 * When this is non-null, every request goes through intenet1 with this code instead of through
	 * intenet.
	 */
	private String vipDetatilmercode = null;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Views and listeners are set up before the first request, because the response callbacks
		// use the list, the footer and the popups.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_store_activity);
		initViews();
		initEvents();
		vipDetatilmercode = getIntent().getStringExtra("mercode");
		if (vipDetatilmercode != null) {
			intenet1();
		} else {
			intenet();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews() {
		setActionTitle("药店");
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		ns_listview = (ListView) findViewById(R.id.nearby_listview);
		// Needs ns_listview, so it must run after the list view is found.
		initPullLoad();
		menu1_layout = (LinearLayout) findViewById(R.id.nearby_menu1_layout);
		menu1_txt = (TextView) findViewById(R.id.nearby_menu1_txt);
		menu2_layout = (LinearLayout) findViewById(R.id.nearby_menu2_layout);
		menu2_txt = (TextView) findViewById(R.id.nearby_menu2_txt);
		menu3_layout = (LinearLayout) findViewById(R.id.nearby_menu3_layout);
		menu3_txt = (TextView) findViewById(R.id.nearby_menu3_txt);
		// 菜单箭头
		sanjiao_qing_up = getResources().getDrawable(R.drawable.sanjiao_qing_up);
		// setCompoundDrawables draws a drawable only within its bounds, so both arrows get their
		// bounds once here, at their natural size, before onShow and onDismess use them.
		sanjiao_qing_up.setBounds(0, 0, sanjiao_qing_up.getMinimumWidth(), sanjiao_qing_up.getMinimumHeight());
		sanjiao_hui = getResources().getDrawable(R.drawable.sanjiao_hui);
		sanjiao_hui.setBounds(0, 0, sanjiao_hui.getMinimumWidth(), sanjiao_hui.getMinimumHeight());
		menu1_pop = new MyPopupWindow(this);
		menu2_pop = new MyPopupWindow(this);
		menu3_pop = new MyPopupWindow(this);
		// The option lists live inside each popup; their adapters are attached later in refreshUi
		// once the option data has arrived.
		menu1_listv = menu1_pop.getListview();
		menu2_listv = menu2_pop.getListview();
		menu3_listv = menu3_pop.getListview();
		// 空
		vice_but = (Button) findViewById(R.id.vice_but);
		vice_txt = (TextView) findViewById(R.id.vice_txt);
		vice_ima = (ImageView) findViewById(R.id.vice_ima);
		// The button acts only while it reads "重新加载", the text onFailure sets after a failed
		// request.
		vice_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (vice_but.getText().equals("重新加载")) {
					cutLayout(3);
					HttpUtils_2.HttpRefersh(NearbyStoreActivity.this);
				}
			}
		});
	}

	protected void initEvents() {
		// 注册广播
		msgReceiver = new myBroadcastReceiver();
		// Listens for cart-amount changes and order confirmations so the badges on the listed
		// stores stay current.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brivalio.brivalio2c.APP.homepagechangeshopingnum");
		intentFilter.addAction("com.brivalio.brivalio2c.APP.ConfirmOrder");
		registerReceiver(msgReceiver, intentFilter);
		menu3_pop.getCancel_but().setOnClickListener(this);
		menu3_pop.getComfirm_but().setOnClickListener(this);
		menu1_layout.setOnClickListener(this);
		menu2_layout.setOnClickListener(this);
		menu3_layout.setOnClickListener(this);
		menu1_pop.setPl(this);
		menu2_pop.setPl(this);
		menu3_pop.setPl(this);
		// Picking a service option stores its key, resets paging to page 1 and sends a new
		// request. sign1True is true between requests, so the response replaces the list instead
		// of appending to it.
		menu1_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuBean menu = services.get(position);
				menu1_txt.setText(menu.getText());
				servicestatus = menu.getKey();
				menu1_pop.dismiss();
				pageindex = 1;
				isNextPage = false;
				ns_listview.removeFooterView(mLoadMoreFooterView);
				if (vipDetatilmercode != null) {
					intenet1();
				} else {
					intenet();
				}

			}
		});
		menu2_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuBean menu = smarts.get(position);
				menu2_txt.setText(menu.getText());
				smartstatus = menu.getKey();
				menu2_pop.dismiss();
				pageindex = 1;
				isNextPage = false;
				ns_listview.removeFooterView(mLoadMoreFooterView);
				if (vipDetatilmercode != null) {
					intenet1();
				} else {
					intenet();
				}

			}
		});
		// Opens the store page, passing a new DrugStoreBean that carries only the id of the tapped
		// store.
		ns_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the list's size belong to the load-more footer, not a store.
				if (position >= drugstorelist.size()) {
					return;
				}
				Intent intent = new Intent(NearbyStoreActivity.this, StoreSingePageActivity.class);
				DrugStoreBean Ds1 = new DrugStoreBean();
				Ds1.setId(drugstorelist.get(position).getId());
				intent.putExtra("DrugStoreBean", Ds1);

				startActivity(intent);

			}
		});
		menu3_pop.getComfirm_but().setOnClickListener(this);
		menu3_pop.getCancel_but().setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_menu1_layout:
			// All three popups drop down under the first menu's layout.
			menu1_pop.showAsDropDown(menu1_layout, 0, 0);
			break;
		case R.id.nearby_menu2_layout:

			menu2_pop.showAsDropDown(menu1_layout, 0, 0);
			break;
		case R.id.nearby_menu3_layout:
			// Before the filter popup opens, each option's check state is restored from
			// filterstatus so that changes left unconfirmed are discarded.
			if (filterstatus != null && !"".equals(filterstatus)) {
				List<String> cha = new ArrayList<String>();
				// The index moves by two on each pass, so only the characters at even positions
				// are taken. This reads one-character keys between commas: "1,3" gives "1" and
				// "3".
				for (int i = 0; i < filterstatus.length(); i++)
				{
					String va = filterstatus.charAt(i) + "";
					i++;
					Log.i("AAA", va.toString());
					cha.add(va);
				}
				// An option ends up checked only if its key matches one of the parsed keys. A
				// match sets true and breaks; otherwise the last comparison leaves it false.
				for (int i = 0; i < filters.size(); i++) {
					for (int j = 0; j < cha.size(); j++) {
						if (filters.get(i).getKey().equals(cha.get(j))) {
							filters.get(i).setCheck(true);
							break;
						} else {
							filters.get(i).setCheck(false);
						}
					}
				}
			} else if (menu3_pop.getAdapter() != null) {
				// With no saved filter, every option is unchecked, but only once the adapter
				// exists, which means the options have been loaded.
				for (MenuBean mb : filters) {
					mb.setCheck(false);
				}
			}
			if (menu3_pop.getAdapter() != null) {
				menu3_pop.getAdapter().notifyDataSetChanged();
			}
			menu3_pop.showAsDropDown(menu1_layout, 0, 0);
			break;
		case R.id.pop_but_layout_cancel:
			// Cancel clears all toggles but leaves filterstatus unchanged and keeps the popup
			// open.
			if (menu3_pop.getAdapter() != null) {
				for (MenuBean mb : filters) {
					mb.setCheck(false);
				}
				menu3_pop.getAdapter().notifyDataSetChanged();
			}

			break;
		case R.id.pop_but_layout_comfirm:
			// Joins the checked keys with commas, then removes the trailing comma. For example,
			// options 1 and 3 checked gives "1,3,", which is sent as "1,3"; with none checked the
			// value stays "" and is still sent.
			StringBuffer ab = new StringBuffer();
			for (MenuBean mb : filters) {
				if (mb.isCheck()) {
					ab.append(mb.getKey()+",");
				}
			}
			 filterstatus = "";
			if (ab.toString().length()>1) {
				filterstatus=ab.toString().substring(0, ab.toString().length()-1);
			}
			menu3_pop.dismiss();
			// Same page reset as the other menus, so the filtered response replaces the list.
			pageindex = 1;
			isNextPage = false;
			ns_listview.removeFooterView(mLoadMoreFooterView);
			if (vipDetatilmercode != null) {
				intenet1();
			} else {
				intenet();
			}
			break;
		}

	}

	private void intenet() {
		// Builds the nearby-store query from the current location, 20 stores per page, the current
		// page index and whichever menu values have been set.
		HttpParams httpParams = new HttpParams();
		httpParams.put("longitude", centreAddress.getLongitude() + ""); // 经度
		httpParams.put("latitude", centreAddress.getLatitude() + ""); // 纬度
		httpParams.put("pageSize", 20); // 大小
		httpParams.put("pageIndex", pageindex); // 页码
		if (servicestatus != null) {
			httpParams.put("servicestatus", servicestatus); // 服务属性
		}
		if (smartstatus != null) {
			httpParams.put("smartstatus", smartstatus); // 智能排序属性
		}
		if (filterstatus != null) {
			httpParams.put("filterstatus", filterstatus); // 筛选属性
		}
		// The city code is sent as openCityId when it is known; otherwise the city name and
		// district are sent joined with a comma.
		if (centreAddress.getCityCode() != null) {
			httpParams.put("openCityId", centreAddress.getCityCode());
		} else {
			httpParams.put("cityname", centreAddress.getCityName() + "," + centreAddress.getDistrict());
		}

		httpParams.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.nearbyStore, httpParams, this,
				true);

	}

	private void intenet1() {
		// Variant for a given mercode: it adds that code and storeScope "1", sends no city fields,
		// and posts to the "mstore/storelist" path.
		HttpParams httpParams = new HttpParams();
		httpParams.put("token", userBean.getToken());
		httpParams.put("mercode", vipDetatilmercode);
		httpParams.put("longitude", centreAddress.getLongitude() + ""); // 经度
		httpParams.put("latitude", centreAddress.getLatitude() + ""); // 纬度
		httpParams.put("pageSize", 20); // 大小
		httpParams.put("pageIndex", pageindex); // 页码
		if (servicestatus != null) {
			httpParams.put("servicestatus", servicestatus); // 服务属性
		}
		if (smartstatus != null) {
			httpParams.put("smartstatus", smartstatus); // 智能排序属性
		}
		if (filterstatus != null) {
			httpParams.put("filterstatus", filterstatus); // 筛选属性
		}
		httpParams.put("storeScope", "1");
		httpParams.put("token", userBean.getToken());
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.path + "mstore/storelist", httpParams, this,
				true);
	}

	private void refreshUi() {
		// The load-more footer is shown only while the server reports a next page, and at most one
		// copy is ever added.
		if (isNextPage) {
			if (ns_listview.getFooterViewsCount() < 1) {
				ns_listview.addFooterView(mLoadMoreFooterView);
			}
		} else {
			if (ns_listview.getFooterViewsCount() > 0) {
				ns_listview.removeFooterView(mLoadMoreFooterView);
			}
		}
		// Each popup adapter is created on the first refresh only and is bound to the shared
		// option list, which onSuccess fills just once.
		if (menu1_pop.getAdapter() == null) {
			menu1_pop.setAdapter(new CommonAdapter<MenuBean>(NearbyStoreActivity.this, services,
					R.layout.item_popupmenu_layout) {

				@Override
				public void convert(ViewHolder helper, MenuBean item) {
					helper.setText(R.id.support_txt2, item.getText());
					TextView support_txt1 = (TextView) helper.getView(R.id.support_txt1);
					support_txt1.setVisibility(View.VISIBLE);
					helper.getView(R.id.popupmenu_ima).setVisibility(View.GONE);
					helper.setText(R.id.support_txt1, item.getSign());
					// mutate gives this row its own background instance, so setting its colour
					// does not recolour other views that share the same drawable resource.
					GradientDrawable txt1bg = (GradientDrawable) support_txt1.getBackground().mutate();
					txt1bg.setColor(Color.parseColor(item.getBgcolor()));
				}

			});
		}
		if (menu2_pop.getAdapter() == null) {
			menu2_pop.setAdapter(new CommonAdapter<MenuBean>(NearbyStoreActivity.this, smarts,
					R.layout.item_popupmenu_layout) {
				@Override
				public void convert(ViewHolder helper, MenuBean item) {
					helper.setText(R.id.support_txt2, item.getText());
					// Sort keys "1" to "4" each get their own icon; any other key leaves the image
					// as it is.
					if (item.getKey().equals("1")) {
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.zhinengpaixu);
					} else if (item.getKey().equals("2")) {
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.liwozuijin);
					} else if (item.getKey().equals("3")) {
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.songyaozuikuai);
					} else if (item.getKey().equals("4")) {
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.pingfenzuigao);
					}
				}

			});
		}
		if (menu3_pop.getAdapter() == null) {
			menu3_pop.setAdapter(new CommonAdapter<MenuBean>(NearbyStoreActivity.this, filters,
					R.layout.item_popupmenu_layout) {
				@Override
				public void convert(ViewHolder helper, MenuBean item) {
					helper.setText(R.id.support_txt2, item.getText());
					helper.getView(R.id.popupmenu_ima).setVisibility(View.GONE);
					TextView support_txt1 = (TextView) helper.getView(R.id.support_txt1);
					support_txt1.setVisibility(View.VISIBLE);
					helper.setText(R.id.support_txt1, item.getSign());
					GradientDrawable txt1bg = (GradientDrawable) support_txt1.getBackground().mutate();
					txt1bg.setColor(Color.parseColor(item.getBgcolor()));
					ToggleButton toggleButton = (ToggleButton) helper.getView(R.id.popupmenu_toggleButton);
					toggleButton.setVisibility(View.VISIBLE);
					// The listener is replaced before setChecked, so a recycled row no longer
					// writes into its old item, and the setChecked call only writes the current
					// item's own value back to it.
					toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							item.setCheck(isChecked);
						}
					});
					helper.setChecked(R.id.popupmenu_toggleButton, item.isCheck());
				}

			});
		}
		// The store adapter is created on the first refresh; later refreshes only notify it, since
		// drugstorelist is changed in place.
		if (ns_listview.getAdapter() == null) {
			ns_listview.setAdapter(
					ns_listview_ada = new CommonAdapter<DrugStoreBean>(this, drugstorelist, R.layout.item_drugstore) {
						@Override
						public void convert(ViewHolder helper, DrugStoreBean item) {
							helper.setText(R.id.textView1, item.getStoreName());
							helper.setText(R.id.textView2, item.getDeliverSpeed() + "分钟");
							helper.setText(R.id.textView4, item.getDistance());
							helper.setImageByUrl(R.id.item_drugstore_ima, item.getPictures(), R.drawable.defaultp);
							// The badge shows the cart amount only when it parses above 0; a null
							// amount leaves the badge unchanged.
							if (item.getShopcartotalAmount() != null) {
								int shopcar_txt = Integer.parseInt(item.getShopcartotalAmount());
								helper.setText(R.id.item_drugstore_txt, item.getShopcartotalAmount());
								if (shopcar_txt > 0) {
									helper.getView(R.id.item_drugstore_txt).setVisibility(View.VISIBLE);
								} else {
									helper.getView(R.id.item_drugstore_txt).setVisibility(View.GONE);
								}
							}
							RatingBar rb = (RatingBar) helper.getView(R.id.item_drugstore_ratingBar);
							rb.setRating(Float.valueOf(item.getCommentScore()));

							LinearLayout support_layout = (LinearLayout) helper
									.getView(R.id.item_drugstore_support_layout);
							// Support tags are rebuilt from scratch on each bind, because rows are
							// recycled and would otherwise keep the tags of a previous store.
							support_layout.removeAllViews();
							if (item.getSupport() == null || item.getSupport().size() < 1) {
								return;
							}
							for (int i = 0; i < item.getSupport().size(); i++) {
								View supportview = inflater.inflate(R.layout.store_support_layout, null);

								TextView support_txt1 = (TextView) supportview.findViewById(R.id.support_txt1);
								GradientDrawable txt1bg = (GradientDrawable) support_txt1.getBackground().mutate();
								String d = item.getSupport().get(i).getBackgroundColor();
								// A three-digit "#rgb" colour is widened by doubling each digit:
								// "#0af" becomes "#00aaff".
								if (d.length() == 4 && d.charAt(0) == '#') {
									d = "#" + d.charAt(1) + d.charAt(1) + d.charAt(2)
											+ d.charAt(2) + d.charAt(3) + d.charAt(3);
								}
								// A #rgb colour is widened to #rrggbb, then strings of length 7, 9
								// or 4 go to Color.parseColor; any other length uses the fixed "#17c5b3".
								if (d.length() == 7 || d.length() == 9 || d.length() == 4) {
									// Strings of length 9 are parsed as "#aarrggbb" and strings of
									// length 7 as "#rrggbb".
									int color = Color.parseColor(d);
									txt1bg.setColor(
											Integer.valueOf(new StringBuilder(String.valueOf(color)).toString()));
								} else {
									txt1bg.setColor(Color.parseColor("#17c5b3"));
								}
								support_txt1.setText(item.getSupport().get(i).getAbbreviation());
								TextView support_txt2 = (TextView) supportview.findViewById(R.id.support_txt2);
								support_txt2.setText(item.getSupport().get(i).getDescription());
								support_layout.addView(supportview, i);
							}
						}

					});
			// The "no stores" toast is shown only when the first refresh finds no stores; later
			// empty results just redraw the list.
			if (drugstorelist.isEmpty()) {
				drugstorelist.clear();
				ns_listview_ada.notifyDataSetChanged();
				this.showShortToast("没有查询到药店");
			}
		} else {
			ns_listview_ada.notifyDataSetChanged();
		}

	}

	/**
	 * While a popup is shown, its menu label turns blue and shows the up arrow; onDismess puts
	 * back the grey text and arrow.
	 */
	public void onShow(PopupWindow pop) {
		if (pop == menu1_pop) {
			menu1_txt.setTextColor(getResources().getColor(R.color.textcolor_lan));
			menu1_txt.setCompoundDrawables(null, null, sanjiao_qing_up, null);

		} else if (pop == menu2_pop) {
			menu2_txt.setTextColor(getResources().getColor(R.color.textcolor_lan));
			menu2_txt.setCompoundDrawables(null, null, sanjiao_qing_up, null);

		} else if (pop == menu3_pop) {
			menu3_txt.setTextColor(getResources().getColor(R.color.textcolor_lan));
			menu3_txt.setCompoundDrawables(null, null, sanjiao_qing_up, null);

		}

	}

	public void onDismess(PopupWindow pop) {

		if (pop == menu1_pop) {
			menu1_txt.setTextColor(getResources().getColor(R.color.textcolor_gray));
			menu1_txt.setCompoundDrawables(null, null, sanjiao_hui, null);

		} else if (pop == menu2_pop) {
			menu2_txt.setTextColor(getResources().getColor(R.color.textcolor_gray));
			menu2_txt.setCompoundDrawables(null, null, sanjiao_hui, null);

		} else if (pop == menu3_pop) {
			menu3_txt.setTextColor(getResources().getColor(R.color.textcolor_gray));
			menu3_txt.setCompoundDrawables(null, null, sanjiao_hui, null);

		}

	}

	/** 点击 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	public void initPullLoad() {
		// 上拉加载视图
		mLoadMoreFooterView = inflater.inflate(R.layout.loadmore_footer, ns_listview, false);
		// Loads the next page when the last row is in view.
		ns_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 判断滚动到底部
				if (firstVisibleItem + visibleItemCount == totalItemCount && isNextPage && sign1True) {
					// Clearing sign1True blocks repeat page requests while one is in flight. It
					// also tells onSuccess to append rather than replace; for example, pageindex
					// goes from 1 to 2 and page 2's stores are added after page 1's.
					sign1True = false;
					pageindex++;
					if (vipDetatilmercode != null) {
						intenet1();
					} else {
						intenet();
					}
				}
			}
		});
	}

	@Override
	public void onFinish(String url) {
		context.dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String t) {
		// The base class handles the response first; a response to the TOKENPASS url is not a
		// store list, so it stops here.
		super.onSuccess(url, t);
		if (url.equals(HttpInterface.TOKENPASS)) {
			return;
		}
		cutLayout(1);
		try {
			// The store data and menu options are read from the obj field of the response wrapper.
			HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
			if (hrb.isSuccess()) {
				JSONObject obj = new JSONObject(hrb.getObj());
				List<DrugStoreBean> jdrugstorelist = null;
				// A missing or null mainValue leaves the store list as it is, apart from the clear
				// below.
				if (!obj.isNull("mainValue")) {
					JSONArray valueMain = obj.getJSONArray("mainValue");
					jdrugstorelist = DrugStoreBean.jsonResolve(valueMain);
				}
				// If any of these three arrays is missing, a JSONException skips the rest of the
				// parsing and the refresh, but sign1True is still reset at the end.
				JSONArray service = obj.getJSONArray("service");
				JSONArray filter = obj.getJSONArray("filter");
				JSONArray smart = obj.getJSONArray("smart");
				// The server's nextPage and pageIndex replace the local values, which decides
				// whether the footer is shown and which page the scroll listener asks for next.
				if (!obj.isNull("nextPage")) {
					isNextPage = obj.getBoolean("nextPage");
				}
				if (!obj.isNull("pageIndex")) {
					pageindex = obj.getInt("pageIndex");
				}
				// sign1True is true for any request not started by scrolling, so the list is
				// replaced; a scroll request set it false, so the new page is appended.
				if (sign1True) {
					drugstorelist.clear();
				}
				if (jdrugstorelist != null) {
					drugstorelist.addAll(jdrugstorelist);
				}
				// Each option list is filled only while empty, so later pages and later filter
				// changes reuse the first response's options and keep their check states.
				if (services.isEmpty()) {
					for (int i = 0; i < service.length(); i++) {
						JSONObject advertisementOb = service.getJSONObject(i);
						MenuBean mb = new MenuBean(advertisementOb.getString("key"), advertisementOb.getString("value"),
								advertisementOb.getString("abbreviation"), 0, false,advertisementOb.getString("color"));
						services.add(mb);
					}
				}
				if (filters.isEmpty()) {
					for (int i = 0; i < filter.length(); i++) {
						JSONObject advertisementOb = filter.getJSONObject(i);
						MenuBean mb = new MenuBean(advertisementOb.getString("key"), advertisementOb.getString("value"),
								advertisementOb.getString("abbreviation"),  0, false,advertisementOb.getString("color"));
						filters.add(mb);
					}
				}
				if (smarts.isEmpty()) {
					for (int i = 0; i < smart.length(); i++) {
						JSONObject advertisementOb = smart.getJSONObject(i);
						MenuBean mb = new MenuBean(advertisementOb.getString("key"), advertisementOb.getString("value"),
								null, 0, false,null);
						smarts.add(mb);
					}
				}
				refreshUi();
			} else {
				showShortToast(hrb.getMessage());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reset on success, on parse failure and in onFailure, so scrolling can always request
		// again after a response.
		sign1True = true;
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		// On failure, the main content is hidden and the retry view is shown, with the button
		// labelled "重新加载", which the click handler set up in initViews looks for.
		context.showShortToast("请检查网络");
		main_layout.setVisibility(View.GONE);
		vice_ima_ima = R.drawable.no_network;
		vice_but_txt = "重新加载";
		cutLayout(2);
		sign1True = true;
	}

	class myBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the new cart amount on every listed store whose id matches storeId, then
			// redraws the list if its adapter exists.
			if (intent.getAction().equals("com.brivalio.brivalio2c.APP.homepagechangeshopingnum")) {
				String storeid = intent.getStringExtra("storeId");
				String amount = intent.getStringExtra("totalAmount");
				for (int i = 0; i < drugstorelist.size(); i++) {
					if (storeid.equals(drugstorelist.get(i).getId())) {
						drugstorelist.get(i).setShopcartotalAmount(amount);
					}
				}
				if (ns_listview_ada != null) {
					ns_listview_ada.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals("com.brivalio.brivalio2c.APP.ConfirmOrder")) {
				// After an order is confirmed, that store's amount is set to "0", which hides its
				// badge at the next bind.
				String storeid = intent.getStringExtra("storeId");
				for (int i = 0; i < drugstorelist.size(); i++) {
					if (storeid.equals(drugstorelist.get(i).getId())) {
						drugstorelist.get(i).setShopcartotalAmount("0");
					}
				}
				if (ns_listview_ada != null) {
					ns_listview_ada.notifyDataSetChanged();
				}
			}
		}
	}
}
