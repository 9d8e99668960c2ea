/*
 * Shows one store's detail page. It requests the store detail using the store id from the
 * launching intent, then fills in the text, rating, support badges and up to two reviews. After
 * that it loads the store's large picture as the header background. Menu actions toggle the
 * collect state and share the store with a small picture. Taps open reviews, the map or the
 * dialer, or request a membership card. Network replies arrive in onSuccess and image loads in
 * onLoadingComplete; each is routed by a sign field set just before the request, so a reply is
 * handled according to the last request made. Fields filled from the detail reply (drugstore, idd,
 * urll, phoneNum, coordinates) are read later by the click and menu handlers.
 */
package com.brivalio.brivalio2c.storesinglepage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.ShareTo;
import com.brivalio.brivalio2c.util.TextUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Acts as its own click listener for the detail views and as the image-loading listener for both
 * picture loads, so one instance receives every callback.
 */
public class StoreSinglepage extends LXActivity implements View.OnClickListener,ImageLoadingListener{
	private TextView store_name,freight,freightStr,businessHours,address,store_Introduction,store_commentNumber;
	private ImageView phone,genduo;
	private RelativeLayout store_rel,store_rel_copy,store_genduo;
	private String pharid;
	private TextView tv_genduo,tousunum;
	private ScrollView myScrollView;
	public StoreSinglepage context;
	private RatingBar store_Rb;
	private LinearLayout lv_welfare,lv_evaluation;
	/**
	 * Support badges parsed from the detail reply; each reply appends to this list, and refreshUi
	 * draws one row per entry.
	 */
	private List<Welfare> wel=new ArrayList<StoreSinglepage.Welfare>();
	/**
	 * Reviews kept for display; the detail reply adds at most its first two entries.
	 */
	private List<Evaluation> eva=new ArrayList<StoreSinglepage.Evaluation>();
	private MenuItem store_shoucang;
	/**
	 * storeid comes from the launching intent. cardid is set only when the detail reply carries a
	 * card id other than "0" or empty, and once set it is kept; it decides the membership button
	 * label.
	 */
	private String storeid,cardid;
	private String storename;
	private DrugStoreBean drugstore;
	/**
	 * URL of the store's large picture from the detail reply, loaded both as the header background
	 * and as the share thumbnail.
	 */
	private String urll;
	private double longitude,latitude;
	/**
	 * Starts empty, so a dial tap before the detail reply opens the dialer with no number.
	 */
	private String phoneNum="";
	private Map<String,String> params=new HashMap<String, String>();
	private boolean is=false;
	/**
	 * One field routes every asynchronous reply: each request or image load sets it first, and
	 * onSuccess branches on its current value ("0" detail, "1" detail refresh,
	 * "2" collect or share, "3" cancel collect, "4" membership card, "5" background image).
	 */
	private String sign;
	/** Routes image loads in onLoadingComplete: "2" share, "5" background image. */
	private String imageSign;
	private String path;
	/**
	 * Collect flag from the detail reply, copied into drugstore; the menu handler and later
	 * replies read and update that copy.
	 */
	private boolean hasCollect;
	private Button button;
	/**
	 * Value of the detail reply's "id" field; the membership card request needs it and does
	 * nothing while it is null.
	 */
	private String idd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initData() {
		super.initData();
		// Requests the store detail as soon as base data is set up; all page content follows from
		// that reply.
		intenet();
	}


