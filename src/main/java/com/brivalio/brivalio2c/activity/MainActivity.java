/*
 * Runs the home screen: a three-page ViewPager that is switched either by swiping or by three
 * radio buttons, under a custom action bar whose title, buttons and background change with the
 * page. The action bar and menu buttons open search, address selection and a camera scanner, which
 * opens only when the camera permission is already granted. A scan result holding a store id or an
 * empUserId is posted on a background AsyncTask, and the JSON reply decides which screen opens
 * next. A broadcast receiver forwards message and order events to the page fragments, and a timer
 * starts a version check five seconds after initViews. onCreate must run initViews before
 * initEvents, because the listeners registered there use the views and fragments created first.
 */
package com.brivalio.brivalio2c.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.baidumap.MapClient;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.ExamineUpdata;
import com.brivalio.brivalio2c.fragment.MainFragment3;
import com.brivalio.brivalio2c.fragment.MainFragment6;
import com.brivalio.brivalio2c.fragment.MainFragment7;
import com.brivalio.brivalio2c.myview.MarqueeText;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.DisplayUitl;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.NoteConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Activity 
 *
 */
public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,MapClient.MapListenerCall{
	/**
	 * Set to this activity in initViews so the anonymous listeners, the timer task and myAsyncTask
	 * can reach the activity and its dialog methods.
	 */
	public BaseActivity context;
	private RadioButton rb1,rb3,rb4;
	private ImageView main_saoyisao,main_search;
	private TextView main_clear_chat,main_clear_chat_left;
	private List<Fragment> fragmentlist=new ArrayList<Fragment>();
	private ViewPager vp;
	private MenuItem main;
	private MenuItem clear_chat;
	
	private messageBroadcastReceiver msgReceiver;
	private Drawable dingweid;
	private Drawable youjiantoud;
	private MainFragment3 f3;
	private MainFragment6 f6;
	private MainFragment7 f7;
	private TextView messagenum_txt;
	private long mExitTime;
	/**
	 * Static, so it always holds the title view of the most recently created MainActivity; each
	 * page change rewrites its text, icons and enabled state.
	 */
	public static MarqueeText asdasd;
	private View mActionbarLayout;
	protected long upTokenTime;
	/**
	 * Response body written by myAsyncTask.doInBackground on the worker thread and read in
	 * onPostExecute; it is reset to null once each reply is handled.
	 */
	public String datad;
	private ExamineUpdata examineUpdata;
	/**
	 * One shared map, cleared and refilled before each scan request, so no keys carry over from
	 * the previous request.
	 */
	private Map<String,String> params = new HashMap<String, String>();
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// An empty address is created so later getter calls in initViews and updataAddress have an
		// object to work on.
		if (centreAddress == null) {
			centreAddress = new CentreAddress();
		}
		sendBroadcast(new Intent("com.brivalio.brivalio2c.APP.OpenMainPage"));
		initViews();
		initEvents();
	}

	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// These menu ids do the same things as the custom action bar buttons, including request
		// code 1 for the scanner, which onActivityResult relies on.
		switch (item.getItemId()) {
		case R.id.main_menu_search:
			Intent intent=new Intent();
			intent.setClass(MainActivity.this,SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.main_menu_saoyisao:
			// The permission is only checked here, never requested; when it is missing the user
			// just gets a toast asking them to grant it.
			if(getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName())==PackageManager.PERMISSION_GRANTED){
				Intent ins=new Intent();
				ins.setClass(MainActivity.this,CaptureActivity.class);
				startActivityForResult(ins,1);
			}else{
				showShortToast("请设置拍照权限");
			}
			break;
		case R.id.action_clear_chat:
			f3.clearMessage();
			break;
		default:
			break;
		}
		// Returns true for every item, so unknown ids are consumed too.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void initViews() {
		//添加图片
		context = this;
		// setCompoundDrawables draws a drawable inside its own bounds, so each icon gets its
		// intrinsic minimum size here; without setBounds the icons would have empty bounds and not
		// appear.
		dingweid = context.getResources().getDrawable(R.drawable.dizhi_dangqian);
		dingweid.setBounds(0, 0, dingweid.getMinimumWidth(), dingweid.getMinimumHeight());
		youjiantoud = context.getResources().getDrawable(R.drawable.arrow_right);
		youjiantoud.setBounds(0, 0, youjiantoud.getMinimumWidth(), youjiantoud.getMinimumHeight());
		actionTitle = new MarqueeText(this);
		actionTitle.setSingleLine(true);
		actionTitle.setTextColor(getResources().getColor(R.color.actionbar_title));
		actionTitle.setTextSize(18.0f);
		actionTitle.setGravity(Gravity.CENTER);
		actionTitle.setMaxEms(10);
		actionTitle.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		actionTitle.setSingleLine(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		
		mActionbarLayout = inflater.inflate(R.layout.actionbar_homepage_layout, null);
		// MATCH_PARENT in both directions makes the inflated layout fill the whole action bar.
		ActionBar.LayoutParams lParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
		asdasd=(MarqueeText) mActionbarLayout.findViewById(R.id.main_marqueetext);
		main_saoyisao = (ImageView)mActionbarLayout.findViewById(R.id.main_saoyisao);
		main_search = (ImageView)mActionbarLayout.findViewById(R.id.main_search);
		main_clear_chat = (TextView)mActionbarLayout.findViewById(R.id.main_clear_chat);
		main_clear_chat_left = (TextView)mActionbarLayout.findViewById(R.id.main_clear_chat_left);
		actionBar.setCustomView(mActionbarLayout,lParams);
		asdasd.setCompoundDrawables(dingweid, null, youjiantoud, null);
		asdasd.setCompoundDrawablePadding(DisplayUitl.dip2px(context, 5));
		// The saved address text is shown only when a non-empty district exists; otherwise a fixed
		// prompt to pick an address is shown.
		if(centreAddress != null && centreAddress.getDistrict() != null && !centreAddress.getDistrict().equals("")){
			asdasd.setText(centreAddress.getAddress());
		}else{
			asdasd.setText("选择地址");
		}
		asdasd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,SelectLocationActivity.class));
			}
		});
		// Same permission check and request code 1 as the menu item, so the scan result reaches
		// the same handler.
		main_saoyisao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName())==PackageManager.PERMISSION_GRANTED){
					Intent ins=new Intent();
					ins.setClass(MainActivity.this,CaptureActivity.class);
					startActivityForResult(ins,1);
				}else{
					showShortToast("请设置拍照权限");
				}
				
			}
		});
		main_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MainActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
		main_clear_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				f3.clearMessage();
			}
		});
		isActionBarBack(false);
		
		vp = (ViewPager)findViewById(R.id.main_viewpager);
		rb1 = (RadioButton)findViewById(R.id.main_rb1);
		rb3 = (RadioButton)findViewById(R.id.main_rb3);
		rb4 = (RadioButton)findViewById(R.id.main_rb4);
		messagenum_txt = (TextView)findViewById(R.id.main_messagenum_txt);
		

		// Page order is f7, f3, f6 at indexes 0, 1 and 2; onPageSelected and onCheckedChanged
		// hard-code these indexes, so reordering this list requires changing both.
		f3 = new MainFragment3();
		f6 = new MainFragment6();
		f7 = new MainFragment7();
		fragmentlist.add(f7);
		fragmentlist.add(f3);
		fragmentlist.add(f6);
		vp.setAdapter(new myFragmentPagerAdapter(getSupportFragmentManager(),fragmentlist));
		
		
		// The page listener is only registered later in initEvents, so this call does not run the
		// page-0 branch; the starting radio state comes from the layout.
		vp.setCurrentItem(0,true);
		
		//延迟五秒检查新版本
		timer = new Timer();
		// TimerTask.run executes on the Timer's own thread, so the configuration check happens
		// there and only the ExamineUpdata work is moved to the UI thread through runOnUiThread.
		// The delay is 5000 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				
				if (NoteConfiguration.isCheckNewVersion(context)) {
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							examineUpdata = new ExamineUpdata(context,"main", kJHttp);
							examineUpdata.checkVersion();
						}
					});
				}
				
				
				
				
			}
		}, 5000);
	}

	@Override
	protected void initEvents() {
		// The receiver stays registered for the activity's lifetime and is unregistered in
		// onDestroy.
		msgReceiver = new messageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brivalio.brivalio2c.IM.ReceiveMessage");
		intentFilter.addAction("com.brivalio.brivalio2c.APP.ConfirmOrder");
		intentFilter.addAction("com.brivalio.brivalio2c.APP.CancelOrder");
		intentFilter.addAction("com.brivalio.brivalio2c.APP.homepagechangeshopingnum");
		registerReceiver(msgReceiver, intentFilter);
		
		// Radio buttons and pager drive each other: a check calls setCurrentItem, which fires
		// onPageSelected, which sets the checked states again. The loop stops because
		// onCheckedChanged ignores unchecks, and re-checking an already checked button or
		// selecting the current page fires nothing new.
		rb1.setOnCheckedChangeListener(this);
		rb3.setOnCheckedChangeListener(this);
		rb4.setOnCheckedChangeListener(this);
		
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// rb1 must be checked before updataAddress runs below, because updataAddress
					// only writes the title while rb1.isChecked() is true.
					rb1.setChecked(true);
					rb3.setChecked(false);
					rb4.setChecked(false);
					rb1.setTextColor(Color.parseColor("#17c5b3"));
					rb3.setTextColor(Color.parseColor("#9e9e9e"));
					rb4.setTextColor(Color.parseColor("#9e9e9e"));
					asdasd.setCompoundDrawables(dingweid, null, youjiantoud, null);
					updataAddress();
					asdasd.setEnabled(true);
					if(main != null){
						main.setVisible(true);
					}
					if(clear_chat != null){
						clear_chat.setVisible(false);
					}
					main_saoyisao.setVisibility(View.VISIBLE);
					main_search.setVisibility(View.VISIBLE);
					main_clear_chat.setVisibility(View.GONE);
					main_clear_chat_left.setVisibility(View.GONE);
					mActionbarLayout.setBackgroundResource(R.color.actionbar_bg);
					break;
				case 1:
					// On page 1 the title becomes fixed text with no icons and no click, and the
					// clear buttons replace the scan and search buttons.
					asdasd.setText("消息");
					rb1.setChecked(false);
					rb3.setChecked(true);
					rb4.setChecked(false);
					rb1.setTextColor(Color.parseColor("#9e9e9e"));
					rb3.setTextColor(Color.parseColor("#17c5b3"));
					rb4.setTextColor(Color.parseColor("#9e9e9e"));
					asdasd.setCompoundDrawables(null, null, null, null);
					asdasd.setEnabled(false);
					if(main != null){
						main.setVisible(false);
					}
					if(clear_chat != null){
						clear_chat.setVisible(true);
					}
					main_saoyisao.setVisibility(View.GONE);
					main_search.setVisibility(View.GONE);
					main_clear_chat.setVisibility(View.VISIBLE);
					main_clear_chat_left.setVisibility(View.VISIBLE);
					mActionbarLayout.setBackgroundResource(R.color.actionbar_bg);
					f7.nearstoreRefresh();
					break;
				case 2:
					rb1.setChecked(false);
					rb3.setChecked(false);
					rb4.setChecked(true);
					rb1.setTextColor(Color.parseColor("#9e9e9e"));
					rb3.setTextColor(Color.parseColor("#9e9e9e"));
					rb4.setTextColor(Color.parseColor("#17c5b3"));
					asdasd.setCompoundDrawables(null, null, null, null);
					// Page 2 empties the title and uses a different action bar background colour.
					asdasd.setText("");
					asdasd.setEnabled(false);
					if(main != null){
						main.setVisible(false);
					}
					if(clear_chat != null){
						clear_chat.setVisible(false);
					}
					main_saoyisao.setVisibility(View.GONE);
					main_search.setVisibility(View.GONE);
					main_clear_chat.setVisibility(View.GONE);
					main_clear_chat_left.setVisibility(View.GONE);
					mActionbarLayout.setBackgroundResource(R.color.but_card);
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	
	/**
	 * A positive count is shown as text, for example 3 becomes "3"; zero or a negative count hides
	 * the badge.
	 */
	public void updataMsgNum(int msgNmu){
		if(msgNmu>0){
			messagenum_txt.setVisibility(View.VISIBLE);
			messagenum_txt.setText(msgNmu+"");
		}else{
			messagenum_txt.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops a version check that is still pending when the activity is
		// destroyed within the first five seconds.
		unregisterReceiver(msgReceiver);
		if (timer != null) {
			timer.cancel();
		}
		
		super.onDestroy();
	}

	
	/**
	 * Returns the prebuilt fragment instances from the shared list, so the count is always the
	 * list size, 3 here.
	 */
	private class myFragmentPagerAdapter extends FragmentPagerAdapter{
		List<Fragment> fragmentlist;
		public myFragmentPagerAdapter(FragmentManager fm,List<Fragment> fragmentlist) {
			super(fm);
			this.fragmentlist=fragmentlist;
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentlist.get(position);
		}

		@Override
		public int getCount() {
			return fragmentlist.size();
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from the scanner. The id is everything after the marker: for
		// "x/mstore?id=42", indexOf finds the marker and adding its 10-character length leaves
		// "42". A string containing both markers is treated as a store, because the store marker
		// is tested first.
		if(requestCode==1){
			if (resultCode == Activity.RESULT_OK) {
				String resultcode = data.getStringExtra("result");
				if(resultcode != null){
					if(resultcode.contains("mstore?id=")){
						String storeid = resultcode.substring(resultcode.indexOf("mstore?id=")+"mstore?id=".length());
						params.clear();
						params.put("token", userBean.getToken());
						params.put("getStore", storeid);
						
						// Both scan types use the same endpoint; a null storeid or a null pharid
						// tells onPostExecute which kind of scan it was, and "1" selects its JSON
						// handling.
						putAsyncTask(new myAsyncTask(HttpInterface.RELATIN_VIP, params,storeid,null,"1"));
						
					}else if(resultcode.contains("mys?id=")){
						// Same slicing with the 7-character marker; the id is sent under the key
						// empUserId instead of getStore.
						String pharid = resultcode.substring(resultcode.indexOf("mys?id=")+"mys?id=".length());
						params.clear();
						params.put("token", userBean.getToken());
						params.put("empUserId", pharid);
						putAsyncTask(new myAsyncTask(HttpInterface.RELATIN_VIP, params,null,pharid,"1"));
					}
				}
			}
		}else if(requestCode == 2){
			// For request 2, the address is reloaded and pushed to f7, but only when f7 exists.
			if (resultCode == Activity.RESULT_OK) {
				if(f7 != null){
					centreAddress = CentreAddress.getCentreAddress(this);
					f7.updataAddress();
				}
			}
		}
	}



	/**
	 * requireCode picks both the dialog behaviour ("14" skips the loading dialog) and the reply
	 * handling (only "1" parses the JSON).
	 */
	private class myAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String path;
		Map<String,String> params;
		String storeid ;
		String pharid ;
		private String requireCode;
		

		public myAsyncTask(String path,Map<String,String> params,String storeid,String pharid,String requireCode){
			this.path = path;
			this.params = params;
			this.storeid = storeid;
			this.pharid = pharid;
			this.requireCode = requireCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading text is cleared before the dialog appears and set to a fixed text again
			// in onPostExecute.
			setLoadingtxt(null);
			if(!requireCode.equals("14"))
			context.showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Success only means a non-null, non-empty body came back; the body itself is passed
			// on through datad, not through the return value.
			Boolean flag = false;
			String data = HttpUtils_2.post(path,params);
			if (data != null && !data.equals("")) {
				datad = data;
				Log.i("abcdefg", "============" + datad);
				flag = true;
			}
			return flag;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Boolean result) {
			context.dismissLoadingDialog();
			setLoadingtxt("正在搜索附近的药店");
			// Any result other than requireCode "1" with a body, including an empty reply, ends in
			// the network-error toast.
			if (requireCode.equals("1") && result) {
				try {
					JSONObject jo = new JSONObject(datad);
					// On success the reply is checked in order: a card object opens BinderVip,
					// otherwise a cardInfo object opens ToReceiveVip, otherwise a true collect
					// flag opens the store page or the member detail, depending on which id was
					// scanned.
					if (!jo.isNull("success") && jo.getBoolean("success")) {
						if (!jo.isNull("card")) {
							JSONObject card = jo.getJSONObject("card");
							String cardholder = card.getString("cardholder");
							String memcardno = card.getString("memcardno");
							String handset = card.getString("handset");
							Intent intent = new Intent();
							intent.putExtra("cardholder", cardholder);
							intent.putExtra("memcardno", memcardno);
							intent.putExtra("handset", handset);
							intent.putExtra("storeid", storeid);
							intent.putExtra("pharid", pharid);
							intent.setClass(context,BinderVip.class);
							startActivity(intent);
						}else{
							if (!jo.isNull("cardInfo")) {
								JSONObject cardInfo = jo.getJSONObject("cardInfo");
								String cardNumber = cardInfo.getString("cardNumber");
								String mName = cardInfo.getString("mName");
								String mLogo = cardInfo.getString("mLogo");
								Intent intent = new Intent();
								intent.putExtra("cardNumber", cardNumber);
								intent.putExtra("mName", mName);
								intent.putExtra("mLogo", mLogo);
								intent.putExtra("title", "领取会员卡成功");
								// For an empUserId scan there is no local store id, so the storeId
								// from the reply is used.
								if(storeid == null){
									intent.putExtra("storeId", jo.getString("storeId"));
								}else{
									intent.putExtra("storeId", storeid);
								}
								intent.setClass(context,ToReceiveVip.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent();
								if(!jo.isNull("collect") && jo.getBoolean("collect")){
									if (storeid != null) {
										Toast.makeText(context, "关注门店成功", Toast.LENGTH_SHORT).show();
										intent.setClass(MainActivity.this, StoreSingePageActivity.class);
										DrugStoreBean dsb = new DrugStoreBean();
										dsb.setId(storeid);
										intent.putExtra("DrugStoreBean",dsb);
										startActivity(intent);
									}else if(pharid != null){
										Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
										intent.putExtra("pahrmacistid",pharid);
										intent.setClass(context, MemberDetail.class);
										startActivity(intent);
									}
								}
								
							}
						}
						// Runs after whichever branch above was taken, so a successful reply
						// always ends with the server's msg or a default success text.
						if(!jo.isNull("msg")){
							showShortToast(jo.getString("msg"));
						}else{
							showShortToast("关注成功");
						}
						
					}else{
						// On a failed reply the server's msg is shown when present, otherwise a
						// default failure text.
						if(!jo.isNull("msg")){
							showShortToast(jo.getString("msg"));
						}else{
							showShortToast("关注失败");
						}
					}
						

				} catch (JSONException e) {
					// A missing key read through getString or getBoolean lands here; the error is
					// only printed and no toast is shown.
					e.printStackTrace();
				}

			} else{
				showShortToast("网络请求异常");
			}
			// Cleared after every reply, so a later task never reads an old body.
			datad = null;
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only check events move the pager; the matching uncheck events from the other buttons are
		// ignored.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.main_rb1:
				vp.setCurrentItem(0, true);
				break;
			case R.id.main_rb3:
				vp.setCurrentItem(1, true);
				break;
			case R.id.main_rb4:
				vp.setCurrentItem(2, true);
				break;
			}
		}
		
	}
	
	/**
	 * Acts only while the first page is active. The address name is preferred, then the full
	 * address, then a fixed prompt to switch address.
	 */
	public void updataAddress(){
		if(rb1.isChecked()){
			if(com.brivalio.brivalio2c.util.TextUtils.notEmpty(centreAddress.getName())){
				asdasd.setText(centreAddress.getName());
			}else if(com.brivalio.brivalio2c.util.TextUtils.notEmpty(centreAddress.getAddress())){
				asdasd.setText(centreAddress.getAddress());
			}else{
				asdasd.setText("切换地址");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b =false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the toast. Example: a press
			// at t records t; another press at t+1500 is within 2000 ms and exits; a press at
			// t+2500 only shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				BaseApplication.clearActivity();
				finish();
			}
			// Returning true keeps the system from applying its own back handling.
			b=true;
		} else {
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}
	/**
	 * Each action is forwarded to the page that holds the matching data; ConfirmOrder passes "0"
	 * as the amount, while the cart-count event passes the totalAmount extra.
	 */
	class messageBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.brivalio.brivalio2c.IM.ReceiveMessage")){
				if(f3!=null){
					f3.refershData();
				}
			}else if(intent.getAction().equals("com.brivalio.brivalio2c.APP.CancelOrder")){
				if(f6 != null){
					f6.refreshCard();
				}
			}else if(intent.getAction().equals("com.brivalio.brivalio2c.APP.homepagechangeshopingnum")){
				String storeid = intent.getStringExtra("storeId");
				String amount = intent.getStringExtra("totalAmount");
				f7.whetherReresh(storeid,amount);
			}else if(intent.getAction().equals("com.brivalio.brivalio2c.APP.ConfirmOrder")){
				String storeid = intent.getStringExtra("storeId");
				f7.whetherReresh(storeid,"0");
				if(f6 != null){
					f6.refreshCard();
				}
			}
		}
	}


	/**
	 * The three map callbacks are required by MapClient.MapListenerCall and are left empty here.
	 */
	@Override
	public void mapListenerCall(BDLocation location) {
		
	}


	@Override
	public void poiListenerCall(List<PoiInfo> poiList) {
		
	}


	@Override
	public void reverseGeoCodeCall(ReverseGeoCodeResult result) {
		
	}
	
}
