package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page by itself every interval milliseconds, wrapping from the
 * last page to the first. A finger on the pager holds the paging; lifting it starts the wait anew.
 */
public class AutoScrollViewPager extends ViewPager {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval;
	private boolean autoScroll;
	private boolean touching;

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			if (!autoScroll) {
				return;
			}
			PagerAdapter adapter = getAdapter();
			if (!touching && adapter != null && adapter.getCount() > 1) {
				int next = (getCurrentItem() + 1) % adapter.getCount();
				// No smooth scroll back to the start, the wrap jumps.
				setCurrentItem(next, next != 0);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts paging every interval milliseconds.
	 */
	public void startAutoScroll(int interval) {
		this.interval = interval;
		autoScroll = true;
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, interval);
	}

	/**
	 * Stops the paging until startAutoScroll is called again.
	 */
	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(nextPage);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			if (autoScroll) {
				handler.removeCallbacks(nextPage);
				handler.postDelayed(nextPage, interval);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			handler.removeCallbacks(nextPage);
			handler.postDelayed(nextPage, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The paging resumes if the pager is attached again.
		handler.removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}
}
