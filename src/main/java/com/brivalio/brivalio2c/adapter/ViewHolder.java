package com.brivalio.brivalio2c.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.brivalio2c.util.PhotoUtils;

/**
 * Holds the views of one list row (inflated from a layout) and finds each view by id once.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final Context mContext;
	private final int mLayoutId;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mContext = context;
		mLayoutId = layoutId;
		mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** The holder of convertView when it was made from layoutId, else a new row. */
	public static ViewHolder getInstance(Context context, ViewGroup parent, int layoutId, View convertView,
			int position) {
		if (convertView != null && convertView.getTag() instanceof ViewHolder
				&& ((ViewHolder) convertView.getTag()).mLayoutId == layoutId) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.mPosition = position;
			return holder;
		}
		return new ViewHolder(context, parent, layoutId, position);
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setTextColor2(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}

	/** Loads url into the image view, showing defaultRes until then and when it fails. */
	public ViewHolder setImageByUrl(int viewId, String url, int defaultRes) {
		ImageView view = getView(viewId);
		PhotoUtils.displayImage(mContext, url, view, defaultRes);
		return this;
	}

	/** As above, decoded for width x height and with corners rounded by roundPixels (0 for none). */
	public ViewHolder setImageByUrl(int viewId, String url, int defaultRes, int width, int height, int roundPixels) {
		ImageView view = getView(viewId);
		PhotoUtils.displayImage(mContext, url, view, defaultRes, width, height, roundPixels);
		return this;
	}

	public ViewHolder setChecked(int viewId, boolean checked) {
		Checkable view = (Checkable) getView(viewId);
		view.setChecked(checked);
		return this;
	}

	/** VISIBLE or GONE. */
	public ViewHolder setVisibility(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
