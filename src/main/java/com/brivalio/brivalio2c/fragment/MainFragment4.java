/*
 * Builds a personal-center screen showing the user's nickname, account phone, avatar and a badge
 * with the count of usable coupons, plus rows that open order, card, settings, address, share,
 * profile and collection screens. onCreateView binds views and click handlers; onResume refreshes
 * profile data from the "userinfo" preferences and either shows the coupon count cached in
 * BaseApplication.cardnum or requests it from the server. The server reply comes back through
 * onSuccess, which updates the badge and the shared cache. refreshCard sets the inherited
 * sign1false flag so the next onResume fetches again instead of using the cache.
 */
package com.brivalio.brivalio2c.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.BaseFragment;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.ActivitySetShare;
import com.brivalio.brivalio2c.activity.AddressList;
import com.brivalio.brivalio2c.activity.CardActivity;
import com.brivalio.brivalio2c.activity.Collection;
import com.brivalio.brivalio2c.activity.MyOrder;
import com.brivalio.brivalio2c.activity.PersonalInfo;
import com.brivalio.brivalio2c.activity.SetActivity;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class MainFragment4 extends BaseFragment implements View.OnClickListener {
	private View view;
	private BaseActivity context;
	private LinearLayout orderlayout,cardlayout,setlayout,address_layout,myshare_layout,personalinfolayout,collectionlayout;
	private TextView accounttxt,nicknametxt;
	private ImageView headima;
	private TextView cardnum_txt;
	public String datad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must be a BaseActivity, since its userBean and kJHttp are used
		// throughout; any other host makes this cast throw.
		context=(BaseActivity) getActivity();
		view=inflater.inflate(R.layout.main_fragment4, null);

		// initView must run first because initEvent attaches listeners to the fields it fills.
		initView();
		initEvent();
		return view;
	}


	private void initView() {
		orderlayout=(LinearLayout) view.findViewById(R.id.Personalcenter_order_layout);
		cardlayout=(LinearLayout) view.findViewById(R.id.Personalcenter_card_layout);
		setlayout=(LinearLayout) view.findViewById(R.id.Personalcenter_set_layout);
		address_layout=(LinearLayout) view.findViewById(R.id.Personalcenter_address_layout);
		myshare_layout=(LinearLayout) view.findViewById(R.id.Personalcenter_myshare_layout);
		personalinfolayout=(LinearLayout) view.findViewById(R.id.Personalcenter_Personalinfo_layout);
		headima=(ImageView) view.findViewById(R.id.mainf4_head_ima);
		collectionlayout=(LinearLayout) view.findViewById(R.id.Personalcenter_mycollection_layout);
		nicknametxt=(TextView) view.findViewById(R.id.Personalcenter_nickname_txt);
		accounttxt=(TextView) view.findViewById(R.id.Personalcenter_account_txt);
		// This text comes from the in-memory user bean; onResume replaces it with the nickname
		// stored in preferences.
		nicknametxt.setText(context.userBean.getNickName());
		accounttxt.setText("账号："+context.userBean.getPhone());
		cardnum_txt=(TextView) view.findViewById(R.id.mainf4_cardnum_txt);

	}
	
	
	// 获取可用优惠券数量
	private void intenet() {
		// This fragment is passed as the callback, so the reply lands in onSuccess below.
		String path=HttpInterface.path+"coupon/get_usable_count_by_user";
		HttpParams params =new HttpParams();
		params.put("token", context.userBean.getToken());
		HttpUtils_2.HttpRequest(context.kJHttp, path, params, MainFragment4.this,true);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences  sp= context.getSharedPreferences("userinfo", Context.MODE_PRIVATE); 
		nicknametxt.setText(sp.getString("nickName", ""));
		// A stored photo URL that is neither missing nor empty is loaded at 200x200 with the
		// bean's default photo as fallback.
		if(sp.getString("photo", null)!=null&&!sp.getString("photo", null).equals("")){
			PhotoUtils.displayImage(context, sp.getString("photo", ""), headima, context.userBean.getDefaultPhoto(), 200, 200, 0);
		}else{
			// A missing "sex" key defaults to 1, so only an explicit 0 shows the female
			// placeholder.
			if(sp.getInt("sex", 1)==0){
				headima.setImageResource(R.drawable.women_da);
			}else{
				headima.setImageResource(R.drawable.man_da);
			}
		}
		// The cache is used only when a count exists and no refresh was requested; for example,
		// cardnum "3" shows "3", while "0" hides the badge.
		if(BaseApplication.cardnum!=null&&!sign1false){
			if(Integer.valueOf(BaseApplication.cardnum)>0){
				cardnum_txt.setVisibility(View.VISIBLE);
				cardnum_txt.setText(BaseApplication.cardnum);
			}else{
				cardnum_txt.setVisibility(View.GONE);
			}
		}else{
			// Runs when nothing is cached yet or refreshCard set the flag; the badge keeps its
			// previous state until the reply arrives.
			intenet();
		}

	}


	private void initEvent() {
		orderlayout.setOnClickListener(this);
		cardlayout.setOnClickListener(this);
		setlayout.setOnClickListener(this);
		collectionlayout.setOnClickListener(this);
		personalinfolayout.setOnClickListener(this);
		address_layout.setOnClickListener(this);
		myshare_layout.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// One Intent serves every case; each branch sets only its own target and extras.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.Personalcenter_Personalinfo_layout:
			intent.setClass(context, PersonalInfo.class);
			startActivity(intent);
			break;
		case R.id.Personalcenter_order_layout:
			intent.putExtra("storeid", "1");
			intent.setClass(context, MyOrder.class);
			startActivity(intent);
			break;
		case R.id.Personalcenter_card_layout:
			intent.setClass(context, CardActivity.class);
			startActivity(intent);
			break;
		case R.id.Personalcenter_address_layout:
			intent.setClass(context, AddressList.class);
			startActivity(intent);
			break;
		case R.id.Personalcenter_mycollection_layout:
			intent.setClass(context, Collection.class);
			startActivity(intent);
			break;
		case R.id.Personalcenter_myshare_layout:

			intent.setClass(context, ActivitySetShare.class);
			startActivity(intent);
			break;
		case R.id.Personalcenter_set_layout:
			intent.setClass(context, SetActivity.class);
			startActivity(intent);
			break;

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
		super.onSuccess(url, t);
		// Replies for the TOKENPASS URL are not coupon counts, so they are skipped here.
		if(!url.equals(HttpInterface.TOKENPASS)){
			// The flag is cleared before parsing, so even a malformed reply ends the forced
			// refresh and later resumes read the cache.
			sign1false=false;
			try {
				JSONObject jsonObject = new JSONObject(t);
				HttpResponseBean.jsonResolve(jsonObject);
				JSONObject drugclassabc = new JSONObject(t);
				if (!drugclassabc.isNull("success")){
					if(drugclassabc.getBoolean("success")){
						String num=drugclassabc.getString("result");
						// For example, result "5" shows the badge with "5"; "", "0" or a negative
						// number hides it.
						if(num!=null&&!num.equals("")&&!num.equals("0")&&Integer.valueOf(num)>0){
							cardnum_txt.setVisibility(View.VISIBLE);
							cardnum_txt.setText(num);
						}else{
							cardnum_txt.setVisibility(View.GONE);
						}
						// The count is cached even when zero, so onResume can hide the badge
						// without a new request.
						BaseApplication.cardnum=num;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(String url,int errorNo, String strMsg) {

	}

	/**
	 * Takes effect only on the next onResume, which then calls the server.
	 */
	public void refreshCard() {
		sign1false=true;
	}
}
