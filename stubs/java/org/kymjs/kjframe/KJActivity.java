// Stand-in for the KJFrame library's KJActivity: the activity lifecycle its subclasses build on.
// onCreate calls setRootView, binds @BindView fields, then initWidget, initData (the app's screens read
// in initData what initWidget set up) and registerBroadcast; onDestroy calls unRegisterBroadcast; clicks go to widgetClick.
package org.kymjs.kjframe;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.KJFragment;

public abstract class KJActivity extends FragmentActivity implements OnClickListener {

	/** The fragment last shown by changeFragment. */
	protected KJFragment currentKJFragment;

	/** Sets the content view; runs before the fields are bound. */
	public abstract void setRootView();

	public void initData() {
	}

	public void initWidget() {
	}

	public void widgetClick(View v) {
	}

	public void registerBroadcast() {
	}

	public void unRegisterBroadcast() {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootView();
		AnnotateUtil.initBindView(this);
		initWidget();
		initData();
		registerBroadcast();
	}

	@Override
	protected void onDestroy() {
		unRegisterBroadcast();
		super.onDestroy();
	}

	/**
	 * Shows targetFragment in the container resView: adds it on first use, shows it if hidden,
	 * and hides the fragment shown before.
	 */
	public void changeFragment(int resView, KJFragment targetFragment) {
		if (targetFragment.equals(currentKJFragment)) {
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (!targetFragment.isAdded()) {
			transaction.add(resView, targetFragment, targetFragment.getClass().getName());
		}
		if (targetFragment.isHidden()) {
			transaction.show(targetFragment);
		}
		if (currentKJFragment != null && currentKJFragment.isAdded()) {
			transaction.hide(currentKJFragment);
		}
		currentKJFragment = targetFragment;
		transaction.commit();
	}
}
