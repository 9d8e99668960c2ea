/*
 * Shows one store's page: it reads the store id from the incoming DrugStoreBean extra, asks for
 * the store details and one page of goods, and fills the header, welfare badges, first
 * evaluations, cart bar and goods list from the answers. Every response comes back through
 * onSuccess, which picks a branch by comparing the request url. The three tabs set drugType to "",
 * "2" or "4" and restart paging at page 1, while onScrollBotton appends later pages of the same
 * tab. The upper information block is covered by the draggable ChouTi panel, whose height the
 * global-layout listener, the finger-up callback and the ValueAnimator change between a shortened
 * and a full size. State shared across callbacks includes storeid, storename, drugstore, cardid,
 * idd, isClear and goodsList.
 */
package com.brivalio.brivalio2c.activity;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.BinderVip;
import com.brivalio.brivalio2c.activity.MemberDetail;
import com.brivalio.brivalio2c.activity.StoreComment;
import com.brivalio.brivalio2c.activity.ToReceiveVip;
import com.brivalio.brivalio2c.activity.VipDetail;
import com.brivalio.brivalio2c.baidumap.ShowBaiDuMap;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.DrugBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.Evaluation;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.Welfare;
import com.brivalio.brivalio2c.interf.PopupWindowShowListen;
import com.brivalio.brivalio2c.myview.ChouTi;
import com.brivalio.brivalio2c.myview.MyScrollView;
import com.brivalio.brivalio2c.myview.RoundImageView;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.ShareTo;
import com.brivalio.brivalio2c.util.TextUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.widget.LoadMoreListview;
import org.kymjs.kjframe.widget.LoadMoreListview.OnScrollPositionListener;

/**
 * 功能：分店铺列表点击后的界面
 */
public class StoreSingePageActivity extends LXActivity implements ImageLoadingListener, OnClickListener, PopupWindowShowListen, OnScrollPositionListener {
	@BindView(id = R.id.headPic)
	RoundImageView headPic;
    @BindView(id = R.id.shoppingcar_discount)
	TextView discount;// 购物车
	/**
	 * Found inside the search layout in initWidget and shown there. A tap starts CaptureActivity
	 * with request code 1, and onActivityResult looks the scanned bar code up in this store.
	 */
	private ImageButton sys_but;

	/** 移动 **/
	@BindView(id = R.id.moveRL)
	ChouTi moveRL;
	@BindView(id = R.id.store_top_information)
	LinearLayout top_info;
	/** 滚动帮助类 **/
	@BindView(id = R.id.myScrollView)
	MyScrollView myScrollView;

	private View search_layout;
	private EditText search_edit;// 搜索
	private Button search_but;
	private ImageButton searchclear_but;

	private MenuItem fanhui;

	/** 简介 **/
    @BindView(id = R.id.store_abstract)
	TextView store_abstract;
    @BindView(id = R.id.address_txt)
	TextView address_txt;// 地址
    @BindView(id = R.id.businesshours_txt)
	TextView businesshours_txt;// 营业时间
    @BindView(id = R.id.delivery_txt)
	TextView delivery_txt;
    @BindView(id = R.id.ratingBar)
	RatingBar ratingBar;// 评分
    @BindView(id = R.id.distribution_time)
	TextView distribution_time;// 配送时间
    @BindView(id = R.id.distribution_money)
	TextView distribution_money;// 配送费
	/***************联系方式**************/
	@BindView(click = true, id = R.id.phone_txt) TextView phone_txt;//手机号
	@BindView(click = true, id = R.id.phone_but) TextView phone_but;//按钮
	/***************地址按钮**************/
	@BindView(click = true, id = R.id.address_but) TextView address_but;
	/****************手机号***************/
	private String phoneNum;
    @BindView(id = R.id.type_text)
	TextView typetext;

