/*
 * Full-screen popup over a translucent black backdrop, showing a ListView from popupw_layout. A
 * cancel/confirm row appears on request, and a close button and a close image both dismiss it.
 * showAsDropDown and dismiss tell the PopupWindowShowListen first; showing through showAtLocation
 * does not.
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
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.interf.PopupWindowShowListen;

public class MyPopupWindow extends PopupWindow implements OnClickListener {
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
	 * 显示
	 */
	private ListView listView1;

	public MyPopupWindow(Context context) {
		this.context = context;

		inflater = LayoutInflater.from(context);
		popul_layout = inflater.inflate(R.layout.popupw_layout, null);

		listView1 = (ListView) popul_layout.findViewById(R.id.pop_listv);
		cancel_but = (Button) popul_layout.findViewById(R.id.pop_but_layout_cancel);
		comfirm_but = (Button) popul_layout.findViewById(R.id.pop_but_layout_comfirm);
		but_layout = (LinearLayout) popul_layout.findViewById(R.id.pop_but_layout);
		but_dismess = (Button) popul_layout.findViewById(R.id.pop_dismess_but);
		ima_dismess = (ImageView) popul_layout.findViewById(R.id.pop_dismess_ima);

		setContentView(popul_layout);
		setWidth(LayoutParams.MATCH_PARENT);
		// Both dimensions fill the parent, so the backdrop covers the whole window around the
		// list.
		setHeight(LayoutParams.MATCH_PARENT);

		but_dismess.setOnClickListener(this);
		ima_dismess.setOnClickListener(this);

		// Focusable and outside-touchable, so a tap outside or the back key closes it through the
		// overridden dismiss.
		setFocusable(true);
		setOutsideTouchable(true);

		setAnimationStyle(0);
		update();
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#70000000"));
		setBackgroundDrawable(dw);
	}

	public ListView getListview() {
		return listView1;
	}

	/**
	 * Asking for a button reveals the row. While the popup is not attached, isShown is false and
	 * the row is set visible again.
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
	 * The listener hears of the dismissal before the popup is removed.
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

	public PopupWindowShowListen getPl() {
		return pl;
	}

	public void setPl(PopupWindowShowListen pl) {
		this.pl = pl;
	}

	/**
	 * Shared by the close button and the close image.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
