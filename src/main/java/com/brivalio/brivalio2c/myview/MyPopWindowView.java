/*
 * The constructor inflates mypopwindow_layout, caches its child views, and makes the popup
 * focusable and outside-touchable over a translucent black backdrop. Callers then fill it through
 * setAdapter and the view getters. showAsDropDown and dismiss notify the PopupWindowShowListen
 * before the superclass acts, while showAtLocation shows the popup without notifying.
 */
package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.interf.PopupWindowShowListen;

/**
 * Full-width popup of height pwHeight holding the cart list, the clear-cart text, the freight
 * text and a cancel/confirm row shown once either button is asked for. Its close button dismisses it.
 */
public class MyPopWindowView extends PopupWindow implements OnClickListener {
	private LayoutInflater inflater;
	private View popul_layout;
	private LinearLayout but_layout;
	private Button cancel_but;
	private Button comfirm_but;
	private ImageView ima_dismess;
	private Button but_dismess;
	private PopupWindowShowListen pl;
	/**
	 * 上下文
	 */
	Context context;
	/**
	 * 购物车中显示的listview
	 */
	private SwipeMenuListView listView1;
	/**
	 * 清空购物车
	 */
	private TextView clear_shoppingcar;
	/** 运费 **/
	private TextView popup_freightStr;

	/**
	 * @param context
	 *            上下文
	 * @param pwHeight
	 *            弹窗高度
	 */
	public MyPopWindowView(Context context, int pwHeight) {
		this.context = context;

		inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the root gets no layout params from a parent and its
		// size comes from setWidth and setHeight below.
		popul_layout = inflater.inflate(R.layout.mypopwindow_layout, null);

		listView1 = (SwipeMenuListView) popul_layout.findViewById(R.id.pop_listv);
		clear_shoppingcar = (TextView) popul_layout.findViewById(R.id.clear_shoppingcar);
		popup_freightStr = (TextView) popul_layout.findViewById(R.id.popup_freightStr);
		but_dismess = (Button) popul_layout.findViewById(R.id.pop_dismess_but);
		cancel_but = (Button) popul_layout.findViewById(R.id.pop_but_layout_cancel);
		comfirm_but = (Button) popul_layout.findViewById(R.id.pop_but_layout_comfirm);
		but_layout = (LinearLayout) popul_layout.findViewById(R.id.pop_but_layout);

		but_dismess.setOnClickListener(this);

		setContentView(popul_layout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(pwHeight);

		// A tap outside or the back key then closes the popup, and that close runs through the
		// overridden dismiss.
		setFocusable(true);
		setOutsideTouchable(true);

		// Style 0 turns off the enter and exit animations; update applies the new settings.
		setAnimationStyle(0);
		update();
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#70000000"));// 设置PopupWindow背景半透明
		setBackgroundDrawable(dw);
	}

	public SwipeMenuListView getListview() {
		return listView1;
	}

	public TextView getClearButton() {
		return clear_shoppingcar;
	}

	public TextView getFreightStr() {
		return popup_freightStr;
	}

	/**
	 * Either getter reveals the cancel/confirm row. While the popup is not attached, isShown is
	 * false, so the row is simply set visible again.
	 */
	public Button getCancel_but() {
		if (!but_layout.isShown())
			but_layout.setVisibility(LinearLayout.VISIBLE);
		return cancel_but;
	}

	public Button getComfirm_but() {
		if (!but_layout.isShown())
			but_layout.setVisibility(LinearLayout.VISIBLE);
		return comfirm_but;
	}

	public void setAdapter(BaseAdapter adapter) {
		listView1.setAdapter(adapter);
	}

	public BaseAdapter getAdapter() {
		return (BaseAdapter) listView1.getAdapter();
	}

	/**
	 * pl.onDismess runs while the popup is still showing.
	 */
	public void dismiss() {
		if (pl != null)
			pl.onDismess(this);
		super.dismiss();
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (pl != null)
			pl.onShow(this);
		super.showAsDropDown(anchor, xoff, yoff);
	}

	/**
	 * Unlike showAsDropDown, this does not call pl.onShow.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	public PopupWindowShowListen getPl() {
		return pl;
	}

	public void setPl(PopupWindowShowListen pl) {
		this.pl = pl;
	}

	/**
	 * Only the close button is registered, so any click that reaches here dismisses the popup.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