	/**
	 * 网络请求
	 */
	private void intenet(){
		// Sends the intent's store id, the user's token and the current centre coordinates, and
		// sets sign "0" so that onSuccess parses the full detail.
		HttpParams httpParams = new HttpParams();
		httpParams.put("storeid", storeid);
		httpParams.put("token", userBean.getToken());
		httpParams.put("longitude", centreAddress.getLongitude()+"");
		httpParams.put("latitude", centreAddress.getLatitude()+"");
		sign="0";
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.storesinglepage, httpParams,
				this, true);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both menus inflate into the same Menu. The collect item is kept so that replies can swap
		// its heart icon.
		getMenuInflater().inflate( R.menu.shoucang, menu);
		getMenuInflater().inflate(R.menu.share, menu);
		store_shoucang=menu.findItem(R.id.store_shoucang);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.store_share:
			sign="2";
			imageSign="2";
			// Uses image sign "2" so the 100x100 bitmap delivered to onLoadingComplete starts the share.
			PhotoUtils.getBitmapByUrl(context, urll, this, 100, 100);
			break;
		case R.id.store_shoucang:
			// Collect taps are ignored until the detail reply has built drugstore. Its hasCollect
			// flag then picks cancel or add, and the matching reply flips the flag, so repeated
			// taps alternate.
			if(drugstore!=null){
				if (drugstore.isHasCollect()){
					path=HttpInterface.path+"collect/cancel";
					HttpParams httpParams = new HttpParams();
					httpParams.put("storeid", storeid+"");
					// This request reads the token from the "userinfo" preferences, while the
					// detail request takes it from userBean.
					SharedPreferences pre = getSharedPreferences("userinfo",
							MODE_PRIVATE);
					String token = pre.getString("token", null);
					httpParams.put("token", token);
					// Sign "3" routes the reply to the cancel branch, which restores the
					// uncollected icon and clears the flag.
					sign="3";
					HttpUtils_2.HttpRequest(kJHttp, path, httpParams,
							this, true);
				}else {
					path=HttpInterface.path+"collect/add";
					HttpParams httpParams = new HttpParams();
					httpParams.put("storeid", storeid+"");
					SharedPreferences pre = getSharedPreferences("userinfo",
							MODE_PRIVATE);
					String token = pre.getString("token", null);
					httpParams.put("token", token);
					// Sign "2" routes the reply to the add branch, which expects a JSON success
					// flag in the reply.
					sign="2";
					HttpUtils_2.HttpRequest(kJHttp, path, httpParams,
							this, true);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	@Override
	public void invalidateOptionsMenu() {
		super.invalidateOptionsMenu();
	}
	@Override
	public void initWidget() {
		// refreshUi and onSuccess write into these view fields, so they are bound here before the
		// listeners are attached.
		store_rel=(RelativeLayout) findViewById(R.id.Store_rl);
		store_rel_copy=(RelativeLayout) findViewById(R.id.Store_rl_copy);
		store_name=(TextView) findViewById(R.id.textView1_store);
		store_Rb=(RatingBar) findViewById(R.id.ratingBar1_store);
		freight=(TextView) findViewById(R.id.textView3_store);
		freightStr=(TextView) findViewById(R.id.textView4_store);
		businessHours=(TextView) findViewById(R.id.textView5_store);
		address=(TextView) findViewById(R.id.textView7_store);
		store_Introduction=(TextView) findViewById(R.id.textView9_store);
		store_commentNumber=(TextView) findViewById(R.id.textView10_store);
		lv_welfare=(LinearLayout) findViewById(R.id.store_listview);
		lv_evaluation=(LinearLayout) findViewById(R.id.store_listview_evaluate);
		phone=(ImageView) findViewById(R.id.imageView2_store);
		genduo=(ImageView) findViewById(R.id.store_genduo);
		tv_genduo=(TextView) findViewById(R.id.store_tv_genduo);
		button=(Button) findViewById(R.id.collar_membership_card);
		tousunum=(TextView) findViewById(R.id.tousunum);
		store_genduo=(RelativeLayout) findViewById(R.id.store_evluate_rel1);
		// 事件处理
		initEvents();
	}
	protected void initEvents() {
		phone.setOnClickListener(this);
		store_genduo.setOnClickListener(this);
		button.setOnClickListener(this);
		tousunum.setOnClickListener(this);
		address.setOnClickListener(this);
	}


	/**
	 * Rebuilds both lists from wel and eva. Each container is cleared first, and every badge row
	 * is inflated fresh.
	 */
	private void refreshUi() {
		lv_welfare.removeAllViews();
		for (int i = 0; i < wel.size(); i++) {
	            Welfare w=wel.get(i);
	            View view = inflater.inflate(R.layout.activity_storesinglepage_welfarelist, null);  
	            TextView txt1 = (TextView) view.findViewById(R.id.textview1_Store_welfare);
	            TextView txt2 = (TextView) view.findViewById(R.id.textview2_Store_welfare);
	            View view1=(View) view.findViewById(R.id.storesingle_welfare_line);
	            txt1.setText(w.getAbbreviation());
	            // mutate gives this row its own background state, so setting its colour does not
	            // recolour other rows that share the drawable. A missing or empty colour keeps the
	            // layout's colour.
	            GradientDrawable er=(GradientDrawable) txt1.getBackground().mutate();
	            if(w.getBackgroundColor()!=null&&!w.getBackgroundColor().equals(""))
	            er.setColor(Color.parseColor(w.getBackgroundColor()));
	            txt2.setText(w.getDisplayName());
	            RelativeLayout rl=(RelativeLayout) view.findViewById(R.id.activity_storesinglepage_welfarelist_rl);
	            // With three badges, rows 0 and 1 keep their divider and row 2 loses it, so no
	            // line trails the list; a single badge shows none.
	            if (i==wel.size()-1) {
	            	rl.removeView(view1);
				}
	            lv_welfare.addView(view);
		}
		lv_evaluation.removeAllViews();
		int size=0;
		// Shows at most two reviews: five entries give two rows, one entry gives one row, and none
		// leaves the list empty.
		if (eva.size()<2) {
			size=eva.size();
		}else {
			size=2;
		}
		for (int i = 0; i < size; i++) {
			Evaluation e=eva.get(i);
			View view = inflater.inflate(R.layout.activity_storesinglepage_evaluate, null);  
			RatingBar rating=(RatingBar) view.findViewById(R.id.storesinglepage_evaluate_rb);
			TextView ratingNum=(TextView) view.findViewById(R.id.storesinglepage_evaluate_rb_num);
			TextView evaluate_tv=(TextView) view.findViewById(R.id.storesinglepage_evaluate_tv);
			TextView name=(TextView) view.findViewById(R.id.storesinglepage_evaluate_name);
			TextView time=(TextView) view.findViewById(R.id.storesinglepage_evaluate_time);
			rating.setRating((float) e.getStore_evaluation());
			ratingNum.setText(e.getStore_evaluation()+"");
			evaluate_tv.setText(e.getServiceContent());
			name.setText(e.getUserName());
			time.setText(e.getCreatedon());
			lv_evaluation.addView(view);
		}
		// The background image is requested only after the lists are drawn, under image sign "5",
		// and it arrives in onLoadingComplete.
		sign="5";
		imageSign="5";
		PhotoUtils.getBitmapByUrl(context, urll, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 全部评价 */
		case R.id.store_evluate_rel1:
			// Opening all reviews needs the intent's store id.
			if(storeid!=null){
				Intent ss = new Intent();
				ss.putExtra("storeid", storeid);
				ss.setClass(this, StoreComment.class);
				startActivity(ss);
			}
			break;
		case R.id.collar_membership_card:
			// Uses idd from the detail reply, not the intent id. The local storeid shadows the
			// field here, so the reply branch still passes the field's value onward.
			String path=HttpInterface.path+"vipcard/create_relation";
			if(idd==null){
				break;
			}
			String storeid = idd+"";
			HttpParams parmars = new HttpParams();
			parmars.put("token", userBean.getToken());
			parmars.put("getStore", storeid);
			// Sign "4" sends the reply to the membership branch, which opens one of several card
			// screens depending on the returned fields.
			sign="4";
			HttpUtils_2.HttpRequest(kJHttp, path, parmars, this, false);
			break;
			/**地址*/
		case R.id.textView7_store:
			// The map target is rebuilt from the shown address text and the coordinates saved from
			// the detail reply. Nothing opens before that reply or when the address text is empty.
			DrugStoreBean drugS=new DrugStoreBean();
			drugS.setAddress(address.getText().toString());
			drugS.setLongitude(longitude);
			drugS.setLatitude(latitude);
			if(drugstore!=null&&TextUtils.notEmpty(drugS.getAddress())){
				Intent in=new Intent(this,ShowBaiDuMap.class);
				CentreAddress ab = new CentreAddress();  
				ab.setAddress(drugS.getAddress());  
				ab.setLatitude(drugS.getLatitude());  
				ab.setLongitude(drugS.getLongitude());
				in.putExtra("isLocation", true);  
				in.putExtra("AddressBase", ab);  
				startActivity(in);
			}
			break;
			/** 电话*/
		case R.id.imageView2_store:
		case R.id.tousunum:
			// Both the phone icon and this text open the dialer with the number from the detail
			// reply; ACTION_DIAL only prefills the number and does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 模糊处理
	 * @param bkg
	 * @param view
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private  void blur(Bitmap bkg, View view) {
		// Draws bkg into a bitmap the size of the view, shifted by the view's left and top so the
		// part under the view lands at the origin. It blurs that bitmap in place with radius 8
		// (RenderScript accepts up to 25), sets it as the view's background, then destroys the
		// RenderScript context. The view must already be measured, since a zero width or height
		// makes createBitmap throw.
		float radius = 8;
		Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.translate(-view.getLeft(), -view.getTop());
		canvas.drawBitmap(bkg,0,0,null);
		RenderScript rs = RenderScript.create(StoreSinglepage.this);
		Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
		blur.setInput(overlayAlloc);
		blur.setRadius(radius);
		blur.forEach(overlayAlloc);
		overlayAlloc.copyTo(overlay);
		view.setBackground(new BitmapDrawable(getResources(), overlay));
		rs.destroy();
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	@Override
	public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
	}
	@SuppressLint("NewApi")
	@Override
	public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
		// Image callbacks are routed by their own sign, apart from network replies.
		if(imageSign.equals("5")){
			// Image sign "5": the loaded picture becomes the background of the header copy.
			Drawable background=new BitmapDrawable(loadedImage);
			store_rel_copy.setBackground(background);
		}else if(imageSign.equals("2")){
			// Image sign "2": the share text with the store name, a link carrying the store id,
			// the user's id and the store's mercode, and the 100x100 bitmap go to ShareTo.
			String userid=userBean.getId();
			new ShareTo(this, "“"+storename+"”搬上药店加啦！足不出户就可以快速买药啦！赶紧来试试吧！-药店加", "http://shop.example/wx/wstore/home?storeid="+storeid+"&shareuserid="+userid+"&mercode="+drugstore.getMercode(), loadedImage).postShare();
		}
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	@Override
	public void onFinish(String url) {
		// Every request hides the loading dialog here and shows it in onPreStart, whatever sign it
		// carries.
		dismissLoadingDialog();
	}
	@Override
	public void onPreStart(String url) {
		showLoadingDialog();
	}
	@Override
	public void onSuccess(String url, String t) {
		// The base class sees every reply first; replies for the token-pass URL stop here, before
		// sign routing.
		super.onSuccess(url, t);
		if(url.equals(HttpInterface.TOKENPASS))
			return;
		if (sign.equals("0")) {
			try {
				// Sign "0": the reply wraps the store detail as a JSON string in obj, which is
				// parsed twice, once into drugstore and once for the fields read below.
				HttpResponseBean hrb=HttpResponseBean.jsonResolve(new JSONObject(t));
				if(hrb.isSuccess()){
					drugstore=new DrugStoreBean();
					drugstore=DrugStoreBean.jsonResolve(new JSONObject(hrb.getObj()));
					JSONObject obj=new JSONObject(hrb.getObj());
					Log.i("AAA", "obj="+obj);
					JSONArray welfare=obj.getJSONArray("supports");
					JSONArray evaluationList=obj.getJSONArray("evaluationList");
					String cardId="";
					// A missing, "0" or empty cardId leaves cardid as it was.
					if(!obj.isNull("cardId")){
						cardId=obj.getString("cardId");
						if(!cardId.equals("0")&&!cardId.equals(""))
						cardid=cardId;
					}
					idd=obj.getString("id");
					urll=obj.getString("bigpictures");
					phoneNum=obj.getString("phone");
					storename=obj.getString("storeName");
					store_name.setText(storename);
					store_Rb.setRating((float) obj.getDouble("commentScore"));
					freight.setText("￥ "+obj.getString("freightFee"));
					freightStr.setText("("+obj.getString("freightStr")+")");
					businessHours.setText("营业时间:"+obj.getString("businessHours"));
					address.setText(obj.getString("address"));
					// Coordinates arrive as strings. A non-numeric value throws
					// NumberFormatException, which is caught below and skips the rest of the
					// branch, including refreshUi.
					longitude=Double.parseDouble(obj.getString("longitude"));
					latitude=Double.parseDouble(obj.getString("latitude"));
					hasCollect=obj.getBoolean("hasCollect");
					drugstore.setHasCollect(hasCollect);
					// The menu's collect item must already exist here, since its icon is set from
					// the reply.
					if(hasCollect){
						store_shoucang.setIcon(R.drawable.heart_down_danye);
					}else {
						store_shoucang.setIcon(R.drawable.heart_danye);
					}
					// An empty introduction shows a placeholder text instead.
					if("".equals(obj.getString("introduce"))||obj.getString("introduce")==null){
						store_Introduction.setText("  暂无简介");
					}else {
						store_Introduction.setText(obj.getString("introduce"));
					}
					// The button label depends only on whether a card id has been stored.
					if (cardid!=null) {
						button.setText("查看会员卡");
					}else {
						button.setText("领取会员卡");
					}
					store_commentNumber.setText("全部评价("+obj.getString("commentNumber")+")");
					for (int i = 0; i <welfare.length(); i++) {
						Welfare w=new Welfare();
						JSONObject wjson=welfare.getJSONObject(i);
						w.setBackgroundColor(wjson.getString("backgroundColor"));
						w.setDisplayName(wjson.getString("displayName"));
						w.setAbbreviation(wjson.getString("abbreviation"));
						wel.add(w);
					}
					for (int i = 0; i <evaluationList.length(); i++) {
						Evaluation e=new Evaluation();
						// Only indices 0 and 1 are parsed and added; with four reviews, entries 2
						// and 3 are skipped, matching refreshUi's cap of two.
						if(i<=1){
							JSONObject ejson=evaluationList.getJSONObject(i);
							e.setStore_evaluation(ejson.getDouble("store_evaluation"));
							e.setServiceContent(ejson.getString("serviceContent"));
							e.setUserName(ejson.getString("userName"));
							e.setCreatedon(ejson.getString("createdon"));
							eva.add(e);
						}
					}
					refreshUi();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}else if(sign.equals("1")){
			// Sign "1" reparses the detail only to refresh the collect icon.
			try {
				HttpResponseBean hrb=HttpResponseBean.jsonResolve(new JSONObject(t));
				if(hrb.isSuccess()){
					drugstore=DrugStoreBean.jsonResolve(new JSONObject(hrb.getObj()));
					if(drugstore!=null){
						if (drugstore.isHasCollect()){
							store_shoucang.setIcon(R.drawable.heart_down_danye);
						}else {
							store_shoucang.setIcon(R.drawable.heart_danye);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (sign.equals("2")) {
			Log.i("AAA", "2");
			try {
				// Collect-add reply: success needs a present, true success field. On success the
				// server message is shown, the icon is switched and the flag is set, so the next
				// tap cancels.
				JSONObject drugstorem=new JSONObject(t);
				Log.i("AAA", "drugstorem="+drugstorem.toString());
				if (!drugstorem.isNull("success")&&drugstorem.getBoolean("success")) {
					Toast.makeText(this, drugstorem.getString("message"), Toast.LENGTH_SHORT).show();
					Drawable redDra=getResources().getDrawable(R.drawable.shoucangh);  
					redDra.setBounds(0, 0, redDra.getMinimumWidth(), redDra.getMinimumHeight());  
					store_shoucang.setIcon(R.drawable.heart_down_danye);  
					drugstore.setHasCollect(true);
				}else {
					Toast.makeText(this, "收藏失败",Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (sign.equals("3")) {
			Log.i("AAA", "3");
			try {
				// Cancel reply, the mirror of the add branch: on success it shows the message,
				// restores the icon and clears the flag, so the next tap adds again.
				JSONObject drugstorem=new JSONObject(t);
				Log.i("AAA", "drugstorem="+drugstorem.toString());
				if (!drugstorem.isNull("success")&&drugstorem.getBoolean("success")) {
					Toast.makeText(this, drugstorem.getString("message"), Toast.LENGTH_SHORT).show();
					Drawable redDra=getResources().getDrawable(R.drawable.shoucang_hui);  
					redDra.setBounds(0, 0, redDra.getMinimumWidth(), redDra.getMinimumHeight());    
					store_shoucang.setIcon(R.drawable.heart_danye);
					drugstore.setHasCollect(false);
				}else {
					Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(sign.equals("4")){
			try {
				// Sign "4": only a present, true success field counts, and the returned fields
				// pick the next screen.
				JSONObject jo=new JSONObject(t);
				Log.i("AAA", "jo="+jo.toString());
				if(!jo.isNull("success")&&jo.getBoolean("success")){
					// No card object and cardInfo present: ToReceiveVip is opened with the card
					// number, name and logo, plus the intent's store id.
					if(jo.isNull("card")){
						if(!jo.isNull("cardInfo")){
							JSONObject cardInfo = jo.getJSONObject("cardInfo");
							String cardNumber = cardInfo.getString("cardNumber");
							String mName = cardInfo.getString("mName");
							String mLogo = cardInfo.getString("mLogo");
							Intent intent = new Intent();
							intent.putExtra("cardNumber", cardNumber);
							intent.putExtra("mName", mName);
							intent.putExtra("mLogo", mLogo);
							intent.putExtra("title", "领取会员卡成功");
							intent.putExtra("storeId", storeid);
							intent.setClass(StoreSinglepage.this, ToReceiveVip.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent();
							// Without cardInfo, a true collect flag opens VipDetail with cardid
							// when the intent gave a store id, otherwise MemberDetail with pharid
							// if it is set.
							if(!jo.isNull("collect")&&jo.getBoolean("collect")){
								if(storeid!=null){
									intent.setClass(getApplicationContext(),VipDetail.class);
									intent.putExtra("vipCardid", cardid+"");
									startActivity(intent);
								}else if(pharid!=null){
									intent.putExtra("pahrmacistid", pharid);
									intent.setClass(this, MemberDetail.class);
									startActivity(intent);
								}
							}
						}
					}else {
						// A card object opens BinderVip with its cardholder, memcardno and
						// handset, plus storeid and pharid.
						JSONObject card=jo.getJSONObject("card");
						String cardholder=card.getString("cardholder");
						String memcardno=card.getString("memcardno");
						String handset=card.getString("handset");
						Intent intent = new Intent();
						intent.putExtra("cardholder", cardholder);
						intent.putExtra("memcardno", memcardno);
						intent.putExtra("handset", handset);
						intent.putExtra("storeid", storeid);
						intent.putExtra("pharid", pharid);
						intent.setClass(this, BinderVip.class);
						startActivity(intent);
					}
					// After any success branch, a server msg is also shown as a toast.
					if(!jo.isNull("msg")){
						showShortToast(jo.getString("msg"));
					}
				}else {
					// Failure shows the server msg, or a fallback text when there is none.
					if(!jo.isNull("msg")){
						showShortToast(jo.getString("msg"));
					}else{
						showShortToast("关注失败");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Failed requests get no handling here; if the detail request fails, drugstore stays null, so
	 * collect and address taps do nothing.
	 */
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		
	}
	@Override
	public void setRootView() {
		// Reads the store id from "storeId" and the name from "storename". An empty or missing id
		// calls finish, which only schedules closing, so the rest of this method still runs.
		setContentView(R.layout.activity_store_singlepage);
		setActionTitle("详情");
		storename=getIntent().getStringExtra("storename");
		storeid=getIntent().getStringExtra("storeId");
		if(!TextUtils.notEmpty(storeid)){
			finish();
		}
	}
	/**
	 * Holder for one support badge: a colour string for Color.parseColor, a short label and a
	 * display name.
	 */
	class Welfare{
		private String backgroundColor;
		private String abbreviation;
		private String displayName;
		public String getBackgroundColor() {
			return backgroundColor;
		}
		public void setBackgroundColor(String backgroundColor) {
			this.backgroundColor = backgroundColor;
		}
		public String getAbbreviation() {
			return abbreviation;
		}
		public void setAbbreviation(String abbreviation) {
			this.abbreviation = abbreviation;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public String toString(){
			return "[backgroundColor="+backgroundColor+",abbreviation="+abbreviation+",displayName="+displayName+"]"; 
		}
	}
	/**
	 * Holder for one shown review: score, author, creation time as text, and content.
	 */
	public class Evaluation implements Serializable{
		private double store_evaluation;
		private String userName;
		private String createdon;
		private String serviceContent;
		public double getStore_evaluation() {
			return store_evaluation;
		}

		public void setStore_evaluation(double store_evaluation) {
			this.store_evaluation = store_evaluation;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getCreatedon() {
			return createdon;
		}

		public void setCreatedon(String createdon) {
			this.createdon = createdon;
		}

		public String getServiceContent() {
			return serviceContent;
		}

		public void setServiceContent(String serviceContent) {
			this.serviceContent = serviceContent;
		}
		public String toString() {
			return "[store_evaluation="+store_evaluation+",userName="+userName+",createdon="+createdon+"serviceContent="+serviceContent+"]";
		};
	}
}
