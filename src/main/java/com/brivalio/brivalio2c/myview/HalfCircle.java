/*
 * Draws a ring of pie segments, each count degrees wide, from startAngle up to 360, then a white
 * centre disc with a red character on it. setCount and setOval must be called before the first
 * draw. onDraw rewrites the paint's colour and text size on every pass.
 */
package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class HalfCircle extends View {

	/** 每段扇形的角度 */
	int count;
	/**
	 * 扇形工具类属性
	 */
	private Paint paint;
	private RectF oval;
	private float startAngle;
	private float sweepSpeed;
	private float sweepAngle;

	public int getCount() {
		return count;
	}

	/**
	 * Stores 360 divided by the segment count, so setCount(6) gives 60; an argument of 0 throws
	 * ArithmeticException.
	 */
	public void setCount(int count) {
		this.count = 360 / count;
	}

	/**
	 * True draws each segment as a wedge that reaches the centre of oval.
	 */
	boolean useCenter;

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public RectF getOval() {
		return oval;
	}

	public void setOval(RectF oval) {
		this.oval = oval;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public float getSweepSpeed() {
		return sweepSpeed;
	}

	public void setSweepSpeed(float sweepSpeed) {
		this.sweepSpeed = sweepSpeed;
	}

	public float getSweepAngle() {
		return sweepAngle;
	}

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}

	public boolean isUseCenter() {
		return useCenter;
	}

	public void setUseCenter(boolean useCenter) {
		this.useCenter = useCenter;
	}

	public HalfCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public HalfCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HalfCircle(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		setSweepAngle(count);
		float initialAngle = startAngle;
		// Multiples of 3*count are blue, other multiples of 2*count are green, and the rest are
		// red; count 60 from 0 gives blue, red, green, blue, green, red, then blue again at 360.
		while (startAngle <= 360) {
			if (startAngle % (count * 3) == 0)
				paint.setColor(Color.BLUE);
			else if (startAngle % (count * 2) == 0)
				paint.setColor(Color.GREEN);
			else
				paint.setColor(Color.RED);
			Log.e(startAngle + "", paint.getColor() + "");

			canvas.drawArc(oval, (float) startAngle, sweepAngle, useCenter, paint);
			startAngle += count;
		}
		// Restored so every redraw starts from the same angle.
		startAngle = initialAngle;
		float circleX = 0;
		float circleY = 0;
		circleX = oval.centerX();
		circleY = oval.centerY();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		canvas.drawCircle(circleX, circleY, 50, paint);

		String text = "奖";
		paint.setTextSize(20 * getContext().getResources().getDisplayMetrics().density);// 文字大小
		float fontWidth = paint.measureText(text);
		// 计算文字高度
		float fontHeight = paint.descent() - paint.ascent();
		paint.setColor(Color.RED);
		// The glyph is centred horizontally by half its measured width and lowered by a quarter of
		// its height so it sits near the vertical centre.
		canvas.drawText(text, circleX - (fontWidth / 2), (fontHeight / 4) + circleY, paint);

	}

	private void init() {
		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true); // 消除锯齿
		paint.setStrokeWidth(5); // 设置画笔宽度
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
