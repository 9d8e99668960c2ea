package com.brivalio.brivalio2c;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;

/**
 * Base of the pages shown inside a BaseActivity: its activity and HTTP, paging flags, AsyncTasks
 * tied to the page's life, and the switch between the content (main_layout) and the placeholder
 * views (vice_*, found by the subclass).
 */
public abstract class BaseFragment extends Fragment implements HttpUtils_2.MyHttpCallBack {
	public BaseActivity context;
	public KJHttp kJHttp;
	protected LayoutInflater inflater;
	public int pageindex = 1;
	public boolean isNextPage = false;
	/** Paging guards: true while no load-more (sign1True) or refresh (sign2True) is running. */
	public boolean sign1True = true;
	public boolean sign2True = true;
	public boolean sign1false = false;

	public View main_layout;
	public Button vice_but;
	public TextView vice_txt;
	public ImageView vice_ima;
	/** What cutLayout(2) shows: image resource, text and button label. */
	public int vice_ima_ima;
	public String vice_txt_txt;
	public String vice_but_txt;
	/** The state last given to cutLayout. */
	public int windowState = 1;

	private final List<AsyncTask<Void, Void, ?>> asyncTasks = new ArrayList<AsyncTask<Void, Void, ?>>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BaseActivity) {
			context = (BaseActivity) activity;
			kJHttp = context.kJHttp;
		}
		if (kJHttp == null) {
			kJHttp = new KJHttp();
		}
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * 1 shows the content; 2 hides it and shows the placeholder with vice_ima_ima, vice_txt_txt
	 * and vice_but_txt; 3 (loading) hides both.
	 */
	public void cutLayout(int state) {
		windowState = state;
		if (main_layout != null) {
			main_layout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		}
		boolean vice = state == 2;
		if (vice_ima != null) {
			if (vice && vice_ima_ima != 0) {
				vice_ima.setImageResource(vice_ima_ima);
				vice_ima.setVisibility(View.VISIBLE);
			} else {
				vice_ima.setVisibility(View.GONE);
			}
		}
		if (vice_txt != null) {
			if (vice && TextUtils.notEmpty(vice_txt_txt)) {
				vice_txt.setText(vice_txt_txt);
				vice_txt.setVisibility(View.VISIBLE);
			} else {
				vice_txt.setVisibility(View.GONE);
			}
		}
		if (vice_but != null) {
			if (vice && TextUtils.notEmpty(vice_but_txt)) {
				vice_but.setText(vice_but_txt);
			}
			vice_but.setVisibility(vice && vice_but.getText().length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** Runs the task; it is cancelled when the page is destroyed. */
	public void putAsyncTask(AsyncTask<Void, Void, Boolean> task) {
		asyncTasks.add(task);
		task.execute();
	}

	@Override
	public void onDestroy() {
		for (AsyncTask<Void, Void, ?> task : asyncTasks) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
		asyncTasks.clear();
		super.onDestroy();
	}

	@Override
	public void onPreStart(String url) {
	}

	@Override
	public void onFinish(String url) {
	}

	@Override
	public void onSuccess(String url, String t) {
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
	}

	@Override
	public void onSuccess(String url, String t, String sign) {
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg, String sign) {
	}
}
