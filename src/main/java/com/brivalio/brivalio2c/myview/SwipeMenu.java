package com.brivalio.brivalio2c.myview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed behind one row of a SwipeMenuListView, left to right.
 */
public class SwipeMenu {
	private final Context mContext;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
