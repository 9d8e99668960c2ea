/*
 * Builds the personal-center screen that shows nickname and avatar and links to order lists by
 * status, VIP and coupon cards, collection, addresses, help, feedback, share, settings and the
 * profile page. onCreateView binds the views and registers this fragment as the click listener for
 * each row and the avatar. onResume reloads nickname and avatar from the "userinfo" preferences
 * and requests the usable-coupon count when BaseApplication.cardnum is still null or the inherited
 * sign1false flag was set by refreshCard. The server reply reaches onSuccess, which stores the
 * count in the shared static cache; no view in this fragment displays it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.BaseFragment;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.ActivitySetFeedback;
import com.brivalio.brivalio2c.activity.ActivitySetShare;
import com.brivalio.brivalio2c.activity.AddressList;
import com.brivalio.brivalio2c.activity.CardActivity;
import com.brivalio.brivalio2c.activity.Collection;
import com.brivalio.brivalio2c.activity.CouponActivity;
import com.brivalio.brivalio2c.activity.MyOrder;
import com.brivalio.brivalio2c.activity.PersonalInfo;
import com.brivalio.brivalio2c.activity.SetActivity;
import com.brivalio.brivalio2c.activity.WebViewActivity;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.PhotoUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;

public class MainFragment6 extends BaseFragment implements View.OnClickListener {
	private View view;
	private BaseActivity context;
	private RelativeLayout setlayout,address_layout,myshare_layout,vipcard_re,couponcard_re,help_re,yijian_re,daifukuan_re,daishouhuo_re,daipingjia_re,alldingdan_re,collectionlayout;

	private TextView nicknametxt;
	private ImageView headima;
	public String datad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a BaseActivity because its userBean and kJHttp are used later; another
		// host type makes this cast throw.
		context=(BaseActivity) getActivity();
		view=inflater.inflate(R.layout.main_fragment6, null);

		initView();
		initEvent();
		return view;
	}


	private void initView() {
		setlayout=(RelativeLayout) view.findViewById(R.id.mainf6_set_re);
		address_layout=(RelativeLayout) view.findViewById(R.id.mainf6_address_re);
		myshare_layout=(RelativeLayout) view.findViewById(R.id.mainf6_share_re);
		vipcard_re=(RelativeLayout) view.findViewById(R.id.mainf6_vipcard_re);
		couponcard_re=(RelativeLayout) view.findViewById(R.id.mainf6_couponcard_re);
		help_re=(RelativeLayout) view.findViewById(R.id.mainf6_help_re);
		yijian_re=(RelativeLayout) view.findViewById(R.id.mainf6_yijian_re);
		daifukuan_re=(RelativeLayout) view.findViewById(R.id.mainf6_daifukuan_re);
		daishouhuo_re=(RelativeLayout) view.findViewById(R.id.mainf6_daishouhuo_re);
		daipingjia_re=(RelativeLayout) view.findViewById(R.id.mainf6_daipingjia_re);
		alldingdan_re=(RelativeLayout) view.findViewById(R.id.mainf6_alldingdan_re);
		// The avatar view keeps the mainf4_head_ima id, which onClick matches to open the profile
		// screen.
		headima=(ImageView) view.findViewById(R.id.mainf4_head_ima);
		collectionlayout=(RelativeLayout) view.findViewById(R.id.mainf6_shoucang_re);
		nicknametxt=(TextView) view.findViewById(R.id.Personalcenter_nickname_txt);
		// Initial nickname from the user bean; onResume overwrites it with the value saved in
		// preferences.
		nicknametxt.setText(context.userBean.getNickName());

	}


	// 获取可用优惠券数量
	private void intenet() {
		String path=HttpInterface.path+"coupon/get_usable_count_by_user";
		HttpParams params =new HttpParams();
		params.put("token", context.userBean.getToken());
		// Passing this fragment as the callback routes the reply to onSuccess here.
		HttpUtils_2.HttpRequest(context.kJHttp, path, params, MainFragment6.this,true);
	}


	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences  sp= context.getSharedPreferences("userinfo", Context.MODE_PRIVATE); 
		nicknametxt.setText(sp.getString("nickName", ""));
		// A non-empty stored photo URL is loaded at 200x200, with the bean's default photo as
		// fallback.
		if(sp.getString("photo", null)!=null&&!sp.getString("photo", null).equals("")){
			PhotoUtils.displayImage(context, sp.getString("photo", ""), headima, context.userBean.getDefaultPhoto(), 200, 200, 0);
		}else{
			// The default of 1 for a missing "sex" key means only an explicit 0 selects the female
			// placeholder.
			if(sp.getInt("sex", 1)==0){
				headima.setImageResource(R.drawable.women_da);
			}else{
				headima.setImageResource(R.drawable.man_da);
			}
		}
		// Unlike the cached-display path in the sibling fragment, nothing is shown here; the
		// request only fills the shared cache when it is empty or a refresh was requested.
		if(BaseApplication.cardnum==null||sign1false){
			intenet();
		}

	}


	private void initEvent() {
		setlayout.setOnClickListener(this);
		collectionlayout.setOnClickListener(this);
		address_layout.setOnClickListener(this);
		myshare_layout.setOnClickListener(this);
		couponcard_re.setOnClickListener(this);
		vipcard_re.setOnClickListener(this);
		help_re.setOnClickListener(this);
		yijian_re.setOnClickListener(this);
		daifukuan_re.setOnClickListener(this);
		daishouhuo_re.setOnClickListener(this);
		daipingjia_re.setOnClickListener(this);
		alldingdan_re.setOnClickListener(this);
		// The avatar itself is clickable and leads to the personal info screen.
		headima.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// A single Intent is reused; each case adds its own extras and target class before
		// starting it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.Personalcenter_Personalinfo_layout:
			intent.setClass(context, PersonalInfo.class);
			startActivity(intent);
			break;
			case R.id.mainf4_head_ima:
				  intent = new Intent();
				 intent.setClass(context, PersonalInfo.class);
				 startActivity(intent);
			 break;
		case R.id.mainf6_daifukuan_re:
			// The four order rows open the same MyOrder screen and differ only in the "type"
			// extra: "one", "two", "three" or "four".
			intent.putExtra("type", "one");
			intent.setClass(context, MyOrder.class);
			startActivity(intent);

			break;
		case R.id.mainf6_daishouhuo_re:
			intent.putExtra("type", "two");
			intent.setClass(context, MyOrder.class);
			startActivity(intent);
			break;
		case R.id.mainf6_daipingjia_re:
			intent.putExtra("type", "three");
			intent.setClass(context, MyOrder.class);
			startActivity(intent);
			break;
		case R.id.mainf6_alldingdan_re:
			intent.putExtra("type", "four");
			intent.setClass(context, MyOrder.class);
			startActivity(intent);
			break;	
		case R.id.mainf6_vipcard_re:
			// VIP and coupon rows both pass "VipOrCoupon" but open different activities,
			// CardActivity and CouponActivity.
			intent.putExtra("VipOrCoupon", "vip");
			intent.setClass(context, CardActivity.class);
			startActivity(intent);
			break;
		case R.id.mainf6_couponcard_re:
			intent.putExtra("VipOrCoupon", "coupon");
			intent.setClass(context, CouponActivity.class);
			startActivity(intent);
			break;
		case R.id.mainf6_shoucang_re:
			intent.setClass(context, Collection.class);
			startActivity(intent);
			break;
		case R.id.mainf6_address_re:
			intent.setClass(context, AddressList.class);
			startActivity(intent);
			break;
		case R.id.mainf6_help_re:
			// The help page is a server URL built from HttpInterface.path and handed to
			// WebViewActivity in the "path" extra.
			String path=HttpInterface.path+"help/index";
			intent.setClass(context, WebViewActivity.class);
		    intent.putExtra("path", path);
			startActivity(intent);
			break;
		case R.id.mainf6_yijian_re:

			intent.setClass(context, ActivitySetFeedback.class);
			startActivity(intent);
			break;
		case R.id.mainf6_share_re:

			intent.setClass(context, ActivitySetShare.class);
			startActivity(intent);
			break;
		case R.id.mainf6_set_re:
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
		// Replies for the TOKENPASS URL are ignored here.
		if(!url.equals(HttpInterface.TOKENPASS)){
			// Cleared before parsing, so a failed parse still ends the forced refresh and later
			// resumes rely on whatever is cached.
			sign1false=false;
			try {
				JSONObject jsonObject = new JSONObject(t);
				HttpResponseBean.jsonResolve(jsonObject);
				JSONObject drugclassabc = new JSONObject(t);
				if (!drugclassabc.isNull("success")){
					if(drugclassabc.getBoolean("success")){
						String num=drugclassabc.getString("result");
						// Stored whenever success is true, including "0", so later resumes skip
						// the request until refreshCard is called.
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
	 * Sets the flag so the next onResume requests the coupon count again.
	 */
	public void refreshCard() {
		sign1false=true;
	}
}