    @BindView(id = R.id.evluate_number)
	TextView evluate_number;// 全部评价
	/**
	 * Parsed from the store response and stay 0.0 until a parse succeeds. The address tap passes
	 * them to the map page.
	 */
	private double longitude, latitude;// 经度纬度
	/**
	 * Null until the first successful store response. The collect and address taps do nothing
	 * while it is null. Its collect flag decides whether the next collect tap sends cancel or add.
	 */
	private DrugStoreBean drugstore;
	/**
	 * Runs from 0 to 1 in 200 ms. Each frame lengthens moveRL by that fraction of top_info's
	 * height (see initAnimition).
	 */
	private ValueAnimator animation;// 动画
	/**
	 * storeid comes from the intent and storename from the store response. Before that response
	 * storename is null, so the cart intent would carry a null name.
	 */
	private String storeid, storename;// 店铺id
	@BindView(id = R.id.nearby_listview)
	LoadMoreListview ns_listview;
	@BindView(id = R.id.type_listview)
    LoadMoreListview type_listview;
	/**
	 * Set true before the first page of a tab is asked for. The next goods response empties
	 * goodsList once and resets the flag, so later pages append instead of replacing.
	 */
	public boolean isClear = false;// 是否清空
	/** 分享图片 **/
	private String urll;
	private boolean hasCollect;
    @BindView(id = R.id.shoppingcar_yes)
	RelativeLayout shoppingcar_yes;// 有购物车
    @BindView(id = R.id.nowork)
	RelativeLayout store_nowork;// 未营业
    @BindView(id = R.id.shoppingcar)
	RelativeLayout store_yeswork;// 营业中
    @BindView(id = R.id.shoppingcar_no)
	RelativeLayout shoppingcar_no;// 没购物车
    @BindView(id = R.id.shoppingcar_gotobuy)
	Button gotobuy;// 去结算
    @BindView(id = R.id.shoppingcar_money)
	TextView money;// 购物车
    @BindView(id = R.id.shoppingcar_total)
	TextView total;// 购物车
    @BindView(id = R.id.allgoods_txt)
    TextView allgoods_txt;
    @BindView(id = R.id.drugdetail_shoppingcarcount_txt)
	TextView qipao_shoppingcar;// 气泡
	/** 商品列表是否在加载 */
    @BindView(id = R.id.goodslistisloading)
	TextView goodslistisloading;
	/**
	 * Holds the card id from the latest store response, or null when that response has no usable
	 * card. It picks the vip button text and is sent to VipDetail.
	 */
	private String cardid;
	@BindView(id = R.id.vip)
	TextView vip;
	/**
	 * The store response's "id". It is sent as "getStore" by the vip button, which ignores taps
	 * while it is null.
	 */
	private String idd;
	private String pharid;
	@BindView(id = R.id.shopping_again)
	// 继续购物按钮
    Button shopping_again;
	@BindView(id = R.id.rb1)
    RadioButton rb1;
	@BindView(id = R.id.rb2)
    RadioButton rb2;
	@BindView(id = R.id.rb3)
    RadioButton rb3;
	@BindView(id = R.id.rb1_line)
    View line1;
	@BindView(id = R.id.rb2_line)
    View line2;
	@BindView(id = R.id.rb3_line)
    View line3;
	@BindView(id = R.id.rg)
	// 点击不同的RadiaButton不同在滚动条中展示
    RadioGroup rg;
	private String goodskey;
	private String drugType;// 商品类型
	/***********收藏***********/
	@BindView(click = true, id = R.id.shoucangButton)
	RelativeLayout shoucangButton;
	@BindView(id=R.id.shoucang_image)
	ImageView shoucang_image;
	@BindView(id=R.id.shoucang_txt)
	TextView shoucang_txt;
	/*********添加会员卡*********/
	@BindView(click = true, id=R.id.vipButton)
	RelativeLayout vipButton;
	/**********进入店铺评价*********/
	@BindView(click = true, id=R.id.store_evluate)
	RelativeLayout store_evluate;
	@BindView(id=R.id.welfare_listview)
	LinearLayout lv_welfare;
	@BindView(id=R.id.evaluate_listview)
	LinearLayout lv_evaluation;
	/**
	 * Filled by the store response and turned into views by refreshInfo. Both lists are cleared on
	 * each load, so a reload replaces the old entries.
	 */
	private List<Welfare>wel=new ArrayList<Welfare>();
	private List<Evaluation>eva=new ArrayList<Evaluation>();
	/** The goods of the current tab. */
	private List<DrugBean> goodsList = new ArrayList<DrugBean>();
	/**
	 * Created on the first showGoods call over goodsList. goodsList is only ever cleared and
	 * appended, never reassigned, so a later notifyDataSetChanged is enough for the adapter to see
	 * the new rows.
	 */
	private CommonAdapter<DrugBean> goodsAdapter;
	@BindView(id=R.id.drugdetail_shoppingcar_txt)
	RelativeLayout shoppingcar_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressLint("NewApi")
	public void setRootView() {
		// The translucent status and navigation flags are only set from KitKat on.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_store_singe_page);
		// The animator is built before any touch or layout callback can call animation.start or
		// animation.isRunning.
		initAnimition();
		// Callers hand over a DrugStoreBean that carries the store id.
		DrugStoreBean dsb = (DrugStoreBean) getIntent().getSerializableExtra("DrugStoreBean");
		storeid = dsb != null ? dsb.getId() : null;//店铺id
		// The title shows the store id until the store response replaces it with the store name.
		setActionTitleBG(storeid, "#FFFFFF");//设置actionbar
		// With no store id, none of the store, goods or collect requests could name a store, so
		// the page closes at once.
		if (!TextUtils.notEmpty(storeid)) {
			finish();// finish防止出错
		} else {
			// Up to Jelly Bean MR2 the back icon is shown as the action bar logo with home-as-up
			// turned off. Later versions set it as the home-as-up indicator.
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR2){
				actionBar.setLogo(R.drawable.mendian_fanhui);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(false);
			}else{
				actionBar.setHomeAsUpIndicator(R.drawable.mendian_fanhui);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share, menu);
		menu.findItem(R.id.store_share).setIcon(R.drawable.mendian_fenxiang);
		// The share icon is swapped for the store page's own drawable.
		fanhui = menu.findItem(R.id.home);
		return true;
	}

