package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single line text that keeps scrolling as a marquee even without focus, so a long title in the
 * action bar runs by itself.
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A layout may choose its own ellipsize; without one the text runs as a marquee.
		if (getEllipsize() == null) {
			setSingleLine(true);
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
		}
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee of a TextView only runs while it is focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
