/*
 * Holds the settings of one menu button in plain fields with no checks, so anything left unset
 * stays null or 0. The Context is fixed when the item is built.
 */
package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: a title on a background, width in pixels, title size in sp.
 */
public class SwipeMenuItem {
	private final Context mContext;
	private String title;
	/**
	 * This stays 0 until setTitleSize is called.
	 */
	private int titleSize;
	private int titleColor;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public Drawable getBackground() {
		return background;
	}

	/**
	 * Stores the reference as given; the drawable is not copied here.
	 */
	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