	// 给菜单选项绑定监听
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The home item closes the page. The share item loads the share picture at urll as a
		// 100×100 bitmap with this activity as listener, and the share is posted from
		// onLoadingComplete.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.store_share:
			PhotoUtils.getBitmapByUrl(context, urll, this, 100, 100);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void initWidget() {
		super.initWidget();

		/**
		 * 搜索框
		 */
		search_layout = findViewById(R.id.Select_location_searchview_layout);
		// The common search layout is reused here. Its search and clear buttons are hidden and
		// only the scan button is shown, with the hint set to search this store's goods.
		search_edit = (EditText) search_layout.findViewById(R.id.address_search_edit);
		search_edit.setHint("搜索本店商品");
		search_but = (Button) search_layout.findViewById(R.id.address_search_but);
		search_but.setVisibility(View.GONE);
		searchclear_but = (ImageButton) search_layout.findViewById(R.id.address_searchclear_but);
		searchclear_but.setVisibility(View.GONE);
		sys_but = (ImageButton) search_layout.findViewById(R.id.address_sys_but);
		sys_but.setVisibility(View.VISIBLE);
	}


	@Override
	public void initEvent() {
		super.initEvent();
		// The cart bubble and the checkout button open the same cart page through onClick.
		gotobuy.setOnClickListener(this);// 去结算
		shoppingcar_show.setOnClickListener(this);
		sys_but.setOnClickListener(this);
		ns_listview.setOnScrollPositionListener(this);// 下拉事件
		type_listview.setOnScrollPositionListener(this);// 下拉事件
		moveRL.setmChoutiListener(new ChouTi.ChoutiListener() {// 手势拖动view
					// 手指离开屏幕
					@Override
					public void onFingerUp(int y) {
						// Releasing the finger below top_info while the panel's top sits level
						// with top_info shortens the panel by top_info's height. Example: a 1200
						// px panel with a 300 px top_info becomes 900 px.
						if (moveRL.getTop() == top_info.getTop() && y > top_info.getHeight()) {
							LayoutParams lp = moveRL.getLayoutParams();
							lp.height = moveRL.getHeight() - top_info.getHeight();
							moveRL.setLayoutParams(lp);
						}
					}

					// 当状态改变的时候通知activity修改显示的界面
					@Override
					public void isShowing(boolean isshowing) {
						// The keep-shopping button is shown only while the panel is not open, and
						// tapping it opens the panel.
						if (isshowing) {
							shopping_again.setVisibility(View.GONE);
						} else {
							shopping_again.setVisibility(View.VISIBLE);
						}
					}
				});

		// 首次布局完成后缩减可拖动区域的高度
		moveRL.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					// One-shot flag. Global layout fires again after every layout pass, including
					// the one that the height change itself triggers. Without the flag each pass
					// would shorten the panel once more (1200 → 900 → 600 with a 300 px top_info).
					boolean s = true;

					@Override
					public void onGlobalLayout() {
						if (s&& moveRL.getTop() == top_info.getTop()) {
							LayoutParams lp = moveRL.getLayoutParams();
							lp.height = moveRL.getHeight() - top_info.getHeight();
							moveRL.setLayoutParams(lp);
							s = false;
						}
					}
				});
		shopping_again.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						moveRL.open();
					}
				});
		// Decides per move whether the drag goes to the panel or to the goods list. startY is
		// updated on every move, so the direction compares consecutive events and not the press
		// position.
		ns_listview.setOnTouchListener(new View.OnTouchListener() {
					private boolean isanimation = false;
					private float startY;

					@SuppressLint("NewApi")
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						switch (arg1.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startY = arg1.getY();
							isanimation = false;
							break;
						case MotionEvent.ACTION_MOVE:
							if (isanimation) {
								return true;
							}
							// A downward drag while the list shows its first row and no animation
							// runs lets moveRL intercept the events, so the finger pulls the panel
							// instead of scrolling the list.
							if (!animation.isRunning() && ns_listview.ismFirstItemVisible()
									&& arg1.getY() > startY) {
								moveRL.setIntercept(true);// 拦截listView事件
							} else {
								if (animation.isRunning()) {
									return true;// 处理当listview自动滚动此时拦截listview事件
								}
								// Once the panel has moved away from top_info's top, the animation
								// lengthens it. isanimation then makes this listener consume the
								// rest of the gesture.
								if (moveRL.getTop() != top_info.getTop()&& !animation.isRunning()) {
									animation.start();
									moveRL.setIntercept(false);
									isanimation = true;// 防止用户一直滑动listview，不弹回的问题
								} else if (!animation.isRunning()) {
									moveRL.setIntercept(false);// 不拦截listView的事件
								} else {
									moveRL.setIntercept(false);// 不拦截listView的事件
								}
							}
							startY = arg1.getY();
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							// If an animation started in this gesture, the lift or cancel is
							// consumed too, so the list gets no click or fling from it.
							if (isanimation) {
								return true;
							}
							break;
						}
						return false;
					}
				});
		/***滚动条中RadioButton的切换***/
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					// Each tab cancels the pending goods requests before reloading. A late
					// response from the previous tab therefore cannot arrive after the new one.
					kJHttp.cancel(HttpInterface.storeContent);
					goodslistisloading.setVisibility(View.VISIBLE);
					ns_listview.setVisibility(View.GONE);
					drugType = "";
					rb1.setTextColor(Color.parseColor("#17c5b3"));
					rb2.setTextColor(Color.BLACK);
					rb3.setTextColor(Color.BLACK);
					line1.setBackgroundColor(Color.parseColor("#17c5b3"));
					line2.setBackgroundColor(Color.WHITE);
					line3.setBackgroundColor(Color.WHITE);
					pageindex=1;
					goodskey = null;
					isNextPage = false;
					isClear = true;
					goods();
					ns_listview.setSelection(0);
					break;
				case R.id.rb2:
					kJHttp.cancel(HttpInterface.storeContent);
					goodslistisloading.setVisibility(View.VISIBLE);
					ns_listview.setVisibility(View.GONE);
					drugType = "2";
					rb2.setTextColor(Color.parseColor("#17c5b3"));
					rb1.setTextColor(Color.BLACK);
					rb3.setTextColor(Color.BLACK);
					line2.setBackgroundColor(Color.parseColor("#17c5b3"));
					line1.setBackgroundColor(Color.WHITE);
					line3.setBackgroundColor(Color.WHITE);
					pageindex=1;
					goodskey = null;
					isNextPage = false;
					isClear = true;
					goods();
					ns_listview.setSelection(0);
					break;
				case R.id.rb3:
					kJHttp.cancel(HttpInterface.storeContent);
					goodslistisloading.setVisibility(View.VISIBLE);
					ns_listview.setVisibility(View.GONE);
					drugType = "4";
					rb3.setTextColor(Color.parseColor("#17c5b3"));
					rb2.setTextColor(Color.BLACK);
					rb1.setTextColor(Color.BLACK);
					line3.setBackgroundColor(Color.parseColor("#17c5b3"));
					line2.setBackgroundColor(Color.WHITE);
					line1.setBackgroundColor(Color.WHITE);
					pageindex=1;
					goodskey = null;
					isNextPage = false;
					isClear = true;
					goods();
					ns_listview.setSelection(0);
					break;
				}
			}
		});
	}
	@Override
	public void initData() {
		super.initData();
		// The tab listener is attached later, in initEvent, so checking rb1 here only marks the
		// first tab; its goods (all types) are asked for directly, with the store's page.
		rb1.setChecked(true);
		// The highlight colour is set by hand because no tab listener is attached at this point to
		// do it.
		rb1.setTextColor(Color.parseColor("#17c5b3"));
		drugType = "";
		isClear = true;
		// Both requests are sent one after the other. Their answers arrive separately in
		// onSuccess, in whatever order the network returns them.
		intenet();
		goods();
	}
	// 获取网络
	private void intenet() {
		HttpParams httpParams=new HttpParams();
		httpParams.put("storeid",storeid);
		httpParams.put("token", userBean.getToken());
		httpParams.put("longitude", centreAddress.getLongitude()+"");
		httpParams.put("latitude",centreAddress.getLatitude()+"");
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.storesinglepage,httpParams, this, true);
	}
	/** One page of the store's goods of the current tab's type. */
	private void goods() {
		HttpParams httpParams = new HttpParams();
		httpParams.put("storeid", storeid);
		httpParams.put("drugType", drugType);
		httpParams.put("pageIndex", pageindex);
		httpParams.put("token", userBean.getToken());
		httpParams.put("longitude", centreAddress.getLongitude() + "");
		httpParams.put("latitude", centreAddress.getLatitude() + "");
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.storeContent, httpParams, this, false);
	}

