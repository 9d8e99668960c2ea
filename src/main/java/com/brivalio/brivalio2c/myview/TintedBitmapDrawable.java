package com.brivalio.brivalio2c.myview;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap resource drawn in one colour: every pixel keeps its alpha and takes the tint, so one
 * shape image serves every coupon colour.
 */
public class TintedBitmapDrawable extends BitmapDrawable {

	public TintedBitmapDrawable(Resources res, int resId, int tint) {
		super(res, BitmapFactory.decodeResource(res, resId));
		setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
	}
}
