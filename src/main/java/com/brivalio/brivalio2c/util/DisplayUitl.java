package com.brivalio.brivalio2c.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DisplayUitl {

	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** Makes the list as tall as all its rows, e.g. inside a ScrollView. */
	public static void setListViewHeight(ListView listView) {
		setHeight(listView, contentHeight(listView));
	}

	/** Makes the list as tall as all its rows, but no taller than maxHeight. */
	public static void setListViewMaxHeight(ListView listView, int maxHeight) {
		setHeight(listView, Math.min(contentHeight(listView), maxHeight));
	}

	/**
	 * Sizes nullView (a spacer inside a footer of the list) so that the rows and the spacer
	 * together are at least height tall, letting the list scroll that far.
	 */
	public static void setnullHeight(ListView listView, View nullView, int height) {
		ViewGroup.LayoutParams lp = nullView.getLayoutParams();
		int own = lp != null && lp.height > 0 ? lp.height : 0;
		int rest = contentHeight(listView) - own;
		int h = Math.max(0, height - rest);
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		} else {
			lp.height = h;
		}
		nullView.setLayoutParams(lp);
	}

	/** Sum of the measured rows (headers and footers included) and the dividers between them. */
	private static int contentHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int width = listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		int total = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			if (item == null) {
				continue;
			}
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		if (count > 1) {
			total += listView.getDividerHeight() * (count - 1);
		}
		return total;
	}

	private static void setHeight(ListView listView, int height) {
		int h = height + listView.getPaddingTop() + listView.getPaddingBottom();
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		} else {
			lp.height = h;
		}
		listView.setLayoutParams(lp);
	}
}
