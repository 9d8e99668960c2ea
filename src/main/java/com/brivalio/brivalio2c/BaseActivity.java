package com.brivalio.brivalio2c;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.activity.LoginActivity;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.dialog.LoadingDialog;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;
import com.brivalio.brivalio2c.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Base of the screens: the signed-in user and the chosen address, HTTP, a title in the action
 * bar, the loading dialog, toasts, AsyncTasks tied to the screen's life, and the switch between
 * the content (main_layout) and the placeholder views (vice_*). Subclasses set their content view
 * after super.onCreate, then call initViews and initEvents.
 */
public abstract class BaseActivity extends FragmentActivity implements HttpUtils_2.MyHttpCallBack {
	/** True once the stored token was checked with the server in this run. */
	private static boolean tokenChecked;

	public BaseApplication mApplication;
	public BaseActivity context;
	public UserBean userBean;
	public CentreAddress centreAddress;
	public KJHttp kJHttp;
	public LayoutInflater inflater;
	public ActionBar actionBar;
	public TextView actionTitle;
	/** Request parameters, shared by the screen's requests. */
	public Map<String, String> params = new HashMap<String, String>();
	public int pageindex = 1;
	public boolean isNextPage = false;
	/** Paging guard: true while no load-more request is running. */
	public boolean sign1True = true;
	public boolean sign1false = false;
	public boolean sign2false = false;
	public int mScreenWidth;
	public int mScreenHeight;

	/** The content, hidden while a placeholder shows (see cutLayout). */
	public View main_layout;
	public Button vice_but;
	public TextView vice_txt;
	public ImageView vice_ima;
	/** What cutLayout(2) shows: image resource, text and button label. */
	public int vice_ima_ima;
	public String vice_txt_txt;
	public String vice_but_txt;

	private LoadingDialog loadingDialog;
	private String loadingTxt;
	private final List<AsyncTask<Void, Void, ?>> asyncTasks = new ArrayList<AsyncTask<Void, Void, ?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (getApplication() instanceof BaseApplication) {
			mApplication = (BaseApplication) getApplication();
		}
		userBean = BaseApplication.userBean != null ? BaseApplication.userBean : UserBean.getUserInfo(this);
		centreAddress = CentreAddress.getCentreAddress(this);
		kJHttp = new KJHttp();
		inflater = LayoutInflater.from(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		initActionBar();

		if (userBean == null && isLauncher()) {
			// Nobody is signed in: the start screen gives way to the login screen.
			startActivity(LoginActivity.class);
			finish();
		} else if (userBean != null && !tokenChecked) {
			tokenChecked = true;
			HttpParams hp = new HttpParams();
			hp.put("token", userBean.getToken());
			HttpUtils_2.HttpRequest(kJHttp, HttpInterface.TOKENPASS, hp, this, false);
		}
	}

	/** A centred title as the action bar's custom view, with the back arrow. */
	private void initActionBar() {
		actionBar = getActionBar();
		actionTitle = new TextView(this);
		actionTitle.setTextColor(getResources().getColor(R.color.actionbar_title));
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
	}

	private boolean isLauncher() {
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		return launch != null && launch.getComponent() != null
				&& getClass().getName().equals(launch.getComponent().getClassName());
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	public void setActionTitle(String title) {
		actionTitle.setText(title);
		setTitle(title);
	}

	/** Shows or hides the back arrow of the action bar. */
	public void isActionBarBack(boolean back) {
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(back);
		}
	}

	/**
	 * The back arrow closes the screen, unless the screen finishes itself when handling it (a
	 * subclass may set a result first).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						finish();
					}
				}
			});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 1 shows the content; 2 hides it and shows the placeholder with vice_ima_ima, vice_txt_txt
	 * and vice_but_txt; 3 (loading) hides both.
	 */
	public void cutLayout(int state) {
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

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/** Finishes every open activity. */
	public void clearActivity() {
		BaseApplication.clearActivity();
	}

	/** Finishes every open activity above the first one (the task's root). */
	public void finishAll() {
		List<Activity> list = BaseApplication.activityList;
		for (int i = 1; i < list.size(); i++) {
			Activity activity = list.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Sets the text when there is one (and puts the cursor of an EditText after it). */
	public void SetText(TextView view, String text) {
		if (view != null && TextUtils.notEmpty(text)) {
			view.setText(text);
			if (view instanceof EditText) {
				((EditText) view).setSelection(text.length());
			}
		}
	}

	/** True for null, empty or blank text. */
	public boolean isNull(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** The text the loading dialog shows; null shows none. */
	public void setLoadingtxt(String text) {
		loadingTxt = text;
		if (loadingDialog != null) {
			loadingDialog.setPromptTxt(text);
		}
	}

	public void showLoadingDialog() {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setPromptTxt(loadingTxt);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** Runs the task; it is cancelled when the screen closes or clearAsyncTask is called. */
	public void putAsyncTask(AsyncTask<Void, Void, Boolean> task) {
		asyncTasks.add(task);
		task.execute();
	}

	/** As putAsyncTask, for a task that loads a picture. */
	public void putAsyncTaskbit(AsyncTask<Void, Void, Bitmap> task) {
		asyncTasks.add(task);
		task.execute();
	}

	/** Cancels the tasks still running. */
	public void clearAsyncTask() {
		for (AsyncTask<Void, Void, ?> task : asyncTasks) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
		asyncTasks.clear();
	}

	@Override
	protected void onDestroy() {
		clearAsyncTask();
		kJHttp.cancelAll();
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	public void onPreStart(String url) {
	}

	@Override
	public void onFinish(String url) {
	}

	/**
	 * The reply to the token check: a renewed token is stored (a new log-in, which starts the chat
	 * service); a refused token signs the user out.
	 */
	@Override
	public void onSuccess(String url, String t) {
		if (!HttpInterface.TOKENPASS.equals(url)) {
			return;
		}
		try {
			HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
			if (hrb.isSuccess()) {
				if (TextUtils.notEmpty(hrb.getObj())) {
					UserBean user = UserBean.JsonResolve(new JSONObject(hrb.getObj()));
					if (user != null && user.getId() != null && !userBean.getToken().equals(user.getToken())) {
						user.saveUserInfo(this);
						userBean = user;
					}
				}
			} else {
				if (TextUtils.notEmpty(hrb.getMessage())) {
					showShortToast(hrb.getMessage());
				}
				UserBean.clearInfo(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
