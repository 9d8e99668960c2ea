package com.brivalio.brivalio2c;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.dialog.LoadingDialog;
import com.brivalio.brivalio2c.fragment.InformFragment;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;

/**
 * Base of the screens built on KJActivity (setRootView, @BindView, initData, initWidget). Like
 * BaseActivity it holds the user, the address, HTTP, the action bar title, the loading dialog and
 * toasts; its placeholder is an InformFragment shown in the layout's R.id.root container
 * (cutLayout).
 */
public abstract class LXActivity extends KJActivity implements HttpUtils_2.MyHttpCallBack,
		InformFragment.InformListener {
	public LXActivity context;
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
	public boolean sign1True = true;
	public boolean sign1false = false;
	public int mScreenWidth;
	/** The placeholder (message, picture, button) shown by cutLayout. */
	public InformFragment mInformFragment;
	/** The last reply, parsed by onSuccess before the subclass reads it. */
	protected HttpResponseBean hrb;

	private LoadingDialog loadingDialog;
	private final List<AsyncTask<Void, Void, ?>> asyncTasks = new ArrayList<AsyncTask<Void, Void, ?>>();

	/** Everything is ready before KJActivity calls setRootView; initEvent follows initWidget. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		userBean = BaseApplication.userBean != null ? BaseApplication.userBean : UserBean.getUserInfo(this);
		centreAddress = CentreAddress.getCentreAddress(this);
		kJHttp = new KJHttp();
		inflater = LayoutInflater.from(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mInformFragment = new InformFragment();
		mInformFragment.setmInformListener(this);
		initActionBar();
		super.onCreate(savedInstanceState);
		initEvent();
	}

	/** Attaches the listeners; runs after setRootView, initData and initWidget. */
	public void initEvent() {
	}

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

	public void setActionTitle(String title) {
		actionTitle.setText(title);
		setTitle(title);
	}

	/** Sets the title and paints the action bar with color ("#RRGGBB"); a light bar gets dark text. */
	public void setActionTitleBG(String title, String color) {
		setActionTitle(title);
		int c = Color.parseColor(color);
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(c));
		}
		boolean light = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 > 160;
		actionTitle.setTextColor(light ? getResources().getColor(R.color.textcolor_main)
				: getResources().getColor(R.color.actionbar_title));
	}

	/**
	 * The back arrow closes the screen, unless the screen finishes itself when handling it.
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

	/** Shows the placeholder in R.id.root with text, a button label (null for none) and a picture (0 for none). */
	public void cutLayout(String text, String butText, int imaResourse) {
		mInformFragment.setContent(text, butText, imaResourse);
		changeFragment(R.id.root, mInformFragment);
	}

	/** As above, with a big button that carries the picture butIma. */
	public void cutLayout(String text, String butText, int imaResourse, boolean isBigBut, int butIma) {
		mInformFragment.setContent(text, butText, imaResourse, isBigBut, butIma);
		changeFragment(R.id.root, mInformFragment);
	}

	/** Shows the no-network placeholder with its reload button. */
	public void cutNetWorkFailLayout() {
		mInformFragment.netWorkFail();
		changeFragment(R.id.root, mInformFragment);
	}

	/** Hides the fragment that changeFragment showed last. */
	public void hideChangedFragment() {
		if (currentKJFragment != null && currentKJFragment.isAdded() && !isFinishing()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.hide(currentKJFragment);
			transaction.commitAllowingStateLoss();
		}
		currentKJFragment = null;
	}

	/** A click on the placeholder's button; subclasses answer it. */
	@Override
	public boolean onInformButClick(View view) {
		return false;
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showLoadingDialog() {
		showLoadingDialog(null);
	}

	/** Shows the loading dialog with text (null for none). */
	public void showLoadingDialog(String text) {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setPromptTxt(text);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** Runs the task; it is cancelled when the screen closes. */
	public void putAsyncTask(AsyncTask<Void, Void, Boolean> task) {
		asyncTasks.add(task);
		task.execute();
	}

	@Override
	protected void onDestroy() {
		for (AsyncTask<Void, Void, ?> task : asyncTasks) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
		asyncTasks.clear();
		kJHttp.cancelAll();
		dismissLoadingDialog();
		super.onDestroy();
	}

	private void parseReply(String t) {
		try {
			hrb = HttpResponseBean.jsonResolve(new JSONObject(t));
		} catch (JSONException e) {
			hrb = null;
		}
	}

	@Override
	public void onPreStart(String url) {
	}

	@Override
	public void onFinish(String url) {
	}

	@Override
	public void onSuccess(String url, String t) {
		parseReply(t);
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg) {
	}

	@Override
	public void onSuccess(String url, String t, String sign) {
		parseReply(t);
	}

	@Override
	public void onFailure(String url, int errorNo, String strMsg, String sign) {
	}
}
