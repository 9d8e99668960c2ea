package com.brivalio.brivalio2c.myview;

import android.view.View;

/**
 * index is the zero-based position of clickView among the parent's current children.
 */
public interface OnClickItem {
	/**
	 * 父级是NoScrollLitview的控件 的 点击事件的监听方法
	 * 
	 * @param index
	 *            第几个
	 * @param clickView
	 *            当前点击的View
	 */
	public void clickItem(int index, View clickView);
}
