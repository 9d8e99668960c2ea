/*
 * Shows one drugstore's goods as a paged list, with the store's details, an auto-scrolling banner
 * and three filter menus in the list header. onCreate reads the DrugStoreBean extra, and intenet()
 * turns the current filter fields into a request with code "0". myAsyncTask.onPostExecute parses
 * the reply into goodsaList, the menu lists and the banner, then refreshUi binds the adapters.
 * Menu, search and paging events change the shared filter fields and call intenet() again. Adding
 * to the cart ("1"), refreshing the badge ("2") and barcode lookup (onSuccess) reuse the same
 * activity state, and the add-to-cart animation runs on an overlay layer.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.MenuBean;
import com.brivalio.brivalio2c.interf.PopupWindowShowListen;
import com.brivalio.brivalio2c.myview.AutoScrollViewPager;
import com.brivalio.brivalio2c.myview.MyPopupWindow;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.storesinglepage.StoreSPpharmacistlist;
import com.brivalio.brivalio2c.storesinglepage.StoreSinglepage;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Registered as the click listener for the header views and popup buttons, and as the popup
 * listener that recolours each menu label while its popup is open.
 */
public class StoreContentActivity extends BaseActivity implements
		OnClickListener, PopupWindowShowListen {
	private LinearLayout zx_layout;
	private LinearLayout detail_layout;
	private TextView delivery_time_txt;
	private TextView ratingBar_txt;
	private TextView distance_txt;
	protected ListView ns_listview;
	/**
	 * Built once, on the first refreshUi, around goodsaList; later replies only notify it.
	 */
	protected CommonAdapter<DrugBean> ns_listview_ada;
	/**
	 * Header inflated in initPullLoad; store info, the banner and the in-list slot for the filter
	 * strip all live in it.
	 */
	private View listhead;
	/**
	 * Comes from the "DrugStoreBean" intent extra; the list reply replaces it with its storeMap
	 * when the bean has no store name.
	 */
	public DrugStoreBean dsb;
	private TextView menu1_txt;
	private TextView menu2_txt;
	private TextView menu3_txt;
	private LinearLayout menu1_layout;
	private LinearLayout menu2_layout;
	private LinearLayout menu3_layout;
	/**
	 * Holder outside the list; menu_layout is moved here once the header has scrolled far enough
	 * that the strip would leave the top.
	 */
	private LinearLayout float_layout;
	/**
	 * Up arrow shown on a menu label while its popup is showing; sanjiao_hui replaces it on
	 * dismiss.
	 */
	private Drawable sanjiao_qing_up;
	private Drawable sanjiao_hui;
	/**
	 * Footer row shown only while the server reports another page (isNextPage).
	 */
	private View loadmore_layout;
	/**
	 * Footer spacer whose height the global-layout listener sets, so the list can always scroll
	 * the header up to the filter strip.
	 */
	private View loadmore_null_layout;
	private LinearLayout menu_dlayout;
	private ImageView storephoto_ima;
	private TextView storename;

	private MyPopupWindow menu1_pop;
	private MyPopupWindow menu2_pop;
	private MyPopupWindow menu3_pop;
	/**
	 * Cart badge inside the cart action view; it is assigned in onCreateOptionsMenu, so it is null
	 * until the menu is created.
	 */
	private TextView qipao_txt;
	private ListView menu1_listv;
	private ListView menu2_listv;
	private ListView menu3_listv;

	/**
	 * Options for the third popup; checked keys are joined by commas into drugType. Like the two
	 * lists below, it is filled only while empty, from the first successful list reply.
	 */
	private List<MenuBean> chooseaList = new ArrayList<MenuBean>();
	/**
	 * Category options for the first popup; a chosen item's getSign() becomes classifictionid.
	 */
	private List<MenuBean> productaclass = new ArrayList<MenuBean>();
	/**
	 * Sort options for the second popup; a chosen item's key becomes orderBy.
	 */
	private List<MenuBean> sortaList = new ArrayList<MenuBean>();
	/**
	 * Backing list of ns_listview_ada; each page is appended, and it is cleared first when isClear
	 * is set.
	 */
	public List<DrugBean> goodsaList = new ArrayList<DrugBean>();
	/**
	 * Banner entries: the name holds the picture address and the value holds the link opened on
	 * tap.
	 */
	List<NameValuePair> advertisements = new ArrayList<NameValuePair>();

	private String classifictionCode;
	/**
	 * Filter fields that intenet copies into the request; a null value is put into params as-is.
	 */
	private String classifictionid;
	private String goodskey;
	private String drugType;
	private String orderBy;
	/**
	 * Copy of the store id taken in onCreate; barcode lookup, the store detail page and the
	 * scanned-goods bean use it.
	 */
	private String storeId;
	private RatingBar ratingBar;
	private AutoScrollViewPager advertisement_viewpager;
	private LinearLayout menu_layout;
	private RadioGroup advertisement_radiogroup;

	private EditText search_edit;
	private Button search_but;
	private ImageButton searchclear_but;
	private View search_layout;
	private LinearLayout topview;
	private LinearLayout storelisthead;
	private ImageButton sys_but;

	/**
	 * Filled on a store photo tap; imapath only gates the image browser, which receives urls.
	 */
	private String[] imapath;
	private String[] urls;

	/**
	 * Full-window overlay on which the flying cart image is drawn.
	 */
	private FrameLayout animation_viewGroup;
	/**
	 * Length in milliseconds shared by the rotate, scale and translate parts of the cart
	 * animation.
	 */
	private int AnimationDuration = 1000;
	/**
	 * Count of cart animations still running; the overlay is emptied only when it falls back to 0.
	 */
	private int number = 0;
	private boolean isClean = false;

	/**
	 * Cart item total from the latest add-to-cart or list reply; the badge shows it.
	 */
	private long shoppingCar_count;

	/**
	 * Row holder saved by intenet3 so the add-to-cart reply can find that row's image to animate
	 * from.
	 */
	private ViewHolder helper;

	private myBroadcastReceiver myReceiver;

	/**
	 * Message 0 empties the overlay on the main thread once the last animation has ended, then
	 * allows new animations to draw without a prior clear.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					animation_viewGroup.removeAllViews();
				} catch (Exception e) {
				}
				isClean = false;
				break;
			default:
				break;
			}
		};
	};

	private AdvertisementAdapter advertisementAdapter;
	private int searchLayoutTop;
	private int zhiding = 1;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_content);

		// The search bar replaces the action bar title: the search button is hidden and the scan
		// button shown, so searching happens through the keyboard's search action.
		search_layout = LayoutInflater.from(this).inflate(
				R.layout.search_layout, null);
		search_layout.setPadding(DisplayUitl.dip2px(this, 10), 0, 0, 0);
		search_edit = (EditText) search_layout
				.findViewById(R.id.address_search_edit);
		search_but = (Button) search_layout
				.findViewById(R.id.address_search_but);
		search_but.setVisibility(View.GONE);
		 searchclear_but = (ImageButton)
		 search_layout.findViewById(R.id.address_searchclear_but);
		 sys_but = (ImageButton)
				 search_layout.findViewById(R.id.address_sys_but);
		 sys_but.setVisibility(View.VISIBLE);
		searchclear_but.setVisibility(View.GONE);
		getActionBar().setCustomView(search_layout,
				new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		// Created before initViews so the overlay is already attached to the decor view when the
		// first animation runs.
		animation_viewGroup = createAnimLayout();

		initViews();
		initEvents();
		// dsb must be set before intenet(), which reads its id; initViews and initEvents run first
		// because the listeners they install use the views.
		dsb = (DrugStoreBean) getIntent().getSerializableExtra("DrugStoreBean");

		storeId = dsb.getId();
		showLoadingDialog();
		intenet();
	}

	@Override
	protected void initViews() {
		ns_listview = (ListView) findViewById(R.id.nearby_listview);// 显示列表
		// Must run first: it inflates listhead, which every header lookup below depends on.
		initPullLoad();

		zx_layout = (LinearLayout) listhead.findViewById(R.id.Store_content_zx);
		advertisement_viewpager = (AutoScrollViewPager) listhead
				.findViewById(R.id.store_content_Advertisement_viewpager);
		advertisement_viewpager.startAutoScroll(8000);
		topview = (LinearLayout) listhead.findViewById(R.id.topview);
		advertisement_radiogroup = (RadioGroup) listhead
				.findViewById(R.id.main_page_advertisement_radiogroup);
		detail_layout = (LinearLayout) listhead
				.findViewById(R.id.store_content_detail_layout);
		delivery_time_txt = (TextView) listhead
				.findViewById(R.id.store_content_delivery_time_txt);
		ratingBar_txt = (TextView) listhead
				.findViewById(R.id.store_content_ratingBar_txt);
		ratingBar = (RatingBar) listhead
				.findViewById(R.id.store_content_ratingBar);
		distance_txt = (TextView) listhead
				.findViewById(R.id.store_content_distance_txt);
		storephoto_ima = (ImageView) listhead
				.findViewById(R.id.store_content_storephoto);
		storename = (TextView) listhead.findViewById(R.id.store_content_storename);

		menu_dlayout = (LinearLayout) listhead.findViewById(R.id.menu_dlayout);
		menu_layout = (LinearLayout) listhead.findViewById(R.id.menu_layout);
		float_layout = (LinearLayout) findViewById(R.id.float_layout);

		menu1_layout = (LinearLayout) listhead
				.findViewById(R.id.nearby_menu1_layout);
		menu1_txt = (TextView) listhead.findViewById(R.id.nearby_menu1_txt);
		menu2_layout = (LinearLayout) listhead
				.findViewById(R.id.nearby_menu2_layout);
		menu2_txt = (TextView) listhead.findViewById(R.id.nearby_menu2_txt);
		menu3_layout = (LinearLayout) listhead
				.findViewById(R.id.nearby_menu3_layout);
		menu3_txt = (TextView) listhead.findViewById(R.id.nearby_menu3_txt);

		sanjiao_qing_up = getResources().getDrawable(R.drawable.sanjiao_qing_up);
		// setCompoundDrawables uses the drawable's own bounds, so bounds are set once here before
		// onShow and onDismess swap the arrows.
		sanjiao_qing_up.setBounds(0, 0, sanjiao_qing_up.getMinimumWidth(),
				sanjiao_qing_up.getMinimumHeight());
		sanjiao_hui = getResources().getDrawable(R.drawable.sanjiao_hui);
		sanjiao_hui.setBounds(0, 0, sanjiao_hui.getMinimumWidth(),
				sanjiao_hui.getMinimumHeight());

		menu1_pop = new MyPopupWindow(this);
		menu2_pop = new MyPopupWindow(this);
		menu3_pop = new MyPopupWindow(this);
		// Each popup owns its list view; the item listeners in initEvents are attached to these.
		menu1_listv = menu1_pop.getListview();
		menu2_listv = menu2_pop.getListview();
		menu3_listv = menu3_pop.getListview();

		vice_but = (Button) findViewById(R.id.vice_but);
		vice_txt = (TextView) findViewById(R.id.vice_txt);
		vice_ima = (ImageView) findViewById(R.id.vice_ima);
		vice_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads only when the button shows the same label that the failure branches of
				// onPostExecute put into vice_but_txt.
				if (vice_but.getText().equals("重新加载")) {
					cutLayout(3);
					intenet();
				}
			}
		});

		// All content stays hidden until the first reply arrives; state 3 is the same state the
		// reload click enters before requesting.
		listhead.setVisibility(View.GONE);
		main_layout.setVisibility(View.GONE);
		menu_layout.setVisibility(View.GONE);
		ns_listview.setVisibility(View.GONE);
		cutLayout(3);
	}

	public void initPullLoad() {
		// Header and footer are added here, before any adapter is set, so the header occupies list
		// position 0 and item clicks subtract 1.
		listhead = inflater.inflate(R.layout.store_first_listhead, null);
		main_layout = listhead.findViewById(R.id.topview);
		View mLoadMoreFooterView = inflater.inflate(R.layout.loadmore_footer,
				null, false);
		loadmore_layout = mLoadMoreFooterView
				.findViewById(R.id.loadmore_layout);
		loadmore_null_layout = mLoadMoreFooterView.findViewById(R.id.loadmore_null_layout);
		ns_listview.addHeaderView(listhead);
		ns_listview.addFooterView(mLoadMoreFooterView);
	}

	@Override
	protected void initEvents() {
		// Either broadcast only sets sign1false; onResume then refreshes the badge. The receiver
		// is unregistered in onDestroy.
		myReceiver = new myBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brivalio.brivalio2c.APP.ConfirmOrder");
		intentFilter.addAction("com.brivalio.brivalio2c.APP.LoginAction");
		registerReceiver(myReceiver, intentFilter);

		zx_layout.setOnClickListener(this);
		detail_layout.setOnClickListener(this);
		menu1_layout.setOnClickListener(this);
		menu2_layout.setOnClickListener(this);
		menu3_layout.setOnClickListener(this);
		storephoto_ima.setOnClickListener(this);
		sys_but.setOnClickListener(this);

		menu1_pop.setPl(this);
		menu2_pop.setPl(this);
		menu3_pop.setPl(this);

		ns_listview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs once per replaced result set: sign2false is set when a reply clears
						// goodsaList. It sizes the spacer to window height + header height − strip
						// height, then scrolls the header up by header − strip. Example: header
						// 700 px, strip 100 px → offset −600, so only the strip stays visible.
						if (sign2false) {
							sign2false = false;
							DisplayUitl.setnullHeight(ns_listview, loadmore_null_layout,
									mHeight + listhead.getHeight()
											- menu_dlayout.getHeight());
							ns_listview.setSelectionFromTop(0, - (listhead.getHeight()
									- menu_dlayout.getHeight()));
						}
					}
				});

		ns_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change closes the keyboard opened by the search field.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_edit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Requests the next page when the last row (the footer) is visible, the server
				// said nextPage, and no request is in flight; sign1True is cleared here and set
				// again at the end of onPostExecute.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& isNextPage && sign1True) {
					sign1True = false;
					pageindex++;
					intenet();
				}
				if (listhead != null) {
					// Sticky strip: header top + slot top is the slot's position in the list.
					// Example: header at −650 and slot at 600 gives −50, so the strip moves to
					// float_layout; above 0 it returns to the header. The parent checks make the
					// move happen only when the line is crossed.
					if ((listhead.getTop() + menu_dlayout.getTop()) > 0) {
						if (menu_layout.getParent() != menu_dlayout) {
							float_layout.removeView(menu_layout);
							menu_dlayout.addView(menu_layout);
							float_layout.setVisibility(View.GONE);
						}
					} else {
						if (menu_layout.getParent() != float_layout) {
							menu_dlayout.removeView(menu_layout);
							float_layout.addView(menu_layout);
							float_layout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		ns_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// position 0 is the list header, the last one the footer
				int index = arg2 - 1;
				// Position 0 is the header and the footer maps to goodsaList.size(), so both fail
				// this bounds check.
				if (!goodsaList.isEmpty() && index >= 0 && index < goodsaList.size()) {
					DrugBean drug = goodsaList.get(index);
					if (drug != null) {
						Intent intent = new Intent();
						intent.setClass(StoreContentActivity.this,
								DrugDetail.class);
						DrugBean drugbean = drug;
						// The list rows carry no store, so this store's id and name are set on the
						// bean before it is passed to DrugDetail.
						drugbean.setStoreId(dsb.getId());
						drugbean.setStostoreName(dsb.getStoreName());
						intent.putExtra("drug", drugbean);
						startActivity(intent);
					}
				}
			}
		});

		menu1_listv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking a category keeps orderBy and drugType but drops the search key, restarts
				// at page 1 and sets isClear so the reply replaces the list.
				MenuBean menu = productaclass.get(arg2);
				classifictionid = menu.getSign();
				pageindex = 1;
				goodskey = null;
				menu1_txt.setText(menu.getText());
				isNextPage = false;
				isClear = true;
				menu1_pop.dismiss();
				loadmore_layout.setVisibility(View.GONE);
				zhiding++;
				intenet();
			}
		});
		menu2_listv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same reset as the category menu, but it changes only the sort key.
				MenuBean menu = sortaList.get(arg2);
				menu2_txt.setText(menu.getText());
				orderBy = menu.getKey();
				pageindex = 1;
				goodskey = null;
				isNextPage = false;
				isClear = true;
				menu2_pop.dismiss();
				loadmore_layout.setVisibility(View.GONE);
				zhiding++;
				intenet();
			}
		});

		// Cancel and confirm in the third popup are handled by onClick through their view ids.
		menu3_pop.getCancel_but().setOnClickListener(this);
		menu3_pop.getComfirm_but().setOnClickListener(this);
		search_edit
				.setOnTouchListener(new android.view.View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touching the field scrolls the header up to the strip and sets isClear,
						// so the next reply replaces the list; returning false lets the field
						// still take focus and the keyboard.
						if (event.getAction() == MotionEvent.ACTION_UP) {
								ns_listview.setSelectionFromTop(
										0,
										-(listhead.getHeight()
												- menu_dlayout.getHeight()));
								isClear = true;
						}
						return false;
					}
				});

		search_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(search_edit.getWindowToken(),
									0);

							// An empty trimmed key returns false and sends nothing; otherwise
							// params and the other filters are cleared so a search is never
							// combined with them.
							goodskey = search_edit.getText().toString().trim();

							if (goodskey != null && !goodskey.equals("")) {
								if (ns_listview.getFooterViewsCount() > 0) {
									loadmore_layout.setVisibility(View.GONE);
								}
								pageindex = 1;
								params.clear();
								orderBy = null;
								classifictionid = null;
								drugType = null;
								zhiding++;
								intenet();
								return true;
							}
						}
						return false;
					}
				});
		advertisement_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

						// Indicator radio buttons get their index as their id in refreshUi, so
						// checking the page number selects the matching dot.
						advertisement_radiogroup.check(position);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	private void refreshUi() {
		// The footer follows the latest nextPage flag.
		if (isNextPage) {
			loadmore_layout.setVisibility(View.VISIBLE);
		} else {
			loadmore_layout.setVisibility(View.GONE);
		}
		
		// The store header is filled only while the name is still empty, which in practice means
		// once, after the first successful reply.
		if ((storename.getText() == null)
				|| ((storename.getText() != null) && (storename.getText()
						.equals("")))) {
			// With no distance the fields show units only, and the name comes from sname, which is
			// set by the add-to-cart reply.
			if (dsb.getDistance() == null) {
				storephoto_ima.setImageResource(R.drawable.defaultp);
				delivery_time_txt.setText("分钟");
				ratingBar_txt.setText("分");
				ratingBar.setRating(0);
				distance_txt.setText("千米");
				storename.setText(sname);
				if (shoppingCar_count > 0) {
					qipao_txt.setVisibility(View.VISIBLE);
				} else {
					qipao_txt.setVisibility(View.GONE);
				}
				qipao_txt.setText("");
			} else {
				PhotoUtils.displayImage(this, dsb.getPictures(),
						storephoto_ima, R.drawable.defaultp);
				delivery_time_txt.setText(dsb.getDeliverSpeed() + "分钟");
				ratingBar_txt.setText(dsb.getCommentScore() + "分");
				distance_txt.setText(dsb.getDistance() + "千米");
				storename.setText(dsb.getStoreName());
				// Float.valueOf throws on null, so the rating bar is left unchanged when there is
				// no score.
				if (dsb.getCommentScore() != null) {
					ratingBar.setRating(Float.valueOf(dsb.getCommentScore()));
				}
				if (shoppingCar_count > 0) {
					qipao_txt.setVisibility(View.VISIBLE);
				} else {
					qipao_txt.setVisibility(View.GONE);
				}
				qipao_txt.setText(shoppingCar_count + "");
			}
		}

		// Each popup adapter is created once around its list object, so items added later show
		// once the adapter is notified. Keys "0" to "23" map to category icons; any other key gets
		// no setImageResource call.
		if (menu1_pop.getAdapter() == null) {
			Log.i("AAA", "productaclass=" + productaclass.toString());
			menu1_pop
					.setAdapter(new CommonAdapter<MenuBean>(this, productaclass,
							R.layout.item_popupmenu_layout) {

						@Override
						public void convert(ViewHolder helper, MenuBean item) {
							helper.setText(R.id.support_txt2, item.getText());
							if (item.getKey().equals("0")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.all);
							} else if (item.getKey().equals("01")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.jiatingchangbei);
							} else if (item.getKey().equals("02")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.gaomaokesou);
							} else if (item.getKey().equals("03")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.qingrejiedu);
							} else if (item.getKey().equals("04")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.tuishaozhitong);
							} else if (item.getKey().equals("05")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.xiaohuabuliang);
							} else if (item.getKey().equals("06")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.fuke);
							} else if (item.getKey().equals("07")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.erke);
							} else if (item.getKey().equals("08")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.zibuyangsheng);
							} else if (item.getKey().equals("09")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.nanke);
							} else if (item.getKey().equals("10")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.pifu);
							} else if (item.getKey().equals("11")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.xingfushenghuo);
							} else if (item.getKey().equals("12")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.wuguanyongyao);
							} else if (item.getKey().equals("13")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.baojianshipin);
							} else if (item.getKey().equals("14")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.tangniaobing);
							} else if (item.getKey().equals("15")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.yiliaoqixie);
							} else if (item.getKey().equals("16")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.xinnaoxueguan);
							} else if (item.getKey().equals("17")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.weishengsu);
							} else if (item.getKey().equals("18")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.shimianjianwang);
							} else if (item.getKey().equals("19")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.gandan);
							} else if (item.getKey().equals("20")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.fengshigushang);
							} else if (item.getKey().equals("21")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.jianfei);
							} else if (item.getKey().equals("22")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.xiaoyan);
							} else if (item.getKey().equals("23")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.muying);
							}
						}
					});
			// Limits the category list to half the screen height.
			DisplayUitl.setListViewMaxHeight(menu1_listv, mScreenHeight/2);
		}
		
		if (menu2_pop.getAdapter() == null) {
			menu2_pop
					.setAdapter(new CommonAdapter<MenuBean>(this, sortaList,
							R.layout.item_popupmenu_layout) {

						@Override
						public void convert(ViewHolder helper, MenuBean item) {
							helper.setText(R.id.support_txt2, item.getText());
							if (item.getKey().equals("1")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.zhinengpaixu);
							} else if (item.getKey().equals("2")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.pingfenzuigao);
							} else if (item.getKey().equals("3")) {
								helper.setImageResource(R.id.popupmenu_ima,
										R.drawable.songyaozuikuai);
							}
						}
					});
		}
		if (menu3_pop.getAdapter() == null) {
			menu3_pop.setAdapter(new CommonAdapter<MenuBean>(this, chooseaList,
					R.layout.item_popupmenu_layout) {

				@Override
				public void convert(ViewHolder helper, final MenuBean item) {
					helper.setText(R.id.support_txt2, item.getText());
					// The third popup shows toggles instead of icons; each toggle writes its state
					// back into its MenuBean.
					helper.getView(R.id.popupmenu_ima).setVisibility(View.GONE);
					ToggleButton toggleButton = (ToggleButton) helper
							.getView(R.id.popupmenu_toggleButton);
					toggleButton.setVisibility(View.VISIBLE);
					toggleButton
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									item.setCheck(isChecked);
								}
							});
					// The listener is attached before setChecked, so this call fires it with the
					// item's own value and leaves the item unchanged.
					helper.setChecked(R.id.popupmenu_toggleButton,
							item.isCheck());
				}
			});
		}
		// The banner adapter is attached on the first refresh and only notified afterwards.
		if (advertisement_viewpager.getAdapter() == null) {
			advertisement_viewpager
					.setAdapter(advertisementAdapter = new AdvertisementAdapter());
		} else {
			advertisementAdapter.notifyDataSetChanged();
		}
		if (ns_listview.getAdapter() == null) {
			ns_listview_ada = new CommonAdapter<DrugBean>(this, goodsaList,
					R.layout.drugstore_drugitem) {
				@Override
				public void convert(final ViewHolder helper, final DrugBean item) {
					helper.setText(R.id.ds_ditem_txt1, item.getGoods_name());
					ImageButton imabut = (ImageButton) helper.getView(R.id.ditem_add_but);
					imabut.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Drug type "1" is refused with a toast, and a zero stock value gives
							// an out-of-stock toast; otherwise one unit is requested for this row,
							// with its holder kept for the animation.
							if (item.getDrug_type().equals("1")) {
								showShortToast("本品是处方药，不能加入购物车");
							} else {
								if (item.getStore() != 0) {
									params.clear();
									params.put("storeid", dsb.getId());
									params.put("goodsid", item.getGoodid());
									params.put("amount", "1");
									params.put("token", userBean.getToken());
									intenet3(helper);
								} else {
									showShortToast("库存不足");
								}
							}
						}
					});
					helper.setText(R.id.ds_ditem_txt2, "￥" + item.getPrice());
					helper.setText(R.id.ds_ditem_txt3, item.getStand());
					helper.setText(R.id.ds_ditem_txt4, item.getSellPoint());
					helper.setText(R.id.ds_ditem_txt5,
							item.getManufacturingEnterprise());
					helper.setImageByUrl(R.id.ds_ditem_ima, item.getPicture(),
							R.drawable.defaultp);
				}
			};
			ns_listview.setAdapter(ns_listview_ada);
		} else {
			ns_listview_ada.notifyDataSetChanged();
		}

		// Dots are rebuilt on every refresh and only when there are two or more ads. Each dot's id
		// equals its index, and the last dot gets no right padding.
		advertisement_radiogroup.removeAllViews();
		if (advertisements.size() > 1) {
			for (int i = 0; i < advertisements.size(); i++) {
				RadioButton rb = new RadioButton(this);
				if (i < advertisements.size() - 1) {
					rb.setPadding(0, 0, DisplayUitl.dip2px(this, 5), 0);
				}
				rb.setId(i);
				if (i == 0) {
					rb.setChecked(true);
				}
				rb.setButtonDrawable(R.drawable.viewpage_indexsign_bg);
				advertisement_radiogroup.addView(rb, i);
			}
		}
	}

	public void intenet() {
		// Called before a new list request is queued, including paging requests.
		clearAsyncTask();
		if (dsb.getId() != null) {
			params.put("classifictionid", classifictionid);
			params.put("drugType", drugType);
			params.put("goodskey", goodskey);
			params.put("orderBy", orderBy);
			// The location and city decide which goods and distances the server returns;
			// openCityId is preferred, and without it "cityname,district" is sent.
			params.put("longitude",
					String.valueOf(centreAddress.getLongitude()));
			params.put("latitude", String.valueOf(centreAddress.getLatitude()));
			params.put("storeid", dsb.getId());
			params.put("token", userBean.getToken());
			params.put("pageIndex", String.valueOf(pageindex));
			if (centreAddress.getCityCode() != null) {
				params.put("openCityId", centreAddress.getCityCode());
			} else {
				params.put(
						"cityname",
						String.valueOf(centreAddress.getCityName()) + ","
								+ String.valueOf(centreAddress.getDistrict()));
			}
			// params is copied, so later edits to the shared map, such as an add-to-cart clearing
			// it, do not alter this request. Nothing is sent when the store has no id.
			putAsyncTask(new myAsyncTask(HttpInterface.storeContent,
					new HashMap<String, String>(params), this, "0", true));
		}
	}

	private String sname;

	/**
	 * Unlike intenet, this passes the shared params map itself; the row click has already filled
	 * it with the store, goods, amount and token.
	 */
	public void intenet3(ViewHolder helper) {
		this.helper = helper;
		putAsyncTask(new myAsyncTask(HttpInterface.storeContent1, params, this,
				"1", true));
	}

	private void intenet2(String barCode) {
		// Barcode lookup goes through HttpUtils_2 with this activity as callback, so the reply
		// arrives in onSuccess, not in myAsyncTask.
		HttpParams httpParams=new HttpParams();
		httpParams.put("storeid", storeId);
		httpParams.put("barcode", barCode);
		HttpUtils_2.HttpRequest(kJHttp, "http://203.0.113.10:8080/goods/barcode", httpParams, this, true);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.menu_layout:
			// Opens this store's shopping cart; nothing happens without a store id.
			if (dsb != null && dsb.getId() != null) {
				Intent intent3 = new Intent();
				intent3.setClass(this, ShoppingCar.class);
				intent3.putExtra("drugstoreid", dsb.getId());
				intent3.putExtra("drugstorename", dsb.getStoreName());
				startActivity(intent3);
			}
			break;
		case R.id.nearby_menu1_layout:

			// Scrolls the header up to the strip first so the popup drops from a visible spot.
			ns_listview.setSelectionFromTop(0, -(listhead.getHeight()
					- menu_dlayout.getHeight()));
			menu1_pop.showAsDropDown(menu1_layout, 0, 0);
			break;
		case R.id.nearby_menu2_layout:
			ns_listview.setSelectionFromTop(0, -(listhead.getHeight()
					- menu_dlayout.getHeight()));
			menu2_pop.showAsDropDown(menu1_layout, 0, 0);
			break;
		case R.id.nearby_menu3_layout:

			ns_listview.setSelectionFromTop(0, -(listhead.getHeight()
					- menu_dlayout.getHeight()));
			// Restores toggle states from the current drugType. Example: "1,3" checks the items
			// keyed "1" and "3"; a null or empty value clears all.
			if (drugType == null || drugType.equals("")) {
				for (MenuBean bean : chooseaList) {
					bean.setCheck(false);
				}
			} else {
				for (MenuBean mb : chooseaList) {
					if (drugType.contains(mb.getKey())) {
						mb.setCheck(true);
					} else {
						mb.setCheck(false);
					}
				}
			}
			menu3_pop.getAdapter().notifyDataSetChanged();
			menu3_pop.showAsDropDown(menu1_layout, 0, 0);
			break;
		case R.id.pop_but_layout_cancel:

			// Cancel only clears the toggles; the popup stays open and nothing is requested.
			if (menu3_pop.getAdapter() != null) {
				for (MenuBean bean : chooseaList) {
					bean.setCheck(false);
				}
				menu3_pop.getAdapter().notifyDataSetChanged();
			}
			break;
		case R.id.pop_but_layout_comfirm:
			// Checked keys are joined with trailing commas and the last one is stripped. Example:
			// keys 1 and 3 give "1,3," → "1,3". With none checked the buffer is empty and drugType
			// stays "", so no type filter is applied.
			StringBuffer ab = new StringBuffer();
			for (MenuBean mb : chooseaList) {
				if (mb.isCheck()) {
					ab.append(mb.getKey() + ",");
				}
			}
			drugType = "";
			if (ab.toString().length() > 1) {
				drugType = ab.toString().substring(0, ab.toString().length() - 1);
			}
			menu3_pop.dismiss();
			pageindex = 1;
			goodskey = null;
			isNextPage = false;
			isClear = true;
			loadmore_layout.setVisibility(View.GONE);
			zhiding++;
			intenet();
			break;

		// Request code 1 is matched in onActivityResult to read the scanned code.
		case R.id.address_sys_but:

			Intent intent1 = new Intent();
			intent1.setClass(this, CaptureActivity.class);// 通过这个类打开二维码
			startActivityForResult(intent1, 1);// 跳转到这页去
			break;
		case R.id.store_content_detail_layout:
			Intent intent2 = new Intent(this,StoreSinglepage.class);
			intent2.putExtra("storeId", storeId);
			startActivity(intent2);
			break;
			
		case R.id.store_content_storephoto:

			if (dsb.getBigpictures() != null
					&& !dsb.getBigpictures().equals("")) {
				// The local name is the URL's hashCode plus its extension, under
				// PhotoUtils.HEAD_PATH.
				imapath = new String[1];
				String imageName = String.valueOf(dsb.getBigpictures()
						.hashCode())
						+ dsb.getBigpictures().substring(
								dsb.getBigpictures().lastIndexOf("."));
				imapath[0] = PhotoUtils.HEAD_PATH + imageName;

			}
			if (dsb.getBigpictures() != null
					&& !dsb.getBigpictures().equals("")) {
				urls = new String[1];
				urls[0] = dsb.getBigpictures();
			}
			if (imapath != null) {
				Intent intent = new Intent();
				List<String> urlPhotoPaths = new ArrayList<String>();
				for (int i = 0; i < urls.length; i++) {
					urlPhotoPaths.add(urls[i]);
				}

				intent.putStringArrayListExtra("urlPhotoPaths",
						(ArrayList<String>) urlPhotoPaths);
				intent.setClass(this, ImageBrowserActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.Store_content_zx:
			Intent intent = new Intent(this,StoreSPpharmacistlist.class);
			intent.putExtra("storeId", dsb.getId());
			intent.putExtra("StoreName", dsb.getStoreName());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onShow(PopupWindow pop) {
		// Popups are told apart by identity; the open one gets the blue label and the up arrow.
		if (pop == menu1_pop) {
			menu1_txt.setTextColor(getResources().getColor(
					R.color.textcolor_lan));
			menu1_txt.setCompoundDrawables(null, null, sanjiao_qing_up, null);
		} else if (pop == menu2_pop) {
			menu2_txt.setTextColor(getResources().getColor(
					R.color.textcolor_lan));
			menu2_txt.setCompoundDrawables(null, null, sanjiao_qing_up, null);
		} else if (pop == menu3_pop) {
			menu3_txt.setTextColor(getResources().getColor(
					R.color.textcolor_lan));
			menu3_txt.setCompoundDrawables(null, null, sanjiao_qing_up, null);
		}

	}

	@Override
	public void onDismess(PopupWindow pop) {
		// Restores the gray label and down arrow when the popup closes.
		if (pop == menu1_pop) {
			menu1_txt.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			menu1_txt.setCompoundDrawables(null, null, sanjiao_hui, null);
		} else if (pop == menu2_pop) {
			menu2_txt.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			menu2_txt.setCompoundDrawables(null, null, sanjiao_hui, null);
		} else if (pop == menu3_pop) {
			menu3_txt.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			menu3_txt.setCompoundDrawables(null, null, sanjiao_hui, null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home hides the keyboard before finishing; the cart item does the same as the cart
			// action view's click.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_edit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.store_menu_shoppingcar:
			if (dsb != null && dsb.getId() != null) {
				Intent intent = new Intent();
				intent.setClass(this, ShoppingCar.class);
				intent.putExtra("drugstoreid", dsb.getId());
				intent.putExtra("drugstorename", dsb.getStoreName());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
		return true;
	}

	public boolean isClear = false;

	private void doAnim(Drawable drawable, int[] start_location) {
		// If the overlay is flagged for cleanup, it is emptied before the new image is added.
		if (!isClean) {
			setAnim(drawable, start_location);
		} else {
			try {
				animation_viewGroup.removeAllViews();
				isClean = false;
				setAnim(drawable, start_location);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isClean = true;
			}
		}
	}

	/**
	 * 创建动画层
	 */
	private FrameLayout createAnimLayout() {
		// A transparent, full-window FrameLayout on the decor view lets the image fly over the
		// list and the action bar to the badge.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(this);
		LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将要执行的动画用的控件view添加到动画层
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
		// The location is in window coordinates, applied as margins on a 90 dp square.
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(this, 90),
				dip2px(this, 90));
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setPadding(5, 5, 5, 5);
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Rounds to the nearest pixel. Example: 90 dp at density 2.75 → 247.5 + 0.5 → 248.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void setAnim(Drawable drawable, int[] start_location) {
		// Shrinks from 1.5× to nothing about the point 10 % into the image, while it turns 180°
		// about its centre.
		ScaleAnimation mScaleAnimation = new ScaleAnimation(1.5f, 0.f, 1.5f,
				0.f, Animation.RELATIVE_TO_SELF, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);
		ImageView iview = new ImageView(this);
		iview.setImageDrawable(drawable);
		final View view = addViewToAnimLayout(animation_viewGroup, iview,
				start_location);
		view.setAlpha(0.6f);
		int[] end_location = new int[2];

		qipao_txt.getLocationInWindow(end_location);

		// The translation is the distance from the row image to the badge. Example: start (40,
		// 900) and badge (980, 60) give (940, −840).
		int endX = end_location[0] - start_location[0];
		int endY = end_location[1] - start_location[1];
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, endX,
				0, endY);

		RotateAnimation mRotateAnimation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setDuration(AnimationDuration);

		mTranslateAnimation.setDuration(AnimationDuration);

		// The set shares one interpolator, and fillAfter keeps the final state until the overlay
		// is emptied.
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.setFillAfter(true);
		mAnimationSet.addAnimation(mRotateAnimation);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);

		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				number++;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the last running animation ends, the overlay is emptied through the handler
				// and the badge shows the new cart count.
				number--;
				if (number == 0) {
					isClean = true;
					myHandler.sendEmptyMessage(0);
					if (shoppingCar_count > 0) {
						if (!qipao_txt.isShown()) {
							qipao_txt.setVisibility(View.VISIBLE);
						}
					} else {
						qipao_txt.setVisibility(View.GONE);
					}
					qipao_txt.setText(shoppingCar_count + "");
				}
			}
		});
		view.startAnimation(mAnimationSet);

	}

	@Override
	public void onLowMemory() {
		// Drops any leftover animation views to free memory.
		isClean = true;
		try {
			animation_viewGroup.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isClean = false;
		super.onLowMemory();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.store_content_menu, menu);
		MenuItem menu_shoppingcar = menu.findItem(R.id.store_menu_shoppingcar);
		LinearLayout menu_shoppingcar_layout = (LinearLayout) menu_shoppingcar
				.getActionView();
		menu_shoppingcar_layout.setOnClickListener(this);
		// The badge is only reachable once the action view exists; refreshUi, the animation and
		// the "2" reply all depend on this.
		qipao_txt = (TextView) menu_shoppingcar_layout
				.findViewById(R.id.qipao_txt);
		return true;
	}

	@SuppressLint("NewApi")
	protected void installTop() {
		// Gives menu_layout full-width RelativeLayout params with no start margin.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl.setMarginStart(0);
		menu_layout.setLayoutParams(rl);
	}

	@Override
	protected void onResume() {
		// Runs only after one of the registered broadcasts; it asks for the current cart total
		// with code "2" and clears the flag.
		if (sign1false) {
			params.clear();
			params.put("storeid", dsb.getId());
			params.put("token", userBean.getToken());
			putAsyncTask(new myAsyncTask(HttpInterface.shopcarrefresh, params,
					this, "2", true));
			sign1false = false;
		}

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanner's code arrives in the "result" extra; an empty one shows a toast and sends
		// no lookup.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String barCode = data.getStringExtra("result");
			if(TextUtils.notEmpty(barCode)){
				intenet2(barCode);
			}else{
				showShortToast("扫描失败");
			}
		}
	}

	/**
	 * Only flags a pending badge refresh; the request is made in the next onResume.
	 */
	class myBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			sign1false = true;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private int mHeight;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Records the content area's height for the spacer calculation in the layout listener.
		if (hasFocus) {
			System.out.println("second");
			Rect outRect = new Rect();
			getWindow().findViewById(android.R.id.content)
					.getDrawingRect(outRect);
			mHeight = outRect.height();
		}
	}

	/**
	 * Each page is a plain ImageView built per position; a tap opens the entry's link in
	 * WebViewActivity.
	 */
	private class AdvertisementAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return advertisements.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so identity is the correct match.
			return arg0 == arg1;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imap = new ImageView(StoreContentActivity.this);
			imap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String url = advertisements.get(position).getValue();
					if (url != null) {
						if (advertisements.size() > 0) {
							Intent intent = new Intent();
							intent.putExtra("path", url);
							intent.setClass(
									StoreContentActivity.this,
									WebViewActivity.class);
							startActivity(intent);
						}
					}
				}
			});
			LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUitl.dip2px(
							StoreContentActivity.this, 90));
			imap.setScaleType(ImageView.ScaleType.FIT_XY);
			imap.setLayoutParams(lp);
			// A missing or empty picture address shows the default image.
			String photourl = advertisements.get(position).getName();
			if (photourl != null && !photourl.equals("")) {
				PhotoUtils.displayImage(StoreContentActivity.this, photourl,
						imap, R.drawable.defaultp);
			} else {
				imap.setImageResource(R.drawable.defaultp);
			}
			// This overload sets width and height, and −1 means MATCH_PARENT for both, so these
			// params replace the ones set above.
			container.addView(imap, -1, -1);
			return imap;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Request codes: "0" is the list, "1" is add-to-cart and "2" is the cart total. Every call
	 * here passes isGet true, so the request goes through sendget.
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {

		String path;
		Map<String, String> params;
		String data;
		BaseActivity context;
		String requestCode;
		boolean isGet;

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
			// Paging clears sign1True before its request, so page loads show no dialog.
			if (sign1True) {
				showLoadingDialog();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			if (isGet) {
				try {
					data = HttpUtils_2.sendget(path, params);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				data = HttpUtils_2.post(path, params);
			}
			// Success means only that some body came back; server errors are judged later from
			// HttpResponseBean.
			return data != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			if (result) {
				// Badge refresh: a total below 1 hides the badge.
				if (requestCode.equals("2")) {
					try {
						HttpResponseBean hrb = HttpResponseBean
								.jsonResolve(new JSONObject(data));
						if (hrb.isSuccess()) {
							JSONObject objjj = new JSONObject(hrb.getObj());
							int num = objjj.getInt("totalCount");
							if (num < 1) {
								qipao_txt.setVisibility(View.GONE);
							} else {
								qipao_txt.setText(num + "");
								qipao_txt.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (requestCode.equals("1")) {
						try {
							HttpResponseBean hrb = HttpResponseBean
									.jsonResolve(new JSONObject(data));
							// A failed or empty add-to-cart reply shows the server message and
							// returns early.
							if (!hrb.isSuccess() || hrb.getObj().equals("")) {
								showShortToast(hrb.getMessage());
								return;
							}
							JSONObject obj = new JSONObject(hrb
									.getObj());
							shoppingCar_count = obj.getJSONObject("shopcartotalAmount").getLong("totalCount");

							dsb.setShopcartotalAmount(shoppingCar_count + "");
							sname = obj.getJSONObject("shopcartotalAmount").getString("storeName");
							// The start point is the tapped row's image in window coordinates,
							// taken from the holder saved by intenet3.
							int[] start_location = new int[2];
							helper.getView(R.id.ds_ditem_ima)
									.getLocationInWindow(start_location);
							// 获得ImageView中Image
							Drawable drawable = ((ImageView) helper
									.getView(R.id.ds_ditem_ima))
									.getDrawable();
							doAnim(drawable, start_location);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissLoadingDialog();
					} 
					// Every code except "2" reaches this block, including an add-to-cart reply
					// that got past the early return.
					listhead.setVisibility(View.VISIBLE);
					ns_listview.setVisibility(View.VISIBLE);
					menu_layout.setVisibility(View.VISIBLE);
					cutLayout(1);
					try {
						HttpResponseBean hrb = HttpResponseBean
								.jsonResolve(new JSONObject(data));
						if (hrb.isSuccess() && hrb.getObj() != null
								&& !hrb.getObj().equals("")) {
							JSONObject obj = new JSONObject(hrb.getObj());
							// A bean without a store name is replaced by the store data in this
							// reply.
							if(dsb.getStoreName()==null){
								JSONObject storeMap = obj.getJSONObject("storeMap");
								dsb = DrugStoreBean.jsonResolve(storeMap);
							}
							shoppingCar_count = obj.getJSONObject("shopcartotalAmount").getInt("totalCount");
							dsb.setShopcartotalAmount(shoppingCar_count + "");
							// Drives both the footer and the next-page trigger in the scroll
							// listener.
							isNextPage = obj.getBoolean("nextPage");
							List<DrugBean> jgoodsaList = DrugBean
									.jsonResolve(obj.getJSONArray("goodslist"));
							if (!jgoodsaList.isEmpty()) {
								// A new query replaces the list, and sign2false makes the layout
								// listener reposition it; an empty page keeps the current rows and
								// shows a toast.
								if (isClear) {
									isClear = false;
									sign2false=true;
									goodsaList.clear();
								}
								goodsaList.addAll(jgoodsaList);
							} else {
								showShortToast("暂无相关商品");
							}
							// The menu and banner sources are read only while their lists are
							// empty, so later pages do not duplicate them.
							if (chooseaList.isEmpty()) {
								JSONArray chooseList = obj.getJSONArray("chooseList");
								for (int i = 0; i < chooseList.length(); i++) {
									JSONObject advertisementOb = chooseList
											.getJSONObject(i);
									chooseaList.add(new MenuBean(advertisementOb.getString("value"), advertisementOb.getString("label"),null, 0, false,null));
								}
							}
							if (productaclass.isEmpty()) {
								JSONArray productclass = obj.getJSONArray("productclass");
								for (int i = 0; i < productclass.length(); i++) {
									JSONObject productclassob = productclass
											.getJSONObject(i);
									productaclass
											.add(new MenuBean(
													productclassob
															.getString("classifictionCode"),
													productclassob
															.getString("classificationName"),
													productclassob
															.getString("classifictionid"),
													0, false, null));
								}
							}
							if (sortaList.isEmpty()) {
								JSONArray sortList = obj.getJSONArray("sortList");
								for (int i = 0; i < sortList.length(); i++) {
									JSONObject advertisementOb = sortList
											.getJSONObject(i);
									sortaList.add(new MenuBean(advertisementOb.getString("value"), advertisementOb.getString("label"),null, 0, false,null));
								}
							}
							if (advertisements.isEmpty()) {
								JSONArray adsMap = obj
										.getJSONArray("adsMap");
								for (int i = 0; i < adsMap.length(); i++) {
									JSONObject advertisementOb = adsMap
											.getJSONObject(i);
									advertisements
											.add(new BasicNameValuePair(
													advertisementOb
															.getString("pic"),
													advertisementOb
															.getString("url")));
								}
							}
							refreshUi();
						} else {
							// A server failure hides the content and switches to the error state
							// with the reload label.
							showShortToast(hrb.getMessage());
							listhead.setVisibility(View.GONE);
							main_layout.setVisibility(View.GONE);
							menu_layout.setVisibility(View.GONE);
							ns_listview.setVisibility(View.GONE);
							vice_ima_ima = 0;
							vice_txt_txt = "暂无数据";
							vice_but_txt = "重新加载";
							cutLayout(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				// No body came back: the error state shows the no-network image and the reload
				// label.
				context.showShortToast("请检查网络");
				listhead.setVisibility(View.GONE);
				main_layout.setVisibility(View.GONE);
				menu_layout.setVisibility(View.GONE);
				ns_listview.setVisibility(View.GONE);
				vice_ima_ima = R.drawable.no_network;
				vice_but_txt = "重新加载";
				cutLayout(2);
			}
			// Re-enables paging and the loading dialog for the next request.
			sign1True = true;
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
		// 解析数据
		try {
			JSONObject json = new JSONObject(t);
			// A goods id of "0", or a missing one, is reported as not found; any other id opens
			// DrugDetail with only store and goods ids set.
			if (!json.isNull("success")&&json.getBoolean("success")) {
				JSONObject obj=json.getJSONObject("obj");
				if(!obj.isNull("goodsid")&&TextUtils.notEmpty(obj.getString("goodsid"))){
					String goodsid=obj.getString("goodsid");
					if(!goodsid.equals("0")){
						Intent intent = new Intent();
						DrugBean db = new DrugBean();
						db.setStoreId(storeId);
						db.setGoodid(goodsid);
						intent.putExtra("drug", db);
						intent.setClass(context, DrugDetail.class);
						startActivity(intent);
					}else{
						Toast.makeText(context, "没有查询到此商品", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "没有查询到此商品", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A failed lookup shows the server message only when one is present.
				if (!json.isNull("message")) {
					Toast.makeText(context, json.getString("message"),
							Toast.LENGTH_SHORT).show();
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * No message is shown here when the barcode request fails.
	 */
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
	}
}
