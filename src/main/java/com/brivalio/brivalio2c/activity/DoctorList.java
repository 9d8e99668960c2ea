/*
 * Shows a paged, filterable list of doctors near the user's central location, loaded from the
 * server. onCreate puts the location, page size, token and city into the shared httpParams, and
 * intenet() sends them. onSuccess parses the reply into doctorlist and the three menu option
 * lists, then refreshUi attaches the footer and adapters. The office, sort and filter popups each
 * overwrite their own key in httpParams, reset to page 1, clear the list and request again.
 * Scrolling to the bottom requests the next page and appends to the list, with the inherited
 * sign1True flag gating it.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.CommonAdapter;
import com.brivalio.brivalio2c.adapter.ViewHolder;
import com.brivalio.brivalio2c.bean.DoctorBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.MenuBean;
import com.brivalio.brivalio2c.bean.StoreSupportBean;
import com.brivalio.brivalio2c.interf.PopupWindowShowListen;
import com.brivalio.brivalio2c.myview.MyPopupWindow;
import com.brivalio.brivalio2c.person.PharmacistBean;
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
 * 
 * 类名称：DoctorList.java
 * 类描述：医生列表
 */
public class DoctorList extends BaseActivity implements OnClickListener, PopupWindowShowListen{

	/**
	 * Each numbered group is one dropdown: a header layout, its popup, the header label and the
	 * list inside the popup. Menu 1 is the office, menu 2 the sort order and menu 3 the
	 * multi-select filter.
	 */
	private LinearLayout menu1_layout,menu2_layout,menu3_layout;
	private MyPopupWindow menu1_pop,menu2_pop,menu3_pop;
	private View menu1_view,menu2_view,menu3_view;
	private TextView menu1_txt,menu2_txt,menu3_txt;
	private ListView menu1_listv,menu2_listv,menu3_listv,ns_listview;
	/**
	 * Cleared and refilled in place rather than replaced, because refreshUi passes this same
	 * object to the adapter once and afterwards only calls notifyDataSetChanged.
	 */
	private List<DoctorBean> doctorlist = new ArrayList<DoctorBean>();//查询的医生的集合
	private CommonAdapter<DoctorBean>  ns_listview_ada;
	private Drawable sanjiao_qing_up,sanjiao_hui;
	/**
	 * Option lists for the three popups, filled from the server reply only while they are still
	 * empty.
	 */
	List<MenuBean> offices = new ArrayList<MenuBean>();
	List<MenuBean> filters = new ArrayList<MenuBean>();
	List<MenuBean> smarts = new ArrayList<MenuBean>();
	/**
	 * Comma-joined keys of the filters last confirmed, e.g. "1,3", sent as filterstatus and used
	 * to restore the checkmarks when the filter popup reopens.
	 */
	private String value;
	/**
	 * Kept across requests; each handler overwrites only the keys it owns, so office, sort, filter
	 * and page settings combine in every request.
	 */
	private HttpParams httpParams = new HttpParams();

