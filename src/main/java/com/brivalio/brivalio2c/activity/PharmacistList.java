/*
 * Shows a paged list of nearby pharmacists that can be sorted and filtered, and opens a chat or
 * profile screen for the pharmacist tapped. onCreate wires the views and then calls intenet, which
 * posts the current page, sort key, filter keys and location; onSuccess parses the reply into pe,
 * sm and fl and then calls refreshUi to bind them. Choosing a sort entry or confirming the filter
 * popup resets pageindex to 1, clears pe and requests again. Scrolling to the end requests the
 * next page while isNextPage is true and sign1True shows no request in flight.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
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
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.interf.PopupWindowShowListen;
import com.brivalio.brivalio2c.myview.MyPopupWindow;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.pharmacistlist.PharmacistEntity;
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

public class PharmacistList extends BaseActivity implements OnClickListener,PopupWindowShowListen{

	
	private LinearLayout menu2_layout,menu3_layout;				//上面标签
	private TextView menu2_txt,menu3_txt;							//上面标签文字
	private MyPopupWindow menu2_pop,menu3_pop;							//点击二级弹出的菜单
	private ListView menu2_listv;//点击二级弹出的菜单中的listview
	
	private Drawable sanjiao_qing_up,sanjiao_hui;			//三角形,上
	
	//附近中间的listview
	private ListView ns_listview;
	/**
	 * Pharmacist rows shown in the main list; it is only added to or cleared, and the list adapter
	 * reads it in place.
	 */
	List<PharmacistEntity> pe = new ArrayList<PharmacistEntity>();
	private  CommonAdapter<PharmacistEntity> ns_listview_ada;//药师列表
	/**
	 * Sort options, rebuilt from the "smart" array of every successful reply.
	 */
	List<Smart> sm = new ArrayList<Smart>();
	/**
	 * Filter options, merged by value from each reply so that existing entries keep their toggle
	 * state.
	 */
	List<Filter> fl = new ArrayList<Filter>();
	/**
	 * Key of the chosen sort entry; it is sent as "smartstatus" only when it is not empty.
	 */
	protected String smartstatus;
	/**
	 * Comma-joined keys of the confirmed filters, such as "1,3", or null when none are chosen.
	 */
	private String filterstatus;
	/**
	 * Footer row shown while isNextPage is true; clicks on it are ignored by the list's item
	 * listener.
	 */
	private View mLoadMoreFooterView;
	/**
	 * When this extra is present, requests send "mercode" in place of any city parameters.
	 */
	private String vipDetailmerCode = null;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmasitlist_activity);
		initViews();
		initEvents();
		intenet();
	}
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		setActionTitle("药师");		//修改标题
		
		// Read before initPullLoad and intenet, both of which depend on it.
		vipDetailmerCode = getIntent().getStringExtra("VipDetailMerCode");
		ns_listview = (ListView) findViewById(R.id.nearby_listview);	//所有附近的listview
		// Must run after ns_listview is found, because the footer is inflated against that list
		// and the scroll listener is attached to it.
		initPullLoad();
		menu2_layout = (LinearLayout) findViewById(R.id.nearby_menu2_layout);	//上面标签布局
		menu2_txt = (TextView) findViewById(R.id.nearby_menu2_txt);				//上面标签文字
		menu3_layout = (LinearLayout) findViewById(R.id.nearby_menu3_layout);	//上面标签布局
		menu3_txt = (TextView) findViewById(R.id.nearby_menu3_txt);				//上面标签文字
		
		
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		vice_but = (Button) findViewById(R.id.vice_but);
		vice_txt = (TextView) findViewById(R.id.vice_txt);
		vice_ima = (ImageView) findViewById(R.id.vice_ima);
		
		sanjiao_qing_up = getResources().getDrawable(R.drawable.sanjiao_qing_up);		//三角图片
		// Bounds are required because onShow and onDismess use setCompoundDrawables, which draws
		// nothing for a drawable without bounds.
		sanjiao_qing_up.setBounds(0, 0, sanjiao_qing_up.getMinimumWidth(), sanjiao_qing_up.getMinimumHeight());   //设置边界   
		sanjiao_hui = getResources().getDrawable(R.drawable.sanjiao_hui);		//三角图片
		sanjiao_hui.setBounds(0, 0, sanjiao_hui.getMinimumWidth(), sanjiao_hui.getMinimumHeight());   //设置边界   
		
		menu2_pop = new MyPopupWindow(PharmacistList.this);			//listview2 菜单
		menu3_pop = new MyPopupWindow(PharmacistList.this);			//筛选菜单
		menu2_listv = menu2_pop.getListview();						//listview2 菜单listview
		
		
	}

	@Override
	protected void initEvents() {
		menu2_layout.setOnClickListener(this);
		menu3_layout.setOnClickListener(this);
		menu2_pop.setPl(this);					//绑定显示前后和显示完成状态的监听器(二级)
		menu3_pop.setPl(this);					//绑定显示前后和显示完成状态的监听器(二级)
		// Picking a sort entry restarts paging from page 1; without removing the footer and
		// clearing pe, the old rows would stay in the list next to the newly sorted ones.
		menu2_listv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showLoadingDialog();
				Smart m = sm.get(position);
				menu2_txt.setText(m.getValue());			//上面文字改对应的名字
				smartstatus =  m.getKey();
				menu2_pop.dismiss();
				pageindex = 1;
				isNextPage = false;
				ns_listview.removeFooterView(mLoadMoreFooterView);
				pe.clear();
				if(ns_listview_ada != null) ns_listview_ada.notifyDataSetChanged();
				intenet();
			}
			
		});
		ns_listview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// The footer takes the position right after the last row, so a position of
				// pe.size() or higher is the load-more row.
				if(position >= pe.size()){//点击的是加载更多的footer
					return;
				}
				Log.i("AAA", String.valueOf(position));
				arg1.setBackgroundColor(Color.parseColor("#e5e5e5"));
				// A chat opens only for rows that have a name; the photo click inside the row
				// opens the profile screen instead.
				if(pe.get(position).getEmpoyeeName()!=null){
					PharmacistBean pb = new PharmacistBean();
					pb.setId(String.valueOf(pe.get(position).getEmpoyeeid()));
					pb.setName(pe.get(position).getEmpoyeeName());
					Intent intent = new Intent();
					intent.putExtra("PersonBase", pb);
					intent.setClass(getBaseContext(), ChatActivity.class);
					startActivity(intent);
				}
				ImageView image = (ImageView) arg1.findViewById(R.id.pharmacist_list_item_img);
			}});
		menu3_pop.getCancel_but().setOnClickListener(this);				//取消按钮和确定按钮点击事件
		menu3_pop.getComfirm_but().setOnClickListener(this);			
		vice_but.setOnClickListener(new OnClickListener(){
			
			public void onClick(View view) {
				// Only the label that onFailure assigns triggers a retry, so clicks under any
				// other label do nothing.
				if(vice_but.getText().equals("重新加载")){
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
			// Rebuilds the toggle states from the last confirmed filterstatus, so toggles changed
			// and then abandoned without confirming are dropped when the popup opens again.
			if(!"".equals(filterstatus)&&filterstatus!=null){
					List<String> cha = new ArrayList<String>();
		            // Takes the characters at even indices, skipping the commas: "1,3" gives
		            // ["1","3"].
		            for (int i = 0;i<filterstatus.length();i += 2) {   
		                String va = String.valueOf(filterstatus.charAt(i));		//截取过滤过的变成新的字符串
		                cha.add(va);
		            }   
		            for (int j = 0; j < fl.size(); j++) {
		   			for (int k = 0; k < cha.size(); k++) {
		   				// A match sets true and stops the inner loop; otherwise the last
		   				// comparison leaves false, so the final state is true only when the key is
		   				// in cha. With cha ["1","3"], key "3" goes false and then true, and key
		   				// "2" ends false.
		   				if(fl.get(j).getKey().equals(cha.get(k))){
		   					fl.get(j).setButtonState(true);
		   					break;
		   				}else{
		   					fl.get(j).setButtonState(false);
		   				}
		   			}
		   		}
			}else if(menu3_pop.getAdapter() != null){
				for (Filter mb : fl) {
		 				mb.setButtonState(false);
				}
				
			}
			if(menu3_pop.getAdapter() != null)
				menu3_pop.getAdapter().notifyDataSetChanged();
			// Both popups are anchored to menu2_layout, so they drop down at the same place.
			menu3_pop.showAsDropDown(menu2_layout, 0, 0);	//显示二级弹出的菜单
			break;
		case R.id.pop_but_layout_cancel:		//二级弹出里面的菜单中的取消按钮
			// Cancel only clears the toggles; filterstatus and the list stay as they are until
			// confirm.
			if(menu3_pop.getAdapter() != null){
				for (Filter mb : fl) {
					mb.setButtonState(false);
				}
				menu3_pop.getAdapter().notifyDataSetChanged();
				}
			break;
		case R.id.pop_but_layout_comfirm://二级弹出里面的菜单中的确定按钮
			showLoadingDialog();
			// Builds "key," for each toggled filter: choosing keys 1 and 3 gives "1,3,", and the
			// substring trims it to "1,3". With nothing chosen, ab is empty and filterstatus stays
			// null, so no filter is sent.
			StringBuffer ab = new StringBuffer();
			for (Filter mb : fl) {
				if (mb.getButtonState()) {
					ab.append(mb.getKey()+",");
				}
			}
			filterstatus = null;
			if (ab.toString().length() > 1)
				filterstatus = ab.toString().substring(0,ab.toString().length()-1);
			menu3_pop.dismiss();
			pageindex = 1;
			isNextPage = false;
			ns_listview.removeFooterView(mLoadMoreFooterView);
			pe.clear();
			if(ns_listview_ada != null) ns_listview_ada.notifyDataSetChanged();
			intenet();
			break;
		}
	}
	
	/**
	 * Sends one page request of 20 rows for the current pageindex; the reply arrives in onSuccess
	 * or onFailure.
	 */
	private void intenet() {
		HttpParams httpParams = new HttpParams();
		httpParams.put("pageSize", 20);
		httpParams.put("pageIndex", pageindex);
		if(TextUtils.notEmpty(smartstatus))	httpParams.put("smartstatus", smartstatus);
		if(TextUtils.notEmpty(filterstatus)) httpParams.put("filterstatus", filterstatus);
		httpParams.put("longitude",centreAddress.getLongitude()+"");
		httpParams.put("latitude",centreAddress.getLatitude()+"");
		// A city code is preferred; without one the city name and district are sent joined, as
		// "city,district".
		if(vipDetailmerCode==null){
			if(centreAddress.getCityCode()!=null)
				httpParams.put("openCityId",centreAddress.getCityCode());
			else
				httpParams.put("cityname",centreAddress.getCityName()+","+centreAddress.getDistrict());
		}else{
			httpParams.put("mercode", vipDetailmerCode);
		}
		httpParams.put("token",userBean.getToken());
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.phar1, httpParams, this, true);
	}

	/**
	 * Binds the data of the last reply; it runs only after a successful parse in onSuccess.
	 */
	private void refreshUi(){
		
		// Keeps exactly one footer while more pages exist and removes it on the last page.
		if (isNextPage) {
			if (ns_listview.getFooterViewsCount() < 1) {
				ns_listview.addFooterView(mLoadMoreFooterView);
			}
		} else if (ns_listview.getFooterViewsCount() > 0) {
			ns_listview.removeFooterView(mLoadMoreFooterView);
		}
		// The popup adapters are created only once, on the first reply, with the lists sm and fl
		// that later replies fill in place.
		if(menu2_pop.getAdapter() == null)
		{
			menu2_pop.setAdapter(new CommonAdapter<Smart>(this,sm,R.layout.pharmacist_list_paixu_item) {
				@Override
				public void convert(ViewHolder helper, Smart item) {
					helper.setText(R.id.textView1, item.getValue());
					// Key "1" to "4" each pick a sort icon; any other key falls back to the same
					// icon as "2".
					if ("1".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1, R.drawable.zhinengpaixu);
					} else if ("2".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1, R.drawable.fuwuzuihao);
					} else if ("3".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1, R.drawable.liwozuijin);
					} else if ("4".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1, R.drawable.fuwuzuiduo);
					}  else {
						helper.setImageResource(R.id.imageView1, R.drawable.fuwuzuihao);
					}
				}
			}
			);
		}
		if (menu3_pop.getAdapter() == null) {
			menu3_pop.setAdapter(new CommonAdapter<Filter>(this,fl,R.layout.pharmacist_list_shaixuan_item) {
				@SuppressLint("NewApi")
				@Override
				public void convert(ViewHolder helper, final Filter item) {
					ToggleButton vv;
					helper.setText(R.id.textView1, item.getValue());
					if ("1".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1, R.drawable.zhong);
					} else if ("2".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1, R.drawable.xi);
					} else if ("3".equals(item.getKey())) {
						helper.setImageResource(R.id.imageView1, R.drawable.zai);
					}  else {
						helper.setImageResource(R.id.imageView1, R.drawable.shoucang);
					}
					vv =  helper.getView(R.id.togglebutton1);
					// The listener is attached before setChecked below. A recycled view still has
					// the previous item's listener, and setting the state first would write this
					// item's state into that other item.
					vv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							item.setButtonState(isChecked);
						}
					});
					
					helper.setChecked(R.id.togglebutton1,item.getButtonState());
				}

		});
	}
	// The list adapter is created on the first reply; later replies have already changed pe and
	// only need a refresh.
	if(ns_listview.getAdapter() == null)
	{
		ns_listview.setAdapter(ns_listview_ada = new CommonAdapter<PharmacistEntity>(mApplication,pe,R.layout.pharmacist_list_item) {
			@Override
			public void convert(ViewHolder helper, final PharmacistEntity  item) {
				// Sex "男" or "1" counts as male, both for the default icon here and for the larger
				// placeholder used while the head picture loads.
				if("男".equals(item.getSex()) || "1".equals(item.getSex())){
					helper.setImageResource(R.id.pharmacist_list_item_img, R.drawable.man);
				}else{
					helper.setImageResource(R.id.pharmacist_list_item_img, R.drawable.women);
				}
				final ImageView photo = helper.getView(R.id.pharmacist_list_item_img);
				if(item.getHeadPicture()!=null&&!"".equals(item.getHeadPicture())){
					if(item.getSex().equals("男") || item.getSex().equals("1"))
						PhotoUtils.displayImage(PharmacistList.this, item.getHeadPicture(), photo, R.drawable.man_da);
					else
						PhotoUtils.displayImage(PharmacistList.this, item.getHeadPicture(), photo, R.drawable.women_da);
				}
				((ImageView) helper.getView(R.id.pharmacist_list_item_yaobie)).setImageDrawable(null);
				if("西医".equals(item.getProfessionalType())||"西药".equals(item.getProfessionalType())){
					helper.setImageResource(R.id.pharmacist_list_item_yaobie, R.drawable.xi);
				}else if("中医".equals(item.getProfessionalType())||"中药".equals(item.getProfessionalType())){
					helper.setImageResource(R.id.pharmacist_list_item_yaobie, R.drawable.zhong);
				}
				if("true".equals(item.getOnline())){
					helper.setImageResource(R.id.pharmacist_list_item_zaixian, R.drawable.zaixian);
				}else{
					helper.setImageResource(R.id.pharmacist_list_item_zaixian, R.drawable.lixian);
				}
				// The qualification badge is shown only when the value is "执"; otherwise it is
				// hidden and takes no space.
				ImageView zhi = helper.getView(R.id.pharmacist_list_item_zhiyezhi);
				if(item.getPracticeQualification().equals("执")){//执业资格
					helper.setImageResource(R.id.pharmacist_list_item_zhiyezhi, R.drawable.zhi);
					zhi.setVisibility(View.VISIBLE);
				}else{
					zhi.setVisibility(View.GONE);
				}
				helper.setText(R.id.pharmacist_list_item_name, item.getEmpoyeeName());
				helper.setText(R.id.pharmacist_list_item_fensi, item.getPraiseNumber());
				helper.setText(R.id.pharmacist_list_item_zixunrenshu, item.getConsultation_number());
				helper.setText(R.id.pharmacist_list_item_storename, item.getStoreName());
				// Tapping the photo opens the profile screen with id, name and a sex of 1 or 0,
				// while tapping elsewhere in the row opens the chat.
				photo.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						PharmacistBean pb = new PharmacistBean();
						pb.setId(String.valueOf(item.getEmpoyeeid()));
						pb.setName(item.getEmpoyeeName());
						if(item.getSex().equals("男") ||item.getSex().equals("1"))
							pb.setSex(1);
						else
							pb.setSex(0);
						if(pb.getId() != null && pb.getName() != null){
							Intent intent = new Intent();
							intent.putExtra("pahrmacistid", pb.getId());
							intent.putExtra("pahrmacistname", pb.getName());
							intent.putExtra("sex", pb.getSex());
							intent.setClass(getBaseContext(), MemberDetail.class);
							startActivity(intent);
						}
					}
				});
				

		}
	}
	);
	}else{
		ns_listview_ada.notifyDataSetChanged();
	}
}
	
	
	@Override
	public void onShow(PopupWindow pop) {
		if(pop==menu2_pop){
			menu2_txt.setTextColor(getResources().getColor(R.color.textcolor_lan));
			menu2_txt.setCompoundDrawables(null,null,sanjiao_qing_up, null);
		}else if(pop==menu3_pop){
			menu3_txt.setTextColor(getResources().getColor(R.color.textcolor_lan));
			menu3_txt.setCompoundDrawables(null,null,sanjiao_qing_up, null);
		}
	}
	@Override
	public void onDismess(PopupWindow pop) {
		if(pop==menu2_pop){
			menu2_txt.setTextColor(getResources().getColor(R.color.textcolor_gray));
			menu2_txt.setCompoundDrawables(null,null,sanjiao_hui, null);
		}else if(pop==menu3_pop){
			menu3_txt.setTextColor(getResources().getColor(R.color.textcolor_gray));
			menu3_txt.setCompoundDrawables(null,null,sanjiao_hui, null);
		}
	}
	/**
	 * One sort option from the reply; key picks the icon and is sent as smartstatus, and value is
	 * the text shown.
	 */
	class Smart {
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
		String key;
		String value;
	}
	/**
	 * One filter option; state holds its toggle between openings of the popup, while only
	 * getButtonState and setButtonState are read and written by the rest of this class.
	 */
	class Filter {
		public String getKey() {
			return key;
		}
		public void setCheck(boolean flag) {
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
		String key;
		String value;
		boolean state;
		public boolean getButtonState() {
			return state;
		}
		public void setButtonState(boolean s) {
			this.state = s;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	/*
	 * 初始加载更多
	 */
	public void initPullLoad(){
		mLoadMoreFooterView = inflater.inflate(R.layout.loadmore_footer, ns_listview, false);
		// Loads the next page when the last row becomes visible. sign1True is cleared before the
		// request and set again in onSuccess or onFailure, so repeated scroll events during one
		// request send only a single request.
		ns_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount&& isNextPage && sign1True) {
					sign1True = false;
					pageindex++;
					intenet();
				}
			}
		});
	
	}
	@Override
	public void onFinish(String url) {
		// The loading dialog is used only for the first page; later pages rely on the footer row.
		if(pageindex<2)
		dismissLoadingDialog();
	}

	@Override
	public void onPreStart(String url) {
		if(pageindex<2)
		showLoadingDialog();
	}
	@Override
	public void onSuccess(String url, String response) {
		super.onSuccess(url, response);
		// Replies from the token refresh address are left to the base class, and sign1True is
		// reset only for other addresses.
		if (!url.equals(HttpInterface.TOKENPASS)) {
			cutLayout(1);
			try {
				HttpResponseBean hrb =  HttpResponseBean.jsonResolve(new JSONObject(response));
				if(hrb.isSuccess()){
					JSONObject obj = new JSONObject(hrb.getObj());
					// nextPage decides, in refreshUi, whether the footer stays and whether
					// scrolling may load more.
					isNextPage = obj.getBoolean("nextPage");
					JSONArray objarray = obj.getJSONArray("mainValue");
					JSONArray objfilter = obj.getJSONArray("filter");
					JSONArray objsmart = obj.getJSONArray("smart");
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
						// A row is added only when no existing row shares its name or id. With pe
						// holding id 5 "A", a row with id 7 "B" fails to match at j = 0, which is
						// the last index, so it is added; a row with id 5 breaks at j = 0 and is
						// dropped.
						if(!pe.isEmpty()){
							for(int j=0;j<pe.size();j++){//过滤重复的
								if(p.getEmpoyeeName().equals(pe.get(j).getEmpoyeeName())||p.getEmpoyeeid()==pe.get(j).getEmpoyeeid()){
									break;
								}else{
									if(j==pe.size()-1){//如果集合里的对象与p都不匹配那么就加入到集合
										pe.add(p);
										break;
									}
								}
							}
						}else{
							pe.add(p);
						}
					}
					// Sort options are replaced as a whole on each reply, while filters below are
					// merged.
					sm.clear();
					for(int i=0;i<objsmart.length();i++){//排序
						Smart smart=new Smart();
						JSONObject sjson = objsmart.getJSONObject(i);
						smart.setKey(sjson.getString("key"));
						smart.setValue(sjson.getString("value"));
						sm.add(smart);
					}
					for(int i =0 ; i < objfilter.length() ; i++){//过滤
						Filter filter = new Filter();
						JSONObject fjson = objfilter.getJSONObject(i);
						filter.setKey(fjson.getString("key"));
						filter.setValue(fjson.getString("value"));
						if(!fl.isEmpty()){
							for(int j=0;j<fl.size();j++){//过滤重复的
								// Filters are merged by value, not key; a reply entry whose value
								// is already in fl is skipped, so the existing entry and its
								// toggle state stay.
								if(filter.getValue().equals(fl.get(j).getValue())){
									break;
								}else{
									if(j==fl.size()-1){//如果集合里的对象与filter都不匹配那么就加入到集合
										fl.add(filter);
										break;
									}
								}
							}
						}else{
							fl.add(filter);
						}
					}
					refreshUi();
				}else{
					showShortToast(hrb.getMessage());
					// On an error reply the page number is stepped back, so the next scroll asks
					// for the same page again.
					if(pageindex>1) pageindex--;
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both a parsed reply and a JSON error, so paging is never left
				// blocked.
				sign1True = true;
			}
		
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		context.showShortToast("请检查网络");
		// Sets the retry image and the "重新加载" label that the vice_but listener checks, and hides
		// the main layout before switching to the error layout.
		vice_ima_ima = R.drawable.no_network;
		main_layout.setVisibility(View.GONE);
		vice_but_txt = "重新加载";
		cutLayout(2);
		sign1True = true;
	}

}
