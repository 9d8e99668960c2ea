package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 *  自定义不响应手势的列表，点击item事件，通过自定义listener回调<br/>
 *  使用方法：<br/>
 *  1.在布局文件中定义此组件<br/>
 *    2.设置监听器 <br/>
 *            zjView.setOnclickItem(new OnClickItem() {<br/>
 *               @Override<br/>
 *                public void clickItem(int index, View clickView) {<br/>
 *                	  // do something
 *                }<br/>
 *           });<br/>
 * @name NoScrollLitview
 * @description
 */
public class NoScrollLitview extends LinearLayout {

	private NoScrollLitview noScrollLitview = this;

	/**
	 * 自定义不响应手势的列表,主要是把子控件的点击事件转为自己监听器的事件
	 * 
	 * @param context
	 *            上下文对象
	 * @param attrs
	 *            xml属性
	 */
	public NoScrollLitview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnClickItem listener;

	@Override
	public void addView(View child) {
		// Only children added through this one-argument overload get click forwarding; children
		// from XML or other addView overloads do not. Any click listener the child already had is
		// replaced.
		super.addView(child);
		getChildCount();
		child.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is looked up at click time, so it reflects the child's current
				// position. Without a listener, clicks are ignored.
				if (listener != null)
					for (int i = 0; i < noScrollLitview.getChildCount(); i++) {
						if (noScrollLitview.getChildAt(i) == v) {
							listener.clickItem(i, v);
							break;
						}
					}
			}
		});
	}

	public void setOnclickItem(OnClickItem listener) {
		this.listener = listener;
	}
}
