/*
 * Callback that MyPopupWindow and MyPopWindowView call just before showing as a drop-down and just
 * before dismissing.
 */
package com.brivalio.brivalio2c.interf;

import android.widget.PopupWindow;

public interface PopupWindowShowListen {
	public void onShow(PopupWindow pw);
	public void onDismess(PopupWindow pw);
}
