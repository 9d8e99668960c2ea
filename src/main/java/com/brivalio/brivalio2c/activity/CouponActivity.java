/*
 * Shows the signed-in user's coupons as a paged list inside a ListLXFragment. Pages of 8 come from
 * the coupon/home endpoint and are appended to couponList, which CouponAdapter reads directly.
 * Scrolling to the bottom raises pageindex and asks for the next page, and onFailure lowers it
 * again if that request fails. Tapping a row opens a dialog with the coupon's details, a barcode
 * and a use button that shows a toast, opens a web page, opens a goods list or queries
 * mstore/storelist. Every response arrives in onSuccess, which chooses its branch by the request
 * URL.
 */
package com.brivalio.brivalio2c.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.bean.CardBean;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
import com.brivalio.brivalio2c.fragment.ListLXFragment;
import com.brivalio.brivalio2c.myview.RoundImageView;
import com.brivalio.brivalio2c.myview.TintedBitmapDrawable;
import com.brivalio.brivalio2c.qrcode.CreatBarcodeUtil;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.LoadMoreListview;

/**
 * 我的优惠券
 */
public class CouponActivity extends LXActivity implements View.OnClickListener{
	
	/**
	 * Created in initWidget and used by initEvent, initData and the network callbacks, so
	 * initWidget has to run before any of them.
	 */
	private ListLXFragment couponFragment;
	
	private CouponAdapter couponAda;
	/**
	 * Holds every page loaded so far and is never cleared here. Each successful page adds up to 8
	 * entries, and the adapter and row taps index into it.
	 */
	private List<CardBean> couponList=new ArrayList<CardBean>();
	/**
	 * Holds only the most recently opened detail dialog, so onClick can dismiss it when R.id.re is
	 * tapped. Each row tap replaces it.
	 */
	private Dialog dialog;
	
	@Override
	public void setRootView() {
		// The layout supplies the R.id.root container that initData fills with the fragment.
		setContentView(R.layout.empty_layout);
		setActionTitle("我的优惠券");
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The base handling runs first, then the home button closes the screen. True is returned
		// for every item.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	
	@Override
	public void initWidget() {
		couponFragment = new ListLXFragment();
	}

	@Override
	public void initEvent() {
		couponAda=new CouponAdapter();
		couponFragment.setOnScrollListener(new LoadMoreListview.OnScrollPositionListener() {
			@Override
			public void onScrollTop(ListView v) {
				
			}
			@Override
			public void onScrollBotton(ListView v) {
				 // pageindex is raised before the request so intenet sends the next page number.
				 // onFailure lowers it again if that page fails.
				 pageindex++;
				 intenet();
			}
		});
		couponFragment.setItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps at or past the number of loaded coupons are ignored.
				if(couponList.size()>position){
					// It is final so the dialog's listeners can capture it.
					final CardBean cb=couponList.get(position);
					dialog = new Dialog(CouponActivity.this, R.style.dialog);
					View contentView = LayoutInflater.from(CouponActivity.this).inflate(
							R.layout.coupon_dialog_delite, null);
					dialog.setContentView(contentView);
					dialog.setCanceledOnTouchOutside(true);
					RelativeLayout dialogly=(RelativeLayout) contentView.findViewById(R.id.re);
					RelativeLayout couponDialog_coupon_detail=(RelativeLayout) contentView. findViewById(R.id.couponDialog_coupon_detail);
					ImageButton usebutton=(ImageButton) contentView.findViewById(R.id.couponDialog_use_button);
					RoundImageView couponDialog_ima=(RoundImageView) contentView.findViewById(R.id.coupon_dialog_ima);
					ImageView couponDialog_bar_code=(ImageView) contentView.findViewById(R.id.couponDialog_bar_code);
					TextView couponDialog_store_name=(TextView) contentView.findViewById(R.id.couponDialog_store_name);
					TextView couponDialog_coupon_name=(TextView) contentView.findViewById(R.id.couponDialog_coupon_name);
					TextView couponDialog_tiaojian=(TextView) contentView.findViewById(R.id.couponDialog_tiaojian);
					TextView couponDialog_shijian=(TextView) contentView.findViewById(R.id.couponDialog_shijian);
					TextView couponDialog_code=(TextView) contentView.findViewById(R.id.couponDialog_code);
					TextView couponDialog_detail_txt=(TextView) contentView.findViewById(R.id.couponDialog_detail_txt);
					
					usebutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(cb.getType().equals("3")){//礼品券仅线下使用
								dialog.dismiss();
								showShortToast("仅线下使用");
							}else{
								Intent intent=new Intent();
								// A non-empty URL wins over the limited-goods flag. Only when
								// neither applies is the store list requested, and the result is
								// handled in the mstore/storelist branch of onSuccess.
								if(cb.getImduseUrl()!=null&&!cb.getImduseUrl().equals("")){//判断有没有url链接
									intent.setClass(CouponActivity.this,WebViewActivity.class);
									intent.putExtra("path", cb.getImduseUrl());
									startActivity(intent);
								}else{
									if(cb.isLimitGoods()){//判断是否指定商品
										intent.setClass(CouponActivity.this,SpecifiedGoods.class);
										intent.putExtra("couponId", cb.getId());
										intent.putExtra("mercode", cb.getMerCode());
										startActivity(intent);
									}else{
										HttpParams params=new HttpParams();
										params.put("token",userBean.getToken());
										params.put("longitude", centreAddress.getLongitude()+"");
										params.put("latitude", centreAddress.getLatitude()+"");
										params.put("mercode",cb.getMerCode());
										HttpUtils_2.HttpRequest(kJHttp,HttpInterface.path+"mstore/storelist", params, CouponActivity.this,true);
									}
								}
							}
						}
					});