/***事件**/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 进入店铺评价列表页面
		case R.id.store_evluate:
			if(storeid!=null){
				Intent intent1 = new Intent();
				intent1.putExtra("storeid", storeid);
				intent1.setClass(this, StoreComment.class);
				startActivity(intent1);
			}
			break;
		// 添加会员卡
		case R.id.vipButton:
			//判断当前是否有会员卡
			String path=HttpInterface.path+"vipcard/create_relation";
			// idd comes from the store page response. Before that response it is null, and the
			// tap is ignored.
			if(idd==null){
				break;
			}
			String id=idd+"";
			HttpParams httpParams=new HttpParams();
			httpParams.put("token", userBean.getToken());
			httpParams.put("getStore", id);
			HttpUtils_2.HttpRequest(kJHttp, path, httpParams, this, false);
			break;
		//收藏
		case R.id.shoucangButton:
			// Taps are ignored until the store response has set drugstore. After each successful
			// add or cancel the flag on drugstore is updated, so repeated taps alternate between
			// the two requests.
			if(drugstore!=null){
				if (drugstore.isHasCollect()) {// 如果是已经收藏
					path = HttpInterface.path + "collect/cancel";
					HttpParams prarm = new HttpParams();
					// 请求参数
					prarm.put("storeid", storeid + "");
					prarm.put("token", userBean.getToken());
					HttpUtils_2.HttpRequest(kJHttp, path, prarm, this, true);
				} else {// 如果是未收藏，点击进行收藏
					path = HttpInterface.path + "collect/add";
					HttpParams prarm1 = new HttpParams();
					// 请求参数
					prarm1.put("storeid", storeid + "");
					prarm1.put("token", userBean.getToken());
					HttpUtils_2.HttpRequest(kJHttp, path, prarm1, this, true);
				}
			}
			break;
		// 点击地址定位到该地址在地图展示的位置
		case R.id.address_but:
			//先判断获取的地址是否为空
			DrugStoreBean drugStoreBean=new DrugStoreBean();
			drugStoreBean.setAddress(address_txt.getText().toString());
			drugStoreBean.setLongitude(longitude);
			drugStoreBean.setLatitude(latitude);
			if(drugstore!=null&&TextUtils.notEmpty(drugStoreBean.getAddress())){
				Intent inte = new Intent(StoreSingePageActivity.this, ShowBaiDuMap.class);
				//设置value
				CentreAddress ab=new CentreAddress();
				ab.setAddress(drugStoreBean.getAddress());
				ab.setLatitude(drugStoreBean.getLatitude());
				ab.setLongitude(drugStoreBean.getLongitude());
				inte.putExtra("isLocation", true);
				inte.putExtra("AddressBase", ab);
				startActivity(inte);
			}
			break;
		//跳转到拨打电话的界面并携带手机号
		case R.id.phone_but:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Intent intent1=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
			break;
		// 购物车、去结算: the store's cart
		case R.id.drugdetail_shoppingcar_txt:
		case R.id.shoppingcar_gotobuy:
			Intent car = new Intent(this, ShoppingCar.class);
			car.putExtra("drugstoreid", storeid);
			car.putExtra("drugstorename", storename);
			startActivity(car);
			break;
		// 扫一扫: the scanned bar code is looked up in this store
		case R.id.address_sys_but:
			startActivityForResult(new Intent(this, CaptureActivity.class), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the scan started with request code 1 and a RESULT_OK result is handled. The code in
		// the "result" extra is looked up in this store, and an empty code gives a scan-failed
		// toast.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String barCode = data.getStringExtra("result");
			if (TextUtils.notEmpty(barCode)) {
				HttpParams httpParams = new HttpParams();
				httpParams.put("storeid", storeid);
				httpParams.put("barcode", barCode);
				HttpUtils_2.HttpRequest(kJHttp, HttpInterface.SearchCode, httpParams, this, true);
			} else {
				showShortToast("扫描失败");
			}
		}
	}

	/** Back from the cart or a goods page: the store's answer brings the cart count again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		intenet();
	}

	/**
	 * mheight is read once, at the first frame ever, and the listener keeps it for later runs.
	 * Each frame sets the height to mheight plus fraction times top_info's height. Example:
	 * mheight 900 and top_info 300 give 1050 at fraction 0.5 and 1200 at the end.
	 */
	public void initAnimition() {
		animation = ValueAnimator.ofFloat(0, 1);
		animation.setDuration(200);
		animation.addUpdateListener(new AnimatorUpdateListener() {
			int mheight = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int y = top_info.getHeight();
				if (mheight == 0) {
					mheight = moveRL.getHeight();
				}
				int mh = mheight + (int) (y * animation.getAnimatedFraction());
				setHeight(mh);
			}
		});
	}

	/**
	 * Writes the height straight into moveRL's layout params and sets them again so a new layout
	 * pass picks up the change.
	 */
	public void setHeight(int m) {
		LayoutParams lp = moveRL.getLayoutParams();
		lp.height = m;
		moveRL.setLayoutParams(lp);
	}

	// 分享的图片加载
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	// 分享的图片加载失败
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}
	// 分享的图片加载成功
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		//获取用户id
		String userid=userBean.getId();
		// The share text carries the store name, and the link carries the store id, the user's id
		// and the store's mercode from drugstore, together with the loaded picture.
		new ShareTo(this,"“"+storename+"”搬上药店加啦！足不出户就可以快速买药啦！赶紧来试试吧！-药店加","http://share.example/wx/wstore/home?storeid="+storeid+"&shareuserid="+userid+"&mercode="+drugstore.getMercode(),loadedImage).postShare();
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	@Override
	public void onSuccess(String url,String t) {
		super.onSuccess(url, t);
		// The base handler runs first. Token-pass answers are recognised and then left alone here.
		if(url.equals(HttpInterface.TOKENPASS)){
		}else if (url.equals(HttpInterface.storesinglepage)) {
			try {
				HttpResponseBean hrb=HttpResponseBean.jsonResolve(new JSONObject(t));
				if(hrb.isSuccess()){
					drugstore = new DrugStoreBean();
					// drugstore is replaced with the bean parsed from the response's obj. The same
					// obj is parsed again below to read the remaining keys one by one.
					drugstore = DrugStoreBean.jsonResolve(new JSONObject(hrb.getObj()));
					JSONObject obj=new JSONObject(hrb.getObj());
					// getJSONArray and getString throw JSONException when a key is missing. The
					// catch then ends the branch, and any UI set after that point keeps its
					// earlier values.
					JSONArray welfare=obj.getJSONArray("supports");//福利
					JSONArray evaluationList=obj.getJSONArray("evaluationList");//评价列表
					// A missing, "0" or empty cardId counts as no card. cardid is reset on each
					// load, so a later response without a card clears an earlier one.
					cardid=null;
					if(!obj.isNull("cardId")){
						String cardId=obj.getString("cardId");
						if(!cardId.equals("0")&&!cardId.equals("")){
							cardid=cardId;
						}
					}
					//id：领取会员卡时需要
					idd=obj.getString("id");
					urll=obj.getString("bigpictures");//分享图片
					//获取手机号
					phoneNum=obj.getString("phone");
					phone_txt.setText(phoneNum);
					//设置名称
					storename=obj.getString("storeName");
					setActionTitleBG(storename, "#FFFFFF");
					//评分
					ratingBar.setRating((float)obj.getDouble("commentScore"));
					//配送费
					distribution_money.setText("配送费 ￥"+obj.getString("freightFee")+"元("+obj.getString("freightStr")+")");
					//营业时间
					businesshours_txt.setText("营业时间:"+obj.getString("businessHours"));
					//地址
					address_txt.setText(obj.getString("address"));
					//经纬度
					try{
						// The two numbers are parsed one after the other. If the latitude fails
						// after the longitude succeeded, the new longitude stays paired with the
						// old latitude.
						longitude=Double.parseDouble(obj.getString("longitude"));
						latitude=Double.parseDouble(obj.getString("latitude"));
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
					//收藏
					hasCollect=obj.getBoolean("hasCollect");
					// Copying the flag into drugstore is what lets the collect tap choose between
					// cancel and add.
					drugstore.setHasCollect(hasCollect);
					if (hasCollect) {
						shoucang_image.setImageResource(R.drawable.mendian_yiguanzhu);
						shoucang_txt.setText("已收藏");
					} else {// 没有收藏
						shoucang_image.setImageResource(R.drawable.mendian_shoucang);
						shoucang_txt.setText("收藏门店");
					}
					//简介
					if(!""	.equals(obj.getString("introduce"))&&obj.getString("introduce")!=null){
						store_abstract.setText(obj.getString("introduce"));
					}else{
						store_abstract.setText("  "+"暂无简介");
					}
					// The button text follows cardid from this load.
					if (cardid != null) {
						vip.setText("查看会员卡");
					} else {
						vip.setText("领取会员卡");
					}
					//全部评价
					evluate_number.setText("全部评价("+obj.getString("commentNumber")+")");
					wel.clear();
					eva.clear();
					for(int i=0;i<welfare.length();i++){
						Welfare w=new Welfare();
						JSONObject wjson=welfare.getJSONObject(i);
						w.setBackgroundColor(wjson.getString("backgroundColor"));
						w.setDisplayName(wjson.getString("displayName"));
						w.setAbbreviation(wjson.getString("abbreviation"));
						wel.add(w);
					}
					//获取界面的前两条评价
					for(int i=0;i<evaluationList.length();i++){
						// Only indices 0 and 1 are kept. Example: five evaluations give two
						// entries, and one evaluation gives one.
						if(i<=1){
							Evaluation e=new Evaluation();
							JSONObject ejson=evaluationList.getJSONObject(i);
							e.setStore_evaluation(ejson.getDouble("store_evaluation"));
							e.setServiceContent(ejson.getString("serviceContent"));
							e.setUserName(ejson.getString("userName"));
							e.setCreatedon(ejson.getString("createdon"));
							eva.add(e);
						}
					}	
					// 购物车: the count of this store's cart
					qipao_shoppingcar.setText(drugstore.getShopcartotalAmount());
					// The bubble shows the store's cart count as a string. Any value other than
					// exactly "0", null included, shows the filled cart bar and hides the empty
					// one.
					boolean inCart = !"0".equals(drugstore.getShopcartotalAmount());
					shoppingcar_yes.setVisibility(inCart ? View.VISIBLE : View.GONE);
					shoppingcar_no.setVisibility(inCart ? View.GONE : View.VISIBLE);
					// Runs after wel and eva are filled, so the rebuilt rows match this response.
					refreshInfo();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(url.equals(HttpInterface.path+"vipcard/create_relation")){
			// 判断是否关注失败或成功
			try {
				JSONObject jo=new JSONObject(t);
				// On success the branch opens one of three pages. A "card" object opens BinderVip
				// with the card holder, number and phone. A "cardInfo" object opens ToReceiveVip
				// titled as a received card. Otherwise, when "collect" is true, VipDetail gets
				// cardid if storeid is set, else MemberDetail gets pharid. Any "msg" is then shown
				// as a toast.
				if(!jo.isNull("success")&&jo.getBoolean("success")){
					if(!jo.isNull("card")){
						JSONObject card=jo.getJSONObject("card");
						String cardholder=card.getString("cardholder");
						String memcardno=card.getString("memcardno");
						String handset=card.getString("handset");
						Intent intent=new Intent();
						intent.putExtra("cardholder", cardholder);
						intent.putExtra("memcardno", memcardno);
						intent.putExtra("handset", handset);
						intent.putExtra("storeid", storeid);
						intent.putExtra("pharid", pharid);
						intent.setClass(this, BinderVip.class);
						startActivity(intent);
					}else if(!jo.isNull("cardInfo")){
						JSONObject cardInfo=jo.getJSONObject("cardInfo");
						String cardNumber=cardInfo.getString("cardNumber");
						String mName=cardInfo.getString("mName");
						String mLogo=cardInfo.getString("mLogo");
						Intent intent=new Intent();
						intent.putExtra("cardNumber", cardNumber);
						intent.putExtra("mName", mName);
						intent.putExtra("mLogo", mLogo);
						intent.putExtra("title", "领取会员卡成功");
						intent.putExtra("storeId",storeid);
						intent.setClass(this,ToReceiveVip.class);
						startActivity(intent);
					}else{
						Intent intent=new Intent();
						if(!jo.isNull("collect")&&jo.getBoolean("collect")){
							if(storeid!=null){
								intent.setClass(getApplicationContext(), VipDetail.class);
								intent.putExtra("vipCardid",cardid+"");
								startActivity(intent);
							}else if(pharid!=null){
								intent.putExtra("pahrmacistid", pharid);
								intent.setClass(this,MemberDetail.class);
								startActivity(intent);
							}
						}
					}
					if(!jo.isNull("msg")){
						showShortToast(jo.getString("msg"));
					}
				}else{
					// A failed answer shows its own message, or a default failure text when it has
					// none.
					if(!jo.isNull("msg")){
						showShortToast(jo.getString("msg"));
					}else{
						showShortToast("关注失败");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(url.equals(HttpInterface.storeContent)){
			try {
				HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
				if (hrb.isSuccess()) {
					JSONObject obj = new JSONObject(hrb.getObj());
					// nextPage from the server sets whether the next bottom scroll asks for
					// another page. Example: after a tab switch, page 1 replaces the list with its
					// rows; a bottom scroll with nextPage true then adds page 2 after them.
					isNextPage = obj.getBoolean("nextPage");
					if (isClear) {
						isClear = false;
						goodsList.clear();
					}
					goodsList.addAll(DrugBean.jsonResolve(obj.getJSONArray("goodslist")));
					showGoods();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(url.equals(HttpInterface.SearchCode)){
			// A goodsid other than "0" is the scanned goods of this store.
			try {
				// optJSONObject and optString fall back to null and "0" when the keys are missing,
				// so a missing result ends in the not-found toast and not in an exception.
				JSONObject obj = new JSONObject(t).optJSONObject("obj");
				String goodsid = obj == null ? "0" : obj.optString("goodsid", "0");
				if (!goodsid.equals("0") && TextUtils.notEmpty(goodsid)) {
					DrugBean db = new DrugBean();
					db.setStoreId(storeid);
					db.setGoodid(goodsid);
					startActivity(new Intent(this, DrugDetail.class).putExtra("drug", db));
				} else {
					showShortToast("没有查询到此商品");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(url.equals(HttpInterface.path+"collect/add")){
			try {
				JSONObject drugstorem = new JSONObject(t);
				Log.i("AAA","drugstorem="+drugstorem.toString());
				// Only a true "success" turns the icon and the text to the collected state and
				// sets drugstore's flag. Anything else shows the collect-failed toast.
				if(!drugstorem.isNull("success")&&drugstorem.getBoolean("success")){
					Toast.makeText(this, drugstorem.getString("message"), Toast.LENGTH_SHORT).show();
					shoucang_image.setImageResource(R.drawable.mendian_yiguanzhu);
					shoucang_txt.setText("已收藏");
					drugstore.setHasCollect(true);
				}else{
					Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(url.equals(HttpInterface.path+"collect/cancel")){
			try {
				JSONObject drugstorem = new JSONObject(t);
				Log.i("AAA","drugstorem="+drugstorem.toString());
				// Mirror of the add branch: success restores the not-collected icon and text and
				// clears drugstore's flag.
				if(!drugstorem.isNull("success")&&drugstorem.getBoolean("success")){
					Toast.makeText(this, drugstorem.getString("message"), Toast.LENGTH_SHORT).show();
					shoucang_image.setImageResource(R.drawable.mendian_shoucang);
					shoucang_txt.setText("收藏门店");
					drugstore.setHasCollect(false);
				}else{
					Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**刷新界面数据**/
	private void refreshInfo() {
		// Both containers are emptied before the rows are added, so a reload such as the one from
		// onRestart shows each badge and evaluation only once.
		lv_welfare.removeAllViews();
		for(int i=0;i<wel.size();i++){
			Welfare w=wel.get(i);
			View view=inflater.inflate(R.layout.activity_storesinglepage_welfarelist, null);
			TextView txt1=(TextView) view.findViewById(R.id.textview1_Store_welfare);
			TextView txt2=(TextView) view.findViewById(R.id.textview2_Store_welfare);
			view.findViewById(R.id.storesingle_welfare_line);
			//依据后台的背景色，修改相关色值
			txt1.setText(w.getAbbreviation());
			// mutate gives this badge its own drawable state, so setting its colour does not
			// change other views inflated with the same background. A missing or empty colour
			// keeps the drawable's own colour.
			GradientDrawable background = (GradientDrawable) txt1.getBackground().mutate();
			if(w.getBackgroundColor()!=null&&!w.getBackgroundColor().equals("")){
				background.setColor(Color.parseColor(w.getBackgroundColor()));
			}
			//改变字体颜色
			txt2.setText(w.getDisplayName());
			txt2.setTextColor(Color.parseColor("#ffffff"));
			view.setBackgroundResource(0);
			lv_welfare.addView(view);
		}
		lv_evaluation.removeAllViews();
		int size;//判断所获得的数据数量
		// size is the smaller of eva's size and 2. eva never holds more than two entries, so this
		// only caps the loop.
		if(eva.size()<2){
			size=eva.size();
		}else{
			size=2;
		}
		for(int i=0;i<size;i++){
			Evaluation e=eva.get(i);
			View view=inflater.inflate(R.layout.activity_storesinglepage_evaluate, null);
			//评价分数
			RatingBar rating=(RatingBar) view.findViewById(R.id.storesinglepage_evaluate_rb);
			TextView ratingNum = (TextView) view.findViewById(R.id.storesinglepage_evaluate_rb_num);
			//评语
			TextView evaluate_tv=(TextView) view.findViewById(R.id.storesinglepage_evaluate_tv);
			//评价人
			TextView name=(TextView) view.findViewById(R.id.storesinglepage_evaluate_name);
			//评论时间
			TextView time=(TextView) view.findViewById(R.id.storesinglepage_evaluate_time);
			// The same score fills the stars and, as text, the number next to them.
			rating.setRating((float)e.getStore_evaluation());
			//评分
			ratingNum.setText(e.getStore_evaluation()+"");
			//评语
			evaluate_tv.setText(e.getServiceContent());
			evaluate_tv.setTextColor(Color.parseColor("#ffffff"));
			//评价人
			name.setText(e.getUserName());
			name.setTextColor(Color.parseColor("#ffffff"));
			//评价时间
			time.setText(e.getCreatedon());
			time.setTextColor(Color.parseColor("#ffffff"));
			view.setBackgroundResource(0);
			lv_evaluation.addView(view);
		}
	}	
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		super.onFailure(url, errorNo, strMsg);
		// Every failed request shows the message text given to this callback.
		showShortToast(strMsg);
	}
	@Override
	public void onShow(PopupWindow pop) {
	}
	@Override
	public void onDismess(PopupWindow pop) {
	}
	/** Shows the goods list; a row opens the goods' detail. */
	private void showGoods() {
		// The loading text is swapped for the list on every page, including appended ones.
		goodslistisloading.setVisibility(View.GONE);
		ns_listview.setVisibility(View.VISIBLE);
		if (goodsAdapter == null) {
			// The add-to-cart button in each row is hidden on this page.
			ns_listview.setAdapter(goodsAdapter = new CommonAdapter<DrugBean>(this, goodsList, R.layout.drugstore_drugitem) {
				@Override
				public void convert(ViewHolder helper, DrugBean item) {
					helper.setText(R.id.ds_ditem_txt1, item.getGoods_name());
					helper.setText(R.id.ds_ditem_txt2, "￥" + item.getPrice());
					helper.setText(R.id.ds_ditem_txt3, item.getStand());
					helper.setText(R.id.ds_ditem_txt4, item.getSellPoint());
					helper.setText(R.id.ds_ditem_txt5, item.getManufacturingEnterprise());
					helper.setImageByUrl(R.id.ds_ditem_ima, item.getPicture(), R.drawable.defaultp);
					helper.getView(R.id.ditem_add_but).setVisibility(View.GONE);
				}
			});
			ns_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes goodsList directly. The store's id and name are set on the
					// item before it is passed to DrugDetail.
					DrugBean drug = goodsList.get(position);
					drug.setStoreId(storeid);
					drug.setStostoreName(storename);
					startActivity(new Intent(StoreSingePageActivity.this, DrugDetail.class).putExtra("drug", drug));
				}
			});
		} else {
			goodsAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onScrollTop(ListView v) {
	}
	@Override
	public void onScrollBotton(ListView v) {
		// The next page of the same tab is added to the list.
		if (v == ns_listview && isNextPage) {
			isNextPage = false;
			pageindex++;
			goods();
		}
	}
}
