// Stand-in for the Umeng social SDK's UMSocialService (sharing is a service that can't be had):
// it keeps the content set to share; postShare reports to the listener, on the main thread, onStart
// then onComplete with StatusCode.ST_CODE_SDK_NO_OAUTH: nothing is shared. openShare's share
// board is Android's share sheet, given the kept content.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SocializeEntity entity;

	UMSocialService(String descriptor) {
		this.entity = new SocializeEntity(descriptor);
	}

	public void setShareContent(String content) {
		entity.setShareContent(content);
	}

	/** Opens the share board (the system share sheet) with the content set. */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, entity.getShareContent());
		activity.startActivity(Intent.createChooser(send, "分享"));
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, StatusCode.ST_CODE_SDK_NO_OAUTH, entity);
			}
		});
	}
}
