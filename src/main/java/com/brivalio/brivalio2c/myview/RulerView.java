package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * Horizontal ruler the user drags sideways to pick a value. The value under the centre line is
 * the picked one; it moves in steps between a minimum and a maximum, with a long, labelled tick
 * every ten steps. By default it runs from 0 to 33.3 in steps of 0.1 (blood sugar in mmol/L),
 * starting at 5.0.
 */
public class RulerView extends View {
	private float minValue = 0f;
	private float maxValue = 33.3f;
	private float step = 0.1f;
	/** Index of the current value, counted in steps from minValue. */
	private int index;
	private int maxIndex;

	private float tickSpacing;
	private float downX;
	private int downIndex;
	private OnValueChangeListener valueChangeListener;

	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RulerView(Context context) {
		super(context);
		init();
	}

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		tickSpacing = dp(8);
		tickPaint.setColor(Color.parseColor("#999999"));
		tickPaint.setStrokeWidth(dp(1));
		textPaint.setColor(Color.parseColor("#666666"));
		textPaint.setTextSize(dp(12));
		textPaint.setTextAlign(Paint.Align.CENTER);
		centrePaint.setColor(Color.parseColor("#E9A14E"));
		centrePaint.setStrokeWidth(dp(2));
		initViewParam(5.0f, 0f, 33.3f, 0.1f);
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	/**
	 * Sets the range and the step of the ruler and the value it starts at.
	 */
	public void initViewParam(float defaultValue, float minValue, float maxValue, float step) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = step;
		maxIndex = Math.round((maxValue - minValue) / step);
		index = clamp(Math.round((defaultValue - minValue) / step));
		invalidate();
	}

	/**
	 * The value under the centre line, rounded to the step.
	 */
	public float getValue() {
		return valueAt(index);
	}

	private float valueAt(int i) {
		// BigDecimal keeps 5.6 from turning into 5.6000004.
		BigDecimal v = new BigDecimal(Float.toString(step)).multiply(new BigDecimal(i))
				.add(new BigDecimal(Float.toString(minValue)));
		return v.floatValue();
	}

	public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}

	private int clamp(int i) {
		return Math.max(0, Math.min(maxIndex, i));
	}

	private void moveTo(int newIndex) {
		newIndex = clamp(newIndex);
		if (newIndex != index) {
			index = newIndex;
			invalidate();
			if (valueChangeListener != null) {
				valueChangeListener.onValueChange(getValue());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(heightMeasureSpec) : (int) dp(70);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float h = getHeight();
		int half = (int) (centreX / tickSpacing) + 1;
		for (int i = index - half; i <= index + half; i++) {
			if (i < 0 || i > maxIndex) {
				continue;
			}
			float x = centreX + (i - index) * tickSpacing;
			boolean longTick = i % 10 == 0;
			float len = longTick ? h * 0.4f : h * 0.2f;
			canvas.drawLine(x, 0, x, len, tickPaint);
			if (longTick) {
				float v = valueAt(i);
				String label = v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
				canvas.drawText(label, x, len + textPaint.getTextSize() * 1.2f, textPaint);
			}
		}
		canvas.drawLine(centreX, 0, centreX, h * 0.5f, centrePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downIndex = index;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging to the left brings higher values under the centre line.
			moveTo(downIndex + Math.round((downX - event.getX()) / tickSpacing));
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 数值改变的监听
	 */
	public interface OnValueChangeListener {
		void onValueChange(float value);
	}
}
