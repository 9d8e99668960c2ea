/*
 * Offers four share targets for an invitation message. onCreate builds a ShareTo with the fixed
 * text, the invitation link with the current user's id appended, and the app icon as a bitmap.
 * Each tapped row calls performShare with its matching platform. performShare hands the platform
 * and this activity to the Umeng UMSocialService, and a toast reports a successful post.
 */
package com.brivalio.brivalio2c.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.ShareTo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class ActivitySetShare extends BaseActivity implements View.OnClickListener{
	private TextView popwindow;
	private LinearLayout weixin,weibo,qq,pengyouquan;
	/**
	 * Obtained once per activity instance from the factory with the com.umeng.share descriptor,
	 * and used by every share call.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private ActivitySetShare context;
	private String sharecontent = "下载注册药店加，立刻领取优惠券！让买药更加便捷实惠！";
	/**
	 * onCreate appends the user's id to the end of this string; for example, id 57 produces a link
	 * ending in shareuserid=57.
	 */
	private String shareurl = "http://app.example/wxspread/wx/introduce?shareuserid=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_acticity_share);
		setActionTitle("分享给好友");
		// context must be set before ShareTo is built and before any click, because both the
		// constructor call and performShare's listener use it.
		context=this;
		initViews();
		initEvents();
		
		/** 从图片资源得到bitmap */
		new ShareTo(context, sharecontent, shareurl+userBean.getId(),PhotoUtils.resourceToBitmap(context, R.drawable.app_icon));
	}

	@Override
	protected void initViews() {
		popwindow=(TextView) findViewById(R.id.popwindow);
		weixin=(LinearLayout) findViewById(R.id.weixin);
		weibo=(LinearLayout) findViewById(R.id.weibo);
		qq=(LinearLayout) findViewById(R.id.qq);
		pengyouquan=(LinearLayout) findViewById(R.id.pengyouquan);		
	}

	@Override
	protected void initEvents() {
		popwindow.setOnClickListener(this);
		weixin.setOnClickListener(this);
		weibo.setOnClickListener(this);
		qq.setOnClickListener(this);
		pengyouquan.setOnClickListener(this);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	@Override
	public void onClick(View arg0) {
		// The popwindow view is also registered with this listener but has no case here, so
		// tapping it falls through without any action.
		switch (arg0.getId()) {
			case R.id.qq:
				performShare(SHARE_MEDIA.QQ);
				break;

			case R.id.weixin:
				performShare(SHARE_MEDIA.WEIXIN);
				break;

			case R.id.weibo:
				performShare(SHARE_MEDIA.SINA);
				break;

			case R.id.pengyouquan:
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
		}
		
	}
	
	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {
		    @Override
		    public void onStart() {
		     
		    }

		    @Override
		    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		        String showText = platform.toString();
		        if (eCode == 200) {
		            showText += "平台分享成功";
					Toast.makeText(context, showText, 0).show();
		        } 
		    }
		});
    }
	
	@Override
	public void onPreStart(String url) {

	}

	@Override
	public void onFinish(String url) {

	}

	@Override
	public void onSuccess(String url, String t) {
		super.onSuccess(url, t);

	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {

	}
}
