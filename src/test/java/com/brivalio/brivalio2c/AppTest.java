package com.brivalio.brivalio2c;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.brivalio.brivalio2c.bean.HttpResponseBean;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.start.Start;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.Server;

/**
 * Base of the app's tests: one replacement server for the whole run (the JVM settings of the pom point the app at
 * it), and helpers that drive the app's own classes as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The seeded user with an address, a member card and a coupon. */
	public static final String PHONE = "13800000001";

	protected static Server server;

	@Before
	public void startServer() throws Exception {
		synchronized (AppTest.class) {
			if (server == null) {
				server = Server.start(Integer.getInteger("stub.port", 8089));
			}
		}
		BaseApplication.activityList.clear();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Logs in with phone and SMS code as LoginActivity does, and stores the user by the app's own UserBean. */
	protected UserBean login(String phone) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		HttpUtils_2.post(HttpInterface.path + "mall/fvalidate", map);
		map.put("class", "1");
		map.put("validate", server.smsCode(phone));
		HttpResponseBean hrb = HttpResponseBean.jsonResolve(new JSONObject(HttpUtils_2.post(HttpInterface.path + "mall/fregister", map)));
		UserBean user = UserBean.JsonResolve(new JSONObject(hrb.getObj()));
		user.saveUserInfo(RuntimeEnvironment.getApplication());
		return user;
	}

	protected <T extends Activity> T open(Class<T> screen) throws Exception {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Starts a screen from an Intent, as its caller does, and lets the server's answers reach it. */
	protected <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * As open, but the server holds its answers until the screen is shown with its options menu, as on a device where
	 * the first frame comes long before any answer (screens that fill menu items from their first answer).
	 */
	protected <T extends Activity> T openShown(Class<T> screen, Intent intent) throws Exception {
		T activity;
		synchronized (server.store()) {
			activity = Robolectric.buildActivity(screen, intent).setup().get();
		}
		settle();
		return activity;
	}

	protected void settle() throws InterruptedException {
		Start.settle(1500);
	}

	/** The texts shown on the screen, one a line. */
	protected String texts(Activity activity) {
		return Start.texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	protected void click(Activity activity, int id) throws InterruptedException {
		View view = activity.findViewById(id);
		view.performClick();
		settle();
	}
}