					// Clicks on the outer layout reach the activity's onClick, which dismisses
					// this dialog.
					dialogly.setOnClickListener(CouponActivity.this);
					couponDialog_coupon_detail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(CouponActivity.this,CouponDetails.class);
							intent.putExtra("couponId", cb.getId());
							startActivity(intent);
						}
					});

					couponDialog_tiaojian.setText(cb.getDescription());
					couponDialog_store_name.setText(cb.getMerName());
					couponDialog_coupon_name.setText(cb.getTitle());
					// The validity period is shown as start and end joined by a hyphen.
					couponDialog_shijian.setText(cb.getBecomeEffectiveTime()+"-"+cb.getLoseEffectiveTime());
					couponDialog_code.setText(cb.getCardNumber());
					// Color.parseColor takes strings such as #RRGGBB and throws
					// IllegalArgumentException for text it cannot read.
					couponDialog_detail_txt.setTextColor(Color.parseColor(cb.getColor()));
					PhotoUtils.displayImage(CouponActivity.this, cb.getMerLogo(), couponDialog_ima, R.drawable.defaultp);
					// The use button's image is the rounded shape tinted with the coupon's own
					// colour.
					TintedBitmapDrawable tintedDrawable=new TintedBitmapDrawable(getResources(), R.drawable.youhuiquan_yuanjiaojuxing, Color.parseColor(cb.getColor()));
					usebutton.setImageDrawable(tintedDrawable);
					//生成一维码
					if (cb.getCardNumber()!=null&&!cb.getCardNumber().equals("")) {
						// The barcode is sized from the image view's current width and height,
						// which are read before the dialog is shown.
						couponDialog_bar_code.setImageBitmap(CreatBarcodeUtil.creatBarcode(CouponActivity.this,cb.getCardNumber(),couponDialog_bar_code.getWidth(),couponDialog_bar_code.getHeight(),false));
					}
					// The dialog is shown only after every view has been bound.
					dialog.show();
				}
			}
		});
	}

	@Override
	public void initData() {
		// The first page is requested with the inherited pageindex. The adapter is attached later,
		// in onSuccess, when pageindex is 1.
		intenet();
		changeFragment(R.id.root, couponFragment);
	}
	/**
	 * Requests one page of 8 coupons for the current pageindex. The reply goes to the coupon/home
	 * branch of onSuccess.
	 */
	private void intenet() {
		HttpParams httpParams=new HttpParams();
		httpParams.put("token", userBean.getToken());
		httpParams.put("pageIndex", pageindex);
		httpParams.put("pageSize", 8);
		HttpUtils_2.HttpRequest(kJHttp, HttpInterface.path+"coupon/home", httpParams,this,false);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch(v.getId()){
		
		case R.id.re:
			// The dialog is dismissed only when it is currently visible.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			break;
		}
	}
	
	@Override
	public void onPreStart(String url) {
		// A loading dialog is shown for every request, and onFailure and onFinish dismiss it.
		showLoadingDialog();
		super.onPreStart(url);
	}
	
	public void onSuccess(String url,String t){
		super.onSuccess(url,t);
		// Responses for TOKENPASS are skipped. Any other reply must parse as JSON with success set
		// to true, otherwise its msg is toasted. Any exception while parsing, including a missing
		// key, ends in the generic data-error toast.
		if(!url.equals(HttpInterface.TOKENPASS)){
			try {
				JSONObject jo=new JSONObject(t);
				if(!jo.isNull("success") && jo.getBoolean("success")){
						if (url.equals(HttpInterface.path+"coupon/home")) {
							// The nextPage flag goes to the fragment so it knows whether more
							// pages remain.
							isNextPage= jo.getBoolean("nextPage");
							couponFragment.setNextPage(isNextPage);
							JSONArray dataList= jo.getJSONArray("dataList");
							for (int i = 0; i <dataList.length(); i++) {
								JSONObject jo4= dataList.getJSONObject(i);
								CardBean cb=new CardBean();
								// Each field is copied only when present and not null, so an
								// absent field leaves whatever the CardBean already holds.
								if(!jo4.isNull("merLogo")){
									String merLogo  = jo4.getString("merLogo");
									cb.setMerLogo(merLogo);
								}
								if(!jo4.isNull("merName")){
									String merName=jo4.getString("merName");
									cb.setMerName(merName);
								}
								if(!jo4.isNull("money")){
									String money=jo4.getString("money");
									cb.setMoney(money);
								}
								if(!jo4.isNull("loseEffectiveTime")){
									String loseEffectiveTime=jo4.getString("loseEffectiveTime");
									cb.setLoseEffectiveTime(loseEffectiveTime);
								}
								if(!jo4.isNull("becomeEffectiveTime")){
									String becomeEffectiveTime=jo4.getString("becomeEffectiveTime");
									cb.setBecomeEffectiveTime(becomeEffectiveTime);
								}
								if(!jo4.isNull("color")){
									String color=jo4.getString("color");
									cb.setColor(color);
								}
								if(!jo4.isNull("title")){
									String title=jo4.getString("title");
									cb.setTitle(title);
								}
								if(!jo4.isNull("merCode")){
									String merCode=jo4.getString("merCode");
									cb.setMerCode(merCode);
								}
								if(!jo4.isNull("type")){
									String type=jo4.getString("type");
									cb.setType(type);
								}
								if(!jo4.isNull("description")){
									String description=jo4.getString("description");
									cb.setDescription(description);
								}
								if(!jo4.isNull("imduseUrl")){
									String imduseUrl=jo4.getString("imduseUrl");
									cb.setImduseUrl(imduseUrl);
								}
								if(!jo4.isNull("cardNumber")){
									// The card number is used for the barcode and the code text in
									// the dialog.
									String id=jo4.getString("cardNumber");
									cb.setCardNumber(id);
								}
								if(!jo4.isNull("couponId")){
									String couponId=jo4.getString("couponId");
									// couponId becomes the bean's id, which the details and goods
									// screens receive as the couponId extra.
									cb.setId(couponId);
								}
								if(!jo4.isNull("isLimitGoods")){
									// org.json getBoolean accepts a real boolean or the strings
									// "true" and "false", and throws for anything else.
									cb.setLimitGoods(jo4.getBoolean("isLimitGoods"));
								}
								if(!jo4.isNull("limitMoney")){
									String limitMoney=jo4.getString("limitMoney");
									cb.setMoneyLimit(limitMoney);
								}
								couponList.add(cb);
							}
							// The first page attaches the adapter, and later pages only notify it,
							// since the same list backs both. For example, page 1 with 8 coupons
							// calls setAdapter, and page 2 with 5 more gives 13 rows and calls
							// notifyDataSetChanged.
							if(pageindex==1){
								couponFragment.setAdapter(couponAda);
							}else{
								couponAda.notifyDataSetChanged();
							}
							if (couponList.isEmpty()) {
								// When nothing was loaded, the empty-state image replaces the
								// list.
								cutLayout("", null, R.drawable.no_ticket);
							}
						}else if(url.equals(HttpInterface.path+"mstore/storelist")){
							JSONObject obj = jo.getJSONObject("obj");
							// Only the first store in mainValue is used, and only if it carries a
							// storeid. An empty array shows the no-store toast.
							JSONArray mainValue = obj.getJSONArray("mainValue");
							if(mainValue!=null&&mainValue.length()>0){
								JSONObject mv = mainValue.getJSONObject(0);
								if (!mv.isNull("storeid")) {
									Intent i = new Intent();
									i.setClass(this, StoreSingePageActivity.class);
									DrugStoreBean dsb = new DrugStoreBean();
									dsb.setId(mv.getString("storeid"));
									i.putExtra("DrugStoreBean", dsb);
									startActivity(i);
								}
							}else{
								showShortToast("暂无门店");
							}
						}
				}else{
					showShortToast(jo.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast("数据异常");
			}
		}
	}
	
	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
		dismissLoadingDialog();
		// Only a failed page request is rolled back, and only above 1, so the first page stays at
		// 1. For example, if page 3 fails, pageindex returns to 2 and the next bottom scroll asks
		// for 3 again.
		if (url.equals(HttpInterface.path+"coupon/home") && pageindex > 1) {
			pageindex--;
		}
		super.onFailure(url, errorNo, strMsg);
	}
	
	@Override
	public void onFinish(String url) {
		dismissLoadingDialog();
		// Runs after each request, whether it succeeded or failed, so the fragment is marked as
		// finished loading either way.
		couponFragment.setLoadComplete(true);
		super.onFinish(url);
	}
	
	
	
	/**
	 * Reads couponList directly, and each item's id is simply its position.
	 */
	private class CouponAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below is set again on each call.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.card_youhuijuan_new,null);
			}
			
			CardBean cb=couponList.get(position);
			
			TextView title=(TextView) convertView.findViewById(R.id.card_title);
			TextView gongsi=(TextView) convertView.findViewById(R.id.card_gongsi);
			TextView youxiaoqi=(TextView) convertView.findViewById(R.id.card_youxiaoqi);
			TextView miane=(TextView) convertView.findViewById(R.id.textView11);
			TextView sign=(TextView) convertView.findViewById(R.id.textView1);
			TextView sign_zhe=(TextView) convertView.findViewById(R.id.textView2);
			TextView quan_type=(TextView) convertView.findViewById(R.id.textView12);
			ImageView gift=(ImageView) convertView.findViewById(R.id.gift_ima);
			View lay = convertView.findViewById(R.id.lay_xia);
			
			// mutate() gives this row its own copy of the background, so the colour change does
			// not spread to other rows that share the drawable's state.
			GradientDrawable gb = (GradientDrawable) lay.getBackground().mutate();
			gb.setColor(Color.parseColor(cb.getColor()));
			
			title.setText(cb.getTitle());
			// The limit is parsed as a number. For example, "50" shows 满50元可用, with the
			// specified-goods note added when the coupon is limited to certain goods, while "0" or
			// less shows no limit.
			if(Double.parseDouble(cb.getMoneyLimit())>0){
				if(cb.isLimitGoods()){
					gongsi.setText("满"+cb.getMoneyLimit()+"元可用(指定商品)");
				}else{
					gongsi.setText("满"+cb.getMoneyLimit()+"元可用");
				}
			}else{
				gongsi.setText("无限制");
			}
			miane.setText(cb.getMoney());
			miane.setTextColor(Color.parseColor(cb.getColor()));
			sign.setTextColor(Color.parseColor(cb.getColor()));
			sign_zhe.setTextColor(Color.parseColor(cb.getColor()));
			youxiaoqi.setText(cb.getBecomeEffectiveTime()+"-"+cb.getLoseEffectiveTime());
			
			
			
			// Types 2 and 4 show ￥ and the amount, type 1 shows 折 and the amount, and type 3 hides
			// the amount and shows the gift image. Visibilities change only for these four types.
			if(cb.getType().equals("2")){
				sign.setText("￥");
				quan_type.setText("抵价券");
				sign.setVisibility(View.VISIBLE);
				sign_zhe.setVisibility(View.GONE);
				gift.setVisibility(View.GONE);
				miane.setVisibility(View.VISIBLE);
			}else if(cb.getType().equals("1")){
				sign_zhe.setText("折");
				quan_type.setText("折扣券");
				sign_zhe.setVisibility(View.VISIBLE);
				sign.setVisibility(View.GONE);
				gift.setVisibility(View.GONE);
				miane.setVisibility(View.VISIBLE);
			}else if(cb.getType().equals("3")){
				sign.setText("");
				quan_type.setText("礼品券");
				sign.setVisibility(View.GONE);
				sign_zhe.setVisibility(View.GONE);
				miane.setVisibility(View.GONE);
				gift.setVisibility(View.VISIBLE);
			}else if(cb.getType().equals("4")){
				sign.setText("￥");
				quan_type.setText("现金券");
				sign.setVisibility(View.VISIBLE);
				sign_zhe.setVisibility(View.GONE);
				gift.setVisibility(View.GONE);
				miane.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
	
	
}
