/*
 * Shows a paged list of nearby pharmacists fetched from the server, with a sort popup (menu2) and
 * a multi-select filter popup (menu3) that both restart paging at page 1. intenet() builds the
 * request from pageindex, smartstatus, filterstatus, the base activity's location and the user
 * token. onSuccess() parses the reply, merges new pharmacists into the shared list, rebuilds the
 * sort options and appends any new filter options. refreshUi() then binds each adapter once and
 * only notifies it afterwards. Scrolling to the last row requests the next page; sign1True blocks
 * a second request while one is pending.
 */
package com.brivalio.brivalio2c.pharmacistlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.MemberDetail;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.interf.PopupWindowShowListen;
import com.brivalio.brivalio2c.myview.MyPopupWindow;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 附近药师
 * 
 */
public class PharmacistList extends BaseActivity implements View.OnClickListener,
		PopupWindowShowListen {
	/**
	 * Backing list of the main adapter; cleared when sort or filter changes and only appended to
	 * by onSuccess, so rows accumulate page by page.
	 */
	List<PharmacistEntity> pharmacists = new ArrayList<PharmacistEntity>();
	/**
	 * Sort choices from the server; rebuilt from scratch on every successful response.
	 */
	List<Smart> smartOptions = new ArrayList<Smart>();
	/**
	 * Filter choices; never cleared, only extended with options whose value is new, so each
	 * option's toggle state survives later pages.
	 */
	List<Filter> filterOptions = new ArrayList<Filter>();
	private ListView ns_listview;
	private CommonAdapter<PharmacistEntity> ns_listview_ada;
	/**
	 * Inflated in initPullLoad and attached only while the server reports a next page.
	 */
	private View mLoadMoreFooterView;

	private LinearLayout menu2_layout, menu3_layout;
	private TextView menu2_txt, menu3_txt;
	private Drawable sanjiao_qing_up, sanjiao_hui;
	private MyPopupWindow menu2_pop, menu3_pop;
	private ListView menu2_listv;

	/**
	 * Key of the chosen sort option; sent as smartstatus only when not empty.
	 */
	protected String smartstatus;
	/**
	 * Comma-joined keys of confirmed filters, e.g. "1,3"; null when none were selected on confirm.
	 */
	private String filterstatus;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmasitlist_activity);
		// initViews must run before initEvents because the listeners are attached to the views it
		// looks up.
		initViews();
		initEvents();
		// 发送请求
		intenet();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews() {
		setActionTitle("药师");
		ns_listview = (ListView) findViewById(R.id.nearby_listview);
		// Needs ns_listview assigned above, since the footer is inflated against it and the scroll
		// listener is set on it.
		initPullLoad();
		menu2_layout = (LinearLayout) findViewById(R.id.nearby_menu2_layout);
		menu2_txt = (TextView) findViewById(R.id.nearby_menu2_txt);
		menu3_layout = (LinearLayout) findViewById(R.id.nearby_menu3_layout);
		menu3_txt = (TextView) findViewById(R.id.nearby_menu3_txt);
		// 断网刷新
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		vice_but = (Button) findViewById(R.id.vice_but);
		vice_txt = (TextView) findViewById(R.id.vice_txt);
		vice_ima = (ImageView) findViewById(R.id.vice_ima);

		sanjiao_qing_up = getResources().getDrawable(R.drawable.sanjiao_qing_up);
		// Bounds are required because onShow/onDismess use setCompoundDrawables, which draws
		// nothing for a drawable without bounds.
		sanjiao_qing_up.setBounds(0, 0, sanjiao_qing_up.getMinimumWidth(),
				sanjiao_qing_up.getMinimumHeight());
		sanjiao_hui = getResources().getDrawable(R.drawable.sanjiao_hui);
		sanjiao_hui.setBounds(0, 0, sanjiao_hui.getMinimumWidth(),
				sanjiao_hui.getMinimumHeight());
		menu2_pop = new MyPopupWindow(this);
		menu3_pop = new MyPopupWindow(this);
		// Sort choices are picked from the popup's own list view, so their click handler goes on
		// this list.
		menu2_listv = menu2_pop.getListview();

	}

	@Override
	protected void initEvents() {
		menu2_layout.setOnClickListener(this);
		menu3_layout.setOnClickListener(this);
		menu2_pop.setPl(this);
		menu3_pop.setPl(this);
		menu2_listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a sort resets paging: page 1, no next page, footer removed and rows
				// cleared before the new request, so old rows don't stay on screen under the new
				// order.
				showLoadingDialog();
				Smart menu = smartOptions.get(position);
				menu2_txt.setText(menu.getValue());
				smartstatus = menu.getKey();

				menu2_pop.dismiss();
				pageindex = 1;
				isNextPage = false;
				ns_listview.removeFooterView(mLoadMoreFooterView);
				pharmacists.clear();
				// The adapter is null until the first successful response reaches refreshUi.
				if (ns_listview_ada != null) ns_listview_ada.notifyDataSetChanged();
				intenet();
			}

		});
		ns_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				Log.i("AAA", arg2 + "");
				// Highlights the tapped row; the colour is not restored when returning to this
				// list.
				view.setBackgroundColor(Color.parseColor("#e5e5e5"));

				// Opens chat only for rows with a name; the position maps straight to pharmacists
				// because the list has no header and the footer is added as non-selectable.
				if (pharmacists.get(arg2).getEmpoyeeName() != null) {
					PharmacistBean pb = new PharmacistBean();
					pb.setId(pharmacists.get(arg2).getEmpoyeeid() + "");
					pb.setName(pharmacists.get(arg2).getEmpoyeeName());
					Intent intent = new Intent();
					intent.putExtra("PersonBase", pb);
					intent.setClass(getBaseContext(), ChatActivity.class);
					startActivity(intent);
				}
				ImageView im = (ImageView) view
						.findViewById(R.id.pharmacist_list_item_img);

			}
		});
		menu3_pop.getCancel_but().setOnClickListener(this);
		menu3_pop.getComfirm_but().setOnClickListener(this);
		// 断网刷新
		vice_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button text is set to this value only by onFailure, so the retry runs only
				// after a network failure.
				if (vice_but.getText().equals("重新加载")) {
					cutLayout(3);
					HttpUtils_2.HttpRefersh(PharmacistList.this);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_menu2_layout:
			menu2_pop.showAsDropDown(menu2_layout, 0, 0);
			break;
		case R.id.nearby_menu3_layout:
			// Restores the toggles to the last confirmed filters, discarding any changes that were
			// not confirmed. Keys are read as the characters at even positions, so "1,3" yields
			// "1" and "3".
			if (!"".equals(filterstatus) && filterstatus != null) {
				List<String> cha = new ArrayList<String>();
				for (int i = 0; i <filterstatus.length(); i += 2) {
					String va = filterstatus.charAt(i) + "";
					cha.add(va);
				}
				// For each option the inner loop stops at the first matching key, so an option
				// ends selected if any confirmed key matches and unselected otherwise.
				for (int i = 0; i < filterOptions.size(); i++) {
					for (int j = 0; j < cha.size(); j++) {
						if (filterOptions.get(i).getKey().equals(cha.get(j))) {
							filterOptions.get(i).setButtonState(true);
							break;
						} else {
							filterOptions.get(i).setButtonState(false);

						}
					}

				}
			} else{
				// Without a confirmed filter every toggle is cleared, but only once the popup
				// adapter exists.
				if(menu3_pop.getAdapter()!=null){
				for (Filter mb : filterOptions) {
					
					mb.setButtonState(false);
					}
				}

			}
			if (menu3_pop.getAdapter() != null) {
				menu3_pop.getAdapter().notifyDataSetChanged();
			}
			// The filter popup is anchored to the sort menu's layout, so both popups drop down
			// from the same position.
			menu3_pop.showAsDropDown(menu2_layout, 0, 0);
			break;
		// Cancel only clears the toggles on screen; filterstatus and the list stay as they were
		// until Confirm.
		case R.id.pop_but_layout_cancel:
			if (menu3_pop.getAdapter() != null) {
				for (Filter mb : filterOptions) {
					mb.setButtonState(false);

				}
				menu3_pop.getAdapter().notifyDataSetChanged();
			}
			break;
		case R.id.pop_but_layout_comfirm:
			showLoadingDialog();
			// Each selected key gets a trailing comma, e.g. keys 1 and 3 give "1,3,", and the
			// substring below drops the last comma to give "1,3".
			StringBuffer ab = new StringBuffer();
			for (Filter mb : filterOptions) {
				if (mb.getButtonState()) {
					ab.append(mb.getKey() + ",");
				}
			}
			// With nothing selected the buffer is empty, filterstatus stays null and intenet sends
			// no filter parameter.
			filterstatus = null;
			if (ab.toString().length() > 1) {
				filterstatus = ab.toString().substring(0,
						ab.toString().length() - 1);
			}
			menu3_pop.dismiss();
			// Same reset as a sort change: restart at page 1 with an empty list before requesting.
			pageindex = 1;
			isNextPage = false;
			ns_listview.removeFooterView(mLoadMoreFooterView);
			pharmacists.clear();
			if (ns_listview_ada != null) ns_listview_ada.notifyDataSetChanged();
			intenet();
			break;

		default:
			break;
		}
	}

	/**
	 * 发送网络请求
	 */
	private void intenet() {
		HttpParams httpParams = new HttpParams();
		// Pages hold 20 rows; pageindex starts at 1 after a sort or filter change and grows by one
		// per scroll load.
		httpParams.put("pageSize", 20);
		httpParams.put("pageIndex", pageindex);
		if (TextUtils.notEmpty(smartstatus)) {
			httpParams.put("smartstatus", smartstatus);
		}
		if (TextUtils.notEmpty(filterstatus)) {
			httpParams.put("filterstatus", filterstatus);
		}
		httpParams.put("longitude", centreAddress.getLongitude() + "");
		httpParams.put("latitude", centreAddress.getLatitude() + "");
		// The city code is sent when known; otherwise city name and district are joined with a
		// comma.
		if (centreAddress.getCityCode() != null) {
			httpParams.put("openCityId", centreAddress.getCityCode());
		} else {
			httpParams.put("cityname", centreAddress.getCityName() + "," + centreAddress.getDistrict());
		}
		httpParams.put("token", userBean.getToken());
		// The reply arrives in onSuccess or onFailure, bracketed by onPreStart and onFinish.
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.phar1, httpParams, this,
				true);
	}

	/**
	 * 刷新
	 */
	private void refreshUi() {
		// The footer is added only when absent and removed only when present, so repeated
		// refreshes never stack footers; it is added non-selectable so taps on it reach no row
		// handler.
		if (isNextPage) {
			if (ns_listview.getFooterViewsCount() < 1) {
				ns_listview.addFooterView(mLoadMoreFooterView, null, false);
			}
		} else {
			if (ns_listview.getFooterViewsCount() > 0) {
				ns_listview.removeFooterView(mLoadMoreFooterView);
			}
		}
		// Each popup adapter is created once, over the shared option list, so later responses only
		// need the data changed in place.
		if (menu2_pop.getAdapter() == null) {
			menu2_pop.setAdapter(new CommonAdapter<Smart>(this, smartOptions,
					R.layout.pharmacist_list_paixu_item) {
				@Override
				public void convert(ViewHolder helper, Smart item) {
					helper.setText(R.id.textView1, item.getValue());
					// Server keys "1" to "4" pick distinct icons; any other key reuses the key-"2"
					// icon.
					if ("1".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1,
								R.drawable.zhinengpaixu);
					} else if ("2".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1,
								R.drawable.fuwuzuihao);
					} else if ("3".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1,
								R.drawable.liwozuijin);
					} else if ("4".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1,
								R.drawable.fuwuzuiduo);
					}else{
						helper.setImageResource(R.id.imageView1,
								R.drawable.fuwuzuihao);
					}
				}
			});
		}
		if (menu3_pop.getAdapter() == null) {
			menu3_pop.setAdapter(new CommonAdapter<Filter>(this, filterOptions,
					R.layout.pharmacist_list_shaixuan_item) {
				@SuppressLint("NewApi")
				@Override
				public void convert(ViewHolder helper, final Filter item) {
					helper.setText(R.id.textView1, item.getValue());
					if ("1".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1,
								R.drawable.zhong);
					} else if ("2".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1, R.drawable.xi);
					} else if ("3".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1,
								R.drawable.zai);
					} 
					else{
						helper.setImageResource(R.id.imageView1, R.drawable.shoucang);
					}
			
					// The listener is set before setChecked so that, in a recycled row, setting
					// the checked state updates this item and not the item the row showed before.
					ToggleButton vv = (ToggleButton) helper
							.getView(R.id.togglebutton1);
					vv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							item.setButtonState(isChecked);
						}
					});
					helper.setChecked(R.id.togglebutton1, item.getButtonState());
				}
			});
		}
		// The main adapter is built on the first response; later pages only notify it, since
		// pharmacists is the same list object.
		if (ns_listview.getAdapter() == null) {

			ns_listview.setAdapter(ns_listview_ada = new CommonAdapter<PharmacistEntity>(
					mApplication, pharmacists, R.layout.pharmacist_list_item) {
				@Override
				public void convert(ViewHolder helper,
						final PharmacistEntity item) {
					// The gender icon is set first as a default; a head picture, when present,
					// replaces it, with the gender-matched large icon as placeholder.
					if ("男".equals(item.getSex()) || "1".equals(item.getSex())) {
						helper.setImageResource(
								R.id.pharmacist_list_item_img, R.drawable.man);
					} else {
						helper.setImageResource(
								R.id.pharmacist_list_item_img,
								R.drawable.women);
					}
					ImageView photo = (ImageView) helper
							.getView(R.id.pharmacist_list_item_img);
					if (item.getHeadPicture() != null
							&& !"".equals(item.getHeadPicture())) {
						if (item.getSex().equals("男") || item.getSex().equals("1")) {
							PhotoUtils
									.displayImage(
											PharmacistList.this,
											item.getHeadPicture(),
											photo,
											R.drawable.man_da);
						} else {
							PhotoUtils
							.displayImage(PharmacistList.this,
									item.getHeadPicture(), photo,
									R.drawable.women_da);
						}
					}
					((ImageView) helper.getView(R.id.pharmacist_list_item_yaobie)).setImageDrawable(null);
					if ("西医".equals(item.getProfessionalType())) {
						helper.setImageResource(
								R.id.pharmacist_list_item_yaobie, R.drawable.xi);
					} else if ("中医".equals(item.getProfessionalType())) {
						helper.setImageResource(
								R.id.pharmacist_list_item_yaobie, R.drawable.zhong);
					} else if ("中西医".equals(item.getProfessionalType())) {

					}
					// The online flag arrives as the string "true"; anything else shows offline.
					if ("true".equals(item.getOnline())) {
						helper.setImageResource(
								R.id.pharmacist_list_item_zaixian,
								R.drawable.zaixian);
					} else {
						helper.setImageResource(
								R.id.pharmacist_list_item_zaixian,
								R.drawable.lixian);

					}
					ImageView zhi = (ImageView) helper
							.getView(R.id.pharmacist_list_item_zhiyezhi);
					// The qualification badge is shown only for the value "执" and hidden
					// otherwise, so recycled rows don't keep a stale badge.
					if (item.getPracticeQualification().equals("执")) {
						helper.setImageResource(
								R.id.pharmacist_list_item_zhiyezhi,
								R.drawable.zhi);
						zhi.setVisibility(View.VISIBLE);
					} else {
						zhi.setVisibility(View.GONE);
					}
					helper.setText(R.id.pharmacist_list_item_name,
							item.getEmpoyeeName());
					helper.setText(R.id.pharmacist_list_item_fensi,
							item.getPraiseNumber());// 粉丝(点赞数)
					helper.setText(R.id.pharmacist_list_item_zixunrenshu,
							item.getConsultation_number());// 咨询人数
					helper.setText(R.id.pharmacist_list_item_storename,
							item.getStoreName());// 门店名称
					// Tapping the photo opens the pharmacist detail page, passing id, name and sex
					// as 1 for "男" or "1", else 0.
					photo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PharmacistBean pb = new PharmacistBean();
							pb.setId(item.getEmpoyeeid() + "");
							pb.setName(item.getEmpoyeeName());
							if (item.getSex().equals("男") || item.getSex().equals("1")) {
								pb.setSex(1);
							} else {
								pb.setSex(0);
							}
							if (pb.getId() != null && pb.getName() != null) {
								Intent intent = new Intent();
								intent.putExtra("pahrmacistid", pb.getId());
								intent.putExtra("pahrmacistname",
										pb.getName());
								intent.putExtra("sex", pb.getSex());
								intent.setClass(getBaseContext(),
										MemberDetail.class);
								startActivity(intent);
							}
						}
					});
				}
			});
		} else {
			ns_listview_ada.notifyDataSetChanged();
		}
	}

	@Override
	public void onShow(PopupWindow pop) {
		// Both popups report here; the matching header turns the highlight colour with the up
		// arrow while open.
		if (pop == menu2_pop) {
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
		// Dismissal restores gray text and the gray arrow on the header that owns the popup.
		if (pop == menu2_pop) {
			menu2_txt.setTextColor(getResources()
					.getColor(R.color.textcolor_gray));
			menu2_txt.setCompoundDrawables(null, null, sanjiao_hui, null);

		} else if (pop == menu3_pop) {
			menu3_txt.setTextColor(getResources()
					.getColor(R.color.textcolor_gray));
			menu3_txt.setCompoundDrawables(null, null, sanjiao_hui, null);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, so no item falls through to default handling.
		return true;
	}

	/**
	 * 上拉刷新
	 */
	public void initPullLoad() {
		// Passing the list as parent with attach false gives the footer proper layout params
		// without adding it yet.
		mLoadMoreFooterView = inflater.inflate(R.layout.loadmore_footer,
				ns_listview, false);
		ns_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 翻到最后一行,加载更多
				if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
					// A load starts only if the server reported another page and no earlier load
					// is pending; sign1True is set back to true in onSuccess and onFailure.
					if (isNextPage && sign1True) {
						sign1True = false;
						pageindex++;
						// 发送网络请求
						intenet();
					}
				}
			}
		});
	}

	/**
	 * One sort option from the server's "smart" array; the key is sent as smartstatus and the
	 * value is the label.
	 */
	class Smart {
		String key, value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * One filter option from the server's "filter" array; state holds its toggle, read on confirm
	 * to build filterstatus.
	 */
	class Filter {
		String key, value;

		public String getKey() {
			return key;
		}

		public void setCheck(boolean b) {
		}

		public boolean isCheck() {

			return false;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		boolean state;

		public boolean getButtonState() {
			return state;
		}

		public void setButtonState(boolean s) {
			state = s;
		}

	}

	@Override
	public void onFinish(String url) {
		// The loading dialog is shown and hidden only for the first page; later pages show the
		// list footer instead.
		if (pageindex < 2) {
			dismissLoadingDialog();
		}
	}

	@Override
	public void onPreStart(String url) {
		if (pageindex < 2) {
			showLoadingDialog();
		}
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Replies for the token URL are left to the base class and parsed no further here.
		if(!url.equals(HttpInterface.TOKENPASS)){
			// Restores the list area in case a prior failure had switched to the retry layout.
			cutLayout(1);// 每次解析成功，先恢复显示区域
			try {
				JSONObject json = new JSONObject(t);
				HttpResponseBean hrb = HttpResponseBean.jsonResolve(json);
				if (hrb.isSuccess()) {
					json = new JSONObject(hrb.getObj());
					// nextPage drives both the footer and whether scrolling may request more.
					isNextPage = json.getBoolean("nextPage");
					JSONArray objarray = json.getJSONArray("mainValue");
					JSONArray objfilter = json.getJSONArray("filter");
					JSONArray objsmart = json.getJSONArray("smart");
					for(int i=0;i<objarray.length();i++){
						PharmacistEntity p = new PharmacistEntity();
						JSONObject pjosn = objarray.getJSONObject(i);
						p.setPraiseNumber(pjosn.getString("praiseNumber"));
						p.setDistance(pjosn.getString("distance"));
						p.setHeadPicture(pjosn.getString("headPicture"));
						p.setStoreName(pjosn.getString("storeName"));
						p.setPracticeQualification(pjosn.getString("practiceQualification"));
						p.setEmpoyeeid(pjosn.getInt("empoyeeid"));
						p.setFansNumber(pjosn.getString("fansNumber"));
						p.setEmpoyeeName(pjosn.getString("empoyeeName"));
						p.setConsultation_number(pjosn.getString("consultation_number"));
						if(pjosn.has("professionalType")){
							p.setProfessionalType(pjosn.getString("professionalType"));
						}else{
							p.setProfessionalType("");
						}
						p.setOnline(pjosn.getString("online"));
						p.setSex(pjosn.getString("sex"));
						// A pharmacist is appended only if no existing row has the same name or
						// id. The loop adds it on reaching the last index without a match: with
						// ids 5 and 7 stored, id 9 is checked at j=0, then added at j=1.
						if(!pharmacists.isEmpty()){
							for(int j=0;j<pharmacists.size();j++){
								if(p.getEmpoyeeName().equals(pharmacists.get(j).getEmpoyeeName())
										||p.getEmpoyeeid() == pharmacists.get(j).getEmpoyeeid()){
									break;
								}
								if(j==pharmacists.size()-1){
									pharmacists.add(p);
									break;
								}
							}
						}else{
							pharmacists.add(p);
						}
						
						
					}
					// Sort options are replaced wholesale, so the popup always shows the latest
					// server list.
					smartOptions.clear();
					for(int i=0;i<objsmart.length();i++){
						Smart smart = new Smart();
						JSONObject sjson = objsmart.getJSONObject(i);
						smart.setKey(sjson.getString("key"));
						smart.setValue(sjson.getString("value"));
						smartOptions.add(smart);
					}
					
					for(int i=0;i<objfilter.length();i++){
						Filter filter = new Filter();
						JSONObject fjson = objfilter.getJSONObject(i);
						filter.setKey(fjson.getString("key"));
						filter.setValue(fjson.getString("value"));
						// Filter options are matched by value; only new values are added, so
						// existing options keep their toggle state.
						if(!filterOptions.isEmpty()){
							for(int j=0;j<filterOptions.size();j++){
								if(filter.getValue().equals(filterOptions.get(j).getValue())){
									break;
								}
								if(j==filterOptions.size()-1){
									filterOptions.add(filter);
									break;
								}
							}
						}else{
							filterOptions.add(filter);
						}
						
					}
					// 数据处理刷新
					refreshUi();
				} else {
					showShortToast(hrb.getMessage());
					// A failed next-page load (sign1True still false) steps pageindex back, so the
					// next scroll asks for the same page again.
					if (!sign1True && pageindex > 1) {
						pageindex--;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (!sign1True && pageindex > 1) {
					pageindex--;
				}
			}
			// Re-enables scroll loading after any reply, success or not.
			sign1True = true;
		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		context.showShortToast("请检查网络");
		// The retry image and button text are stored for cutLayout(2), which shows the retry
		// layout; the button handler checks this text.
		vice_ima_ima = R.drawable.no_network;
		main_layout.setVisibility(View.GONE);
		vice_but_txt = "重新加载";
		cutLayout(2);
		// Allows scrolling to request again after a failure; pageindex is not stepped back here.
		sign1True = true;
	}

}
