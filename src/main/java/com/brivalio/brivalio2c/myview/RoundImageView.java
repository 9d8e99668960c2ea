/*
 * Clips the ImageView's normal drawing to a circle centred in the padded area, with a radius of
 * half the shorter side.
 */
package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to a circle, the largest that fits the view.
 */
public class RoundImageView extends ImageView {
	private final Path clip = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Padding is removed first so the circle stays inside it.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no room inside the padding, nothing is drawn, not even the image.
		if (w <= 0 || h <= 0) {
			return;
		}
		clip.reset();
		// For example, a 100 by 60 area gives a radius of 30, centred 50 and 30 past the padding.
		clip.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f,
				Path.Direction.CW);
		// The canvas is saved and restored so the circular clip does not reach drawing done after
		// onDraw.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
