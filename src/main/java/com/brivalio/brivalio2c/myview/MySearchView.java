/*
 * SearchView whose one-argument constructor sets the edit_background drawable; inflating from XML
 * uses the two-argument constructor, which leaves the background to the layout.
 */
package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

import com.brivalio.brivalio2c.R;

/**
 * 	自定义searchView
 * @name MySearchView
 * @description
 */
public class MySearchView extends SearchView {
	/**
	 * 引进自定义背景样式的searchView
	 * @param context
	 *            上下文对象
	 */
	public MySearchView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.edit_background);
	}

	public MySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
}
