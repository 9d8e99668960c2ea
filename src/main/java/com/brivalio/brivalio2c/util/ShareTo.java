package com.brivalio.brivalio2c.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Shares a text with its link through the system share sheet (the sharing service the app used
 * is not part of this build). The picture is not sent: the sheet takes text.
 */
public class ShareTo {
	private final Context context;
	private final String content;
	private final String url;

	public ShareTo(Context context, String content, String url, Bitmap image) {
		this.context = context;
		this.content = content;
		this.url = url;
	}

	/** Opens the share sheet with the content followed by the link. */
	public void postShare() {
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
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, content);
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(send, "分享");
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
