/*
 * Lays out a header built in code above one content view, hiding the header with a negative top
 * margin. Touches go to the content until a downward drag past the touch slop starts while the
 * content cannot scroll up. From then on, onInterceptTouchEvent hands the gesture to onTouchEvent,
 * which moves the header by changing that margin. The status field drives the header text and
 * spinner through updateHeader. Releasing in the release state hands the refresh to a background
 * thread, and the finish time is stored in shared preferences under a key ending in the listener
 * id.
 */
package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull to refresh around one content view (a WebView in the layouts). When the content is at its
 * top, pulling down shows a header above it; releasing after pulling the full header height starts
 * a refresh. The listener runs on a worker thread and the caller ends the refresh with
 * finishRefreshing(). The time of the last refresh is kept per listener id.
 */
public class RefreshableView extends LinearLayout {
	/**
	 * In updateHeader the pull and finished states share the pull hint, and only the refreshing
	 * state can show the spinner.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private static final String UPDATED_AT = "updated_at";

	private final LinearLayout header;
	private final ProgressBar progressBar;
	private final TextView description;
	private final TextView updateAt;
	/**
	 * This is 60 dp in pixels, both the hidden header height and the halved drag distance needed
	 * to reach the release state.
	 */
	private final int headerHeight;
	private final int touchSlop;
	private final SharedPreferences preferences;

	private PullToRefreshListener mListener;
	/**
	 * With no id given, the key is updated_at-1.
	 */
	private int mId = -1;
	private boolean showProgressBar = true;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown;
	private boolean pulling;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = context.getSharedPreferences("refreshable_view", Context.MODE_PRIVATE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		header.addView(progressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		description = new TextView(context);
		description.setTextColor(Color.parseColor("#666666"));
		updateAt = new TextView(context);
		updateAt.setTextColor(Color.parseColor("#999999"));
		updateAt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		texts.addView(description);
		texts.addView(updateAt);
		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.leftMargin = headerHeight / 5;
		header.addView(texts, tlp);
		LayoutParams hlp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		hlp.topMargin = -headerHeight;
		// Index 0 puts the header first, so a content child from the layout becomes child 1, which
		// content() relies on.
		addView(header, 0, hlp);
		updateHeader();
	}

	/**
	 * Whether the header shows a spinning progress bar while refreshing.
	 */
	public void setpb(boolean show) {
		showProgressBar = show;
		updateHeader();
	}

	/**
	 * @param id
	 *            tells apart the last refresh times of different screens
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		updateHeader();
	}

	/**
	 * Ends the refresh and hides the header; may be called from any thread.
	 */
	public void finishRefreshing() {
		// Posted so the status, margin and texts change on the UI thread even when this is called
		// from the refresh thread.
		post(new Runnable() {
			@Override
			public void run() {
				currentStatus = STATUS_REFRESH_FINISHED;
				// The finish time, not the start time, is what the header later shows as the last
				// update.
				preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
				setHeaderTopMargin(-headerHeight);
				updateHeader();
			}
		});
	}

	private View content() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private boolean contentAtTop() {
		View content = content();
		// A missing content view counts as being at the top; otherwise the content must be unable
		// to scroll further up.
		return content == null || !content.canScrollVertically(-1);
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, or with no listener, every touch is left to the content.
		if (mListener == null || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag counts, and returning true sends the rest of the gesture to
			// onTouchEvent.
			if (ev.getRawY() - yDown > touchSlop && contentAtTop()) {
				pulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListener == null || currentStatus == STATUS_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Content that takes no touches leaves the gesture here from its start.
			yDown = ev.getRawY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				if (ev.getRawY() - yDown > touchSlop && contentAtTop()) {
					pulling = true;
				} else {
					return true;
				}
			}
			// Half the finger distance, so the header lags behind the finger.
			int distance = (int) ((ev.getRawY() - yDown) / 2);
			// Dragging back above the starting point keeps the header fully hidden.
			if (distance < 0) {
				distance = 0;
			}
			// Example with headerHeight 120 px: a 150 px drag gives distance 75, margin -45 and
			// the pull state, while a 240 px drag gives margin 0 and the release state.
			setHeaderTopMargin(-headerHeight + distance);
			currentStatus = distance >= headerHeight ? STATUS_RELEASE_TO_REFRESH
					: STATUS_PULL_TO_REFRESH;
			updateHeader();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return true;
			}
			pulling = false;
			// Only the release state starts a refresh; a shorter pull snaps the header back to
			// hidden.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				startRefresh();
			} else {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTopMargin(-headerHeight);
				updateHeader();
			}
			return true;
		}
		return true;
	}

	private void startRefresh() {
		currentStatus = STATUS_REFRESHING;
		setHeaderTopMargin(0);
		updateHeader();
		// Captured so the thread calls the listener that was set when the pull ended.
		final PullToRefreshListener listener = mListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The header stays open in the refreshing state, and pulls are ignored, until
				// finishRefreshing is called.
				listener.onRefresh();
			}
		}, "RefreshableView").start();
	}

	private void updateHeader() {
		switch (currentStatus) {
		case STATUS_RELEASE_TO_REFRESH:
			description.setText("释放立即刷新");
			break;
		case STATUS_REFRESHING:
			description.setText("正在刷新…");
			break;
		default:
			description.setText("下拉可以刷新");
			break;
		}
		progressBar.setVisibility(currentStatus == STATUS_REFRESHING && showProgressBar ? View.VISIBLE
				: View.GONE);
		long last = preferences.getLong(UPDATED_AT + mId, -1);
		if (last < 0) {
			updateAt.setText("暂未更新过");
		} else {
			// Integer division cuts each unit down, so 135 minutes shows as 2 hours and 3000
			// minutes as 2 days.
			long minutes = (System.currentTimeMillis() - last) / 60000;
			if (minutes < 1) {
				updateAt.setText("上次更新于刚刚");
			} else if (minutes < 60) {
				updateAt.setText("上次更新于" + minutes + "分钟前");
			} else if (minutes < 60 * 24) {
				updateAt.setText("上次更新于" + minutes / 60 + "小时前");
			} else {
				updateAt.setText("上次更新于" + minutes / (60 * 24) + "天前");
			}
		}
	}

	/**
	 * 下拉刷新的监听器
	 */
	public interface PullToRefreshListener {
		/**
		 * Runs on a worker thread.
		 */
		void onRefresh();
	}
}
