package com.brivalio.brivalio2c.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brivalio.brivalio2c.R;

/**
 * Bottom popup asking for the source of a photo: take one (btn_take_photo) or pick one from the
 * gallery (btn_pick_photo). Those two go to the given listener; cancel and a touch outside the
 * buttons close it. It holds its PopupWindow rather than extending it: the platform classes this
 * app is built against also carry PopupWindow's hidden showAtLocation(IBinder, ...), which makes
 * showAtLocation(findViewById(...), ...) ambiguous on a PopupWindow.
 */
public class SelectPicPopupWindow {
	private final PopupWindow window;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
		Button takePhoto = (Button) menuView.findViewById(R.id.btn_take_photo);
		Button pickPhoto = (Button) menuView.findViewById(R.id.btn_pick_photo);
		Button cancel = (Button) menuView.findViewById(R.id.btn_cancel);
		takePhoto.setOnClickListener(itemsOnClick);
		pickPhoto.setOnClickListener(itemsOnClick);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		window = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		// With a background set, a touch outside the popup dismisses it.
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * Shows the popup in the window of parent, placed by gravity and the offsets.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
