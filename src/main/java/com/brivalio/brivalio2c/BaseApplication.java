package com.brivalio.brivalio2c;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.staticattribute.BroadcastAction;
import com.brivalio.brivalio2c.util.PhotoUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: keeps the signed-in user, the cached coupon count and the open activities
 * (oldest first).
 */
public class BaseApplication extends Application {
	/** The signed-in user, null when nobody is signed in. */
	public static UserBean userBean;
	/** Number of usable coupons last fetched, null until fetched. */
	public static String cardnum;
	/** Activities created and not yet destroyed, oldest first. */
	public static List<Activity> activityList = new CopyOnWriteArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		userBean = UserBean.getUserInfo(this);
		PhotoUtils.getImageLoad(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activityList.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		// A signed-in user gets the chat connection at start, as after a login.
		if (userBean != null) {
			sendBroadcast(new Intent(BroadcastAction.IMStartService));
		}
	}

	/** Finishes every open activity. */
	public static void clearActivity() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