	private View mLoadMoreFooterView;
	private boolean isSetAdapter;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nearby_store_activity_fordoctor);
		
		initViews();
		
		initEvents();
		
		// Appending "" turns the numeric coordinates into strings for HttpParams.
		httpParams.put("longitude", centreAddress.getLongitude()+"");
		httpParams.put("latitude", centreAddress.getLatitude()+"");
		httpParams.put("pageSize","10");
		httpParams.put("token", userBean.getToken());
		// openCityId and cityname are sent only when a city code is known; cityname joins city and
		// district with a comma, e.g. "City,District".
		if(centreAddress.getCityCode() != null){
			httpParams.put("openCityId",centreAddress.getCityCode());
			httpParams.put("cityname",centreAddress.getCityName()+","+centreAddress.getDistrict());
		}

		// No pageIndex has been put yet; it is added only by menu selections and by scrolling.
		intenet();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews() {
		
		setActionTitle("医生");
		
		ns_listview = (ListView) findViewById(R.id.nearby_listview);//初始化医生列表
		// Must run after ns_listview is assigned, since it inflates the footer against this list
		// and installs the scroll listener on it.
		initPullLoad();
		
		menu1_layout = (LinearLayout) findViewById(R.id.nearby_menu1_layout);//初始化下拉菜单(科室)
		menu1_txt = (TextView) findViewById(R.id.nearby_menu1_txt);
		menu2_layout = (LinearLayout) findViewById(R.id.nearby_menu2_layout);//初始化下拉菜单(默认排序)
		menu2_txt = (TextView) findViewById(R.id.nearby_menu2_txt);
		menu3_layout = (LinearLayout) findViewById(R.id.nearby_menu3_layout);//初始化下拉菜单(筛选)
		menu3_txt = (TextView) findViewById(R.id.nearby_menu3_txt);
		
		// setCompoundDrawables uses a drawable's bounds as given, so bounds are set once here from
		// the intrinsic minimum size before onShow and onDismess use these arrows.
		sanjiao_qing_up = getResources().getDrawable(R.drawable.sanjiao_qing_up);
		sanjiao_qing_up.setBounds(0, 0, sanjiao_qing_up.getMinimumWidth(), sanjiao_qing_up.getMinimumHeight());
		sanjiao_hui = getResources().getDrawable(R.drawable.sanjiao_hui);
		sanjiao_hui.setBounds(0, 0, sanjiao_hui.getMinimumWidth(), sanjiao_hui.getMinimumHeight());
		
		menu1_pop = new MyPopupWindow(this);
		menu2_pop = new MyPopupWindow(this);
		menu3_pop = new MyPopupWindow(this);
		
		// The popups' inner lists are fetched here so initEvents, which has to run after this
		// method, can attach item listeners to them.
		menu1_listv = menu1_pop.getListview();
		menu2_listv = menu2_pop.getListview();
		menu3_listv = menu3_pop.getListview();
		
		// Inherited views used by the error and reload layout shown from onFailure.
		vice_but = (Button) findViewById(R.id.vice_but);
		main_layout = findViewById(R.id.main_layout);
		vice_txt = (TextView) findViewById(R.id.vice_txt);
		vice_ima = (ImageView) findViewById(R.id.vice_ima);
	}

	@Override
	protected void initEvents() {
		menu1_layout.setOnClickListener(this);
		menu2_layout.setOnClickListener(this);
		menu3_layout.setOnClickListener(this);
		
		menu1_pop.setPl(this);
		menu2_pop.setPl(this);
		menu3_pop.setPl(this);
		
		menu1_listv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes offices directly, so the popup list must have no header
				// rows.
				MenuBean menu = offices.get(arg2);
				menu1_txt.setText(menu.getText());
				// A new office choice restarts paging: page 1, the footer dropped, the list
				// emptied, and the other params left as they were.
				httpParams.put("officestatus", menu.getKey());
				menu1_pop.dismiss();
				pageindex = 1;
				httpParams.put("pageIndex", pageindex+"");
				isNextPage = false;
				ns_listview.removeFooterView(mLoadMoreFooterView);
				isSetAdapter = true;
				doctorlist.clear();
				intenet();
			}
		});
		
		menu2_listv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				MenuBean menu = smarts.get(arg2);
				menu2_txt.setText(menu.getText());
				httpParams.put("smartstatus", menu.getKey());
				menu2_pop.dismiss();
				pageindex = 1;
				httpParams.put("pageIndex", pageindex+"");
				isNextPage = false;
				ns_listview.removeFooterView(mLoadMoreFooterView);
				isSetAdapter = true;
				doctorlist.clear();
				intenet();
			}
		});
		
		// Taps on doctor rows open a chat with that doctor.
		ns_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {//点击列表item监听
				
				// 底部“加载更多”视图不对应任何医生
				if (!doctorlist.isEmpty() && arg2 < doctorlist.size() && doctorlist.get(arg2) != null) {

					// 点击后，传递id到聊天窗口
					PharmacistBean phar = new PharmacistBean();
					// The chat screen receives the doctor's name and id in a PharmacistBean under
					// the extra "PersonBase".
					phar.setName(doctorlist.get(arg2).getEmpoyeeName());
					phar.setId(doctorlist.get(arg2).getEmpoyeeid());

					Intent intent = new Intent();
					intent.putExtra("PersonBase", phar);

					intent.setClass(DoctorList.this, ChatActivity.class); // 启动其他Activity
					startActivity(intent);
				}
				
			}
		});
		
		// The filter popup's cancel and confirm buttons are routed into onClick by view id.
		menu3_pop.getCancel_but().setOnClickListener(this);
		menu3_pop.getComfirm_but().setOnClickListener(this);
		
		vice_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button acts only when it carries the label that onFailure sets.
				if(vice_but.getText().equals("重新加载")){
					cutLayout(3);
					HttpUtils_2.HttpRefersh(DoctorList.this);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_menu1_layout:
			menu1_pop.showAsDropDown(menu1_layout, 0, 0);
			break;
		case R.id.nearby_menu2_layout:
			// Menus 2 and 3 are also anchored to menu1_layout, so all three popups drop from the
			// same spot.
			menu2_pop.showAsDropDown(menu1_layout, 0, 0);
			break;
		case R.id.nearby_menu3_layout:
			// Checkmarks are rebuilt from the last confirmed value, so toggles that were never
			// confirmed are dropped on reopening. Characters are read at even positions, so "1,3"
			// yields "1" and "3", which matches one-character keys.
			if(!"".equals(value)&&value!=null){
				List<String> cha= new ArrayList<String>();
				for(int i=0;i<value.length();i+=2){
					String va = value.charAt(i)+"";
					Log.i("AAA",va.toString());
					cha.add(va);
				}
				// For each filter the inner loop writes false until a key matches, then true and
				// stops, so the final state is true only when its key is among the confirmed ones.
				// Key "3" against ["1","3"] goes false, then true.
				for(int i=0;i<filters.size();i++){
					for(int j=0;j<cha.size();j++){
						if(filters.get(i).getKey().equals(cha.get(j))){
							filters.get(i).setCheck(true);
							break;
						}else{
							filters.get(i).setCheck(false);
						}
					}
				}
			}else{
				// With nothing confirmed, every option is unchecked, but only once the adapter
				// exists, which means the filters have loaded.
				if(menu3_pop.getAdapter() != null){
					for(MenuBean mb:filters){
						mb.setCheck(false);
					}
				}
			}
			if(menu3_pop.getAdapter() != null){
				menu3_pop.getAdapter().notifyDataSetChanged();
			}
			menu3_pop.showAsDropDown(menu1_layout, 0, 0);
			break;
		// Cancel only clears the checkmarks on screen; value and the request are left alone, and
		// the popup stays open.
		case R.id.pop_but_layout_cancel:
			if(menu3_pop.getAdapter() != null){
				for(MenuBean mb:filters){
					mb.setCheck(false);
				}
				menu3_pop.getAdapter().notifyDataSetChanged();
			}
			break;
		case R.id.pop_but_layout_comfirm:
			// Checked keys are joined with a trailing comma and the last character is cut: keys 1
			// and 3 give "1,3," and then "1,3". With none checked, value stays "" and is still
			// sent as filterstatus.
			StringBuffer abc = new StringBuffer();
			for(MenuBean mb:filters){
				if(mb.isCheck()){
					abc.append(mb.getKey()+",");
				}
			}
			value="";
			// A single key already gives length 2 ("k,"), so any non-empty buffer passes this
			// check.
			if(abc.toString().length()>1){
				value = abc.toString().substring(0, abc.toString().length()-1);
			}
			httpParams.put("filterstatus", value);
			Log.i("AAA",value);
			menu3_pop.dismiss();
			pageindex = 1;
			httpParams.put("pageIndex", pageindex+"");
			isNextPage = false;
			ns_listview.removeFooterView(mLoadMoreFooterView);
			isSetAdapter = true;
			doctorlist.clear();
			intenet();
			break;
		}
	}
	
	private void intenet(){
		// Passes this activity, whose onPreStart, onSuccess, onFailure and onFinish overrides
		// below handle the request's progress and result.
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.doctorlist, httpParams, this,true);
	}

	/**
	 * 刷新数据
	 */
	private void refreshUi() {

		///////////////////////////滚动更新数据/////////////////////////////////////////////////
		if (isNextPage) {
			// The footer is shown only while the last reply said nextPage, and the count checks
			// stop it from being added twice or removed when absent.
			if (ns_listview.getFooterViewsCount() < 1) {
				ns_listview.addFooterView(mLoadMoreFooterView);
				isSetAdapter = true;
			}
		} else {
			if (ns_listview.getFooterViewsCount() > 0) {
				ns_listview.removeFooterView(mLoadMoreFooterView);
				isSetAdapter = true;
			}
		}
		
		// The popup adapters are created on the first successful reply, over the same lists that
		// onSuccess filled.
		if(menu1_pop.getAdapter()==null){
			menu1_pop.setAdapter(new CommonAdapter<MenuBean>(this, offices, R.layout.item_popupmenu_layout) {
				@Override
				public void convert(ViewHolder helper, MenuBean item) {
					helper.setText(R.id.support_txt2, item.getText());
					// Office keys "0", "1", "2", "4", "8", "16" and "32" each pick an icon; any
					// other key sets no icon.
					if(item.getKey().equals("0")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.all);
					}else if(item.getKey().equals("1")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.fuke_yisheng);
					}else if(item.getKey().equals("2")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.nanke);
					}else if(item.getKey().equals("4")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.erke_danye);
					}else if(item.getKey().equals("8")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.wuguanyongyao);
					}else if(item.getKey().equals("16")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.waike);
					}else if(item.getKey().equals("32")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.neike);
					}
				}
			});
		}
		
		if(menu2_pop.getAdapter()==null){
			menu2_pop.setAdapter(new CommonAdapter<MenuBean>(this, smarts, R.layout.item_popupmenu_layout) {
				@Override
				public void convert(ViewHolder helper, MenuBean item) {
					helper.setText(R.id.support_txt2, item.getText());
					if(item.getKey().equals("1")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.zhinengpaixu);
					}else if(item.getKey().equals("2")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.pingfenzuigao);
					}else if(item.getKey().equals("3")){
						helper.setImageResource(R.id.popupmenu_ima, R.drawable.songyaozuikuai);
					}
				}
			});
		}
		
		if(menu3_pop.getAdapter()==null){
			menu3_pop.setAdapter(new CommonAdapter<MenuBean>(this, filters, R.layout.item_popupmenu_layout) {
				@Override
				public void convert(ViewHolder helper, final MenuBean item) {
					helper.setText(R.id.support_txt2, item.getText());
					helper.getView(R.id.popupmenu_ima).setVisibility(View.GONE);
					// The filter rows swap the icon for a toggle that writes straight into the
					// item's check flag.
					ToggleButton toggleButton = (ToggleButton)helper.getView(R.id.popupmenu_toggleButton);
					toggleButton.setVisibility(View.VISIBLE);
					// The listener is replaced before setChecked, so on a recycled row the state
					// change lands on this item, not on the bean the row showed before.
					toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton _buttonView,
								boolean _isChecked) {
							item.setCheck(_isChecked);
						}
					});
					helper.setChecked(R.id.popupmenu_toggleButton, (boolean) item.isCheck());
				}
			});
		}
		
		// The doctor adapter is built once; later replies only notify it, because doctorlist was
		// changed in place.
		if (ns_listview.getAdapter() == null) {
			isSetAdapter = false;
			ns_listview.setAdapter(ns_listview_ada = new CommonAdapter<DoctorBean>(this, doctorlist, R.layout.item_doctor_list) {

				@Override
				public void convert(ViewHolder helper,final DoctorBean item) {

					ImageView doctor_ima = (ImageView) helper.getView(R.id.item_doctor_ima);
					
					// Any sex other than "男", null included, gets the female default avatar.
					if ("男".equals(item.getSex())) {
						helper.setImageByUrl(R.id.item_doctor_ima, item.getHeadPicture(), R.drawable.man_da);
					} else {
						helper.setImageByUrl(R.id.item_doctor_ima, item.getHeadPicture(), R.drawable.women_da);
					}
					
					if(item.isOnline()){
						helper.setImageResource(R.id.item_doctor_online, R.drawable.zaixian);
					}else{
						helper.setImageResource(R.id.item_doctor_online, R.drawable.lixian);
					}
					
					helper.setText(R.id.item_doctor_name_txt, item.getEmpoyeeName());
					helper.setText(R.id.item_doctor_describe_txt, item.getAdeptAt());
					
					// The sign line shows "Department|Type" when both are non-empty, the
					// department alone when the type is empty, and otherwise the doctor type,
					// which may itself be null or empty.
					if(item.getDepartmentName()!=null&&!item.getDepartmentName().equals("")&&
							item.getDoctorType()!=null&&!item.getDoctorType().equals("")){
						helper.setText(R.id.item_doctor_sign_txt, item.getDepartmentName()+"|"+item.getDoctorType());
					}else{
						if(item.getDepartmentName()!=null&&!item.getDepartmentName().equals("")){
							if(item.getDoctorType()==null||item.getDoctorType().equals("")){
								helper.setText(R.id.item_doctor_sign_txt, item.getDepartmentName());
							}
						}else{
							helper.setText(R.id.item_doctor_sign_txt, item.getDoctorType());
						}
					}
					helper.setText(R.id.item_doctor_hospital_txt, item.getStoreName());
					
					LinearLayout support_layout = (LinearLayout) helper.getView(R.id.item_doctor_support_layout);
					// Rows are recycled, so old support tags are removed first; after this the
					// child-count check below always passes. A doctor with only one support entry
					// shows no tags.
					support_layout.removeAllViews();
					if (item.getSupports() != null && item.getSupports().size() > 1) {
						if(support_layout.getChildCount() < 1){
							for (int i = 0; i < item.getSupports().size(); i++) {
								View supportview = inflater.inflate(R.layout.store_support_layout, null);
								TextView support_txt1 = (TextView) supportview.findViewById(R.id.support_txt1);
								// mutate() gives this view its own copy of the background, so
								// setting the color does not change other views sharing the same
								// drawable.
								GradientDrawable txt1bg = (GradientDrawable) support_txt1.getBackground().mutate();
								txt1bg.setColor(Color.parseColor(((StoreSupportBean) item.getSupports().get(i)).getBackgroundColor()));
								support_txt1.setText(((StoreSupportBean) item.getSupports().get(i)).getAbbreviation());
								TextView support_txt2 = (TextView) supportview.findViewById(R.id.support_txt2);
								support_txt2.setText(((StoreSupportBean) item.getSupports().get(i)).getDisplayName());
								support_layout.addView(supportview, i);
							}
						}
					}
					
					// A tap on the avatar opens the detail screen, but only when both the id and
					// the name are non-null.
					doctor_ima.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(item.getEmpoyeeid()!=null&&item.getEmpoyeeName()!=null){
								Intent intent = new Intent();
								intent.putExtra("pahrmacistid", item.getEmpoyeeid());
								intent.putExtra("pahrmacistname", item.getEmpoyeeName());
								intent.putExtra("sex",item.getSex());
								intent.setClass(DoctorList.this,MemberDetail.class);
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
		// Popups are told apart by identity: the open one's header turns blue with an up arrow,
		// and onDismess puts back gray text and the gray arrow.
		if(pop == menu1_pop){
			menu1_txt.setTextColor(getResources().getColor(R.color.textcolor_lan));
			menu1_txt.setCompoundDrawables(null, null, sanjiao_qing_up, null);
		}else if(pop == menu2_pop){
			menu2_txt.setTextColor(getResources().getColor(R.color.textcolor_lan));
			menu2_txt.setCompoundDrawables(null, null, sanjiao_qing_up, null);
		}else if(pop == menu3_pop){
			menu3_txt.setTextColor(getResources().getColor(R.color.textcolor_lan));
			menu3_txt.setCompoundDrawables(null, null, sanjiao_qing_up, null);
		}
	}

	@Override
	public void onDismess(PopupWindow pop) {
		if(pop == menu1_pop){
			menu1_txt.setTextColor(getResources().getColor(R.color.textcolor_gray));
			menu1_txt.setCompoundDrawables(null, null, sanjiao_hui, null);
		}else if(pop == menu2_pop){
			menu2_txt.setTextColor(getResources().getColor(R.color.textcolor_gray));
			menu2_txt.setCompoundDrawables(null, null, sanjiao_hui, null);
		}else if(pop == menu3_pop){
			menu3_txt.setTextColor(getResources().getColor(R.color.textcolor_gray));
			menu3_txt.setCompoundDrawables(null, null, sanjiao_hui, null);
		}
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The home button closes the screen; true is returned for every item, handled or not.
    	switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	public void initPullLoad() {
		// Inflated with the list as parent for its layout params but not attached; refreshUi adds
		// and removes it as pages allow.
		mLoadMoreFooterView = inflater.inflate(R.layout.loadmore_footer, ns_listview,
				false);
		ns_listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True whenever the last item is visible, and onScroll fires repeatedly. Clearing
				// sign1True blocks further loads until onSuccess or onFailure sets it back.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (isNextPage && sign1True) {
						sign1True = false;
						// The page number is raised before the request; onSuccess may overwrite it
						// with the pageIndex the server returns.
						pageindex += 1;
						httpParams.put("pageIndex", pageindex+"");
						intenet();
					}
				}
			}
		});
	}

	@Override
	public void onFinish(String url) {
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);
		// Replies for the TOKENPASS url are passed to super only and do not touch this screen.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			cutLayout(1);//切换布局
			try {
				HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
				if (hrb.isSuccess()) {
					JSONObject obj = new JSONObject(hrb.getObj());
					// getJSONArray and getBoolean throw when a key is missing, which skips the
					// whole update; sign1True is still reset after the catch.
					JSONArray valueMain = obj.getJSONArray("mainValue");
					JSONArray office = obj.getJSONArray("office");
					JSONArray filter = obj.getJSONArray("filter");
					JSONArray smart = obj.getJSONArray("smart");
					isNextPage = obj.getBoolean("nextPage");
					if(!obj.isNull("pageIndex")){
						pageindex = obj.getInt("pageIndex");
					}
					List<DoctorBean> jdoctorlist = DoctorBean.jsonResolve(valueMain);
					// sign1True is false only during a scroll-triggered load, so that reply is
					// appended; any other reply replaces the list.
					if(sign1True){
						doctorlist.clear();
					}
					doctorlist.addAll(jdoctorlist);
					// The menu options are parsed only from the first reply that brings them, so
					// keys that menu selections have already stored stay valid.
					if(offices.isEmpty()){
						for(int i=0;i<office.length();i++){
							JSONObject advertisementOb = office.getJSONObject(i);
							offices.add(new MenuBean(advertisementOb.getString("key"),advertisementOb.getString("value"),null, 0, false, null));
						}
					}
					if(filters.isEmpty()){
						for(int i=0;i<filter.length();i++){
							JSONObject advertisementOb = filter.getJSONObject(i);
							filters.add(new MenuBean(advertisementOb.getString("key"),advertisementOb.getString("value"),null, 0, false, null));
						}
					}
					if(smarts.isEmpty()){
						for(int i=0;i<smart.length();i++){
							JSONObject advertisementOb = smart.getJSONObject(i);
							smarts.add(new MenuBean(advertisementOb.getString("key"),advertisementOb.getString("value"),null, 0, false, null));
						}
					}
					refreshUi();
				} else {
					showShortToast(hrb.getMessage());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reset whatever the outcome, so the next scroll to the bottom can load again.
			sign1True = true;
		}
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {

		// The main content is hidden and the inherited error image and button label are set before
		// cutLayout(2) shows them. The label "重新加载" is the one the vice_but listener checks before
		// reloading.
		context.showShortToast("请检查网络");
		main_layout.setVisibility(View.GONE);
		vice_ima_ima = R.drawable.no_network;
		vice_but_txt = "重新加载";
		cutLayout(2);// 切换布局
		sign1True = true;
	}
}
