package com.brivalio.brivalio2c.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Sets a text with its link as the content of the app's sharing service ("com.umeng.share", the
 * controller ActivitySetShare posts from); postShare opens the service's share board. The picture
 * is not sent: the share board takes text.
 */
public class ShareTo {
	private final Context context;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	public ShareTo(Context context, String content, String url, Bitmap image) {
		this.context = context;
		StringBuilder text = new StringBuilder();
		if (content != null) {
			text.append(content);
		}
		if (url != null) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(url);
		}
		mController.setShareContent(text.toString());
	}

	/** Opens the share board with the content. */
	public void postShare() {
		mController.openShare((Activity) context, false);
	}
}
