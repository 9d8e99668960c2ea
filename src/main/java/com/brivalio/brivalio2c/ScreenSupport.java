package com.brivalio.brivalio2c;

import android.app.ActionBar;
import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.brivalio2c.dialog.LoadingDialog;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What BaseActivity, LXActivity and BaseFragment share: the loading dialog, the AsyncTasks tied
 * to the screen's life, the action bar title, the back arrow and the placeholder switch.
 */
final class ScreenSupport {
	private LoadingDialog loadingDialog;
	private String loadingTxt;
	private final List<AsyncTask<Void, Void, ?>> asyncTasks = new ArrayList<AsyncTask<Void, Void, ?>>();

	/** The text the loading dialog shows; null shows none. */
	void setLoadingTxt(String text) {
		loadingTxt = text;
		if (loadingDialog != null) {
			loadingDialog.setPromptTxt(text);
		}
	}

	void showLoadingDialog(Activity activity) {
		if (activity.isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.setPromptTxt(loadingTxt);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** Runs the task and keeps it for clearAsyncTasks. */
	void putAsyncTask(AsyncTask<Void, Void, ?> task) {
		asyncTasks.add(task);
		task.execute();
	}

	/** Cancels the tasks still running. */
	void clearAsyncTasks() {
		for (AsyncTask<Void, Void, ?> task : asyncTasks) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
		asyncTasks.clear();
	}

	/** A centred title as the action bar's custom view, with the back arrow; returns the title. */
	static TextView initActionBar(Activity activity, ActionBar actionBar) {
		TextView actionTitle = new TextView(activity);
		actionTitle.setTextColor(activity.getResources().getColor(R.color.actionbar_title));
		actionTitle.setTextSize(18.0f);
		actionTitle.setGravity(Gravity.CENTER);
		actionTitle.setSingleLine(true);
		actionTitle.setEllipsize(TruncateAt.END);
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(actionTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		return actionTitle;
	}

	/**
	 * True for the back arrow, which then closes the screen, unless the screen finishes itself
	 * when handling it (a subclass may set a result first).
	 */
	static boolean onHome(final Activity activity, MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return false;
		}
		activity.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		});
		return true;
	}

	/**
	 * 1 shows the content; 2 hides it and shows the placeholder with imaRes, text and butText;
	 * 3 (loading) hides both.
	 */
	static void cutLayout(int state, View main, ImageView ima, TextView txt, Button but, int imaRes, String text,
			String butText) {
		if (main != null) {
			main.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		}
		boolean vice = state == 2;
		if (ima != null) {
			if (vice && imaRes != 0) {
				ima.setImageResource(imaRes);
				ima.setVisibility(View.VISIBLE);
			} else {
				ima.setVisibility(View.GONE);
			}
		}
		if (txt != null) {
			if (vice && TextUtils.notEmpty(text)) {
				txt.setText(text);
				txt.setVisibility(View.VISIBLE);
			} else {
				txt.setVisibility(View.GONE);
			}
		}
		if (but != null) {
			if (vice && TextUtils.notEmpty(butText)) {
				but.setText(butText);
			}
			but.setVisibility(vice && but.getText().length() > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
