// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: icons from app resources (through the
// context given to SDKInitializer) or from bitmaps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	/** Size used for a drawable without an intrinsic size (e.g. a colour). */
	private static final int DEFAULT_SIZE = 48;

	public static BitmapDescriptor fromResource(int resourceId) {
		Context ctx = SDKInitializer.getContext();
		if (ctx == null) {
			throw new IllegalStateException("SDKInitializer.initialize must be called first");
		}
		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
		if (bm == null) {
			// Not a bitmap file (an XML drawable): draw it.
			Drawable d = ctx.getResources().getDrawable(resourceId, ctx.getTheme());
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : DEFAULT_SIZE;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : DEFAULT_SIZE;
			bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bm));
		}
		return new BitmapDescriptor(bm);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
