// Stand-in for the Umeng social SDK's UMSocialService (sharing is a service that can't be had):
// postShare reports to the listener, on the main thread, onStart
// then onComplete with StatusCode.ST_CODE_SDK_NO_OAUTH: nothing is shared.
package com.umeng.socialize.controller;

import android.content.Context;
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
