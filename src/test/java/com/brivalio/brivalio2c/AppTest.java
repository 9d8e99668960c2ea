package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.bean.DrugStoreBean;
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

	/** The token of the user the test logged in last. */
	protected String token;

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
		token = user.getToken();
		return user;
	}

	/** Logs in and keeps the seeded city's centre as the delivery place, as the home tab does once located. */
	protected UserBean place(String phone) throws Exception {
		UserBean user = login(phone);
		CentreAddress at = new CentreAddress();
		at.setCityCode("330100");
		at.setCityName("杭州市");
		at.setDistrict("拱墅区");
		at.setAddress("武林广场");
		at.setLatitude(30.2773);
		at.setLongitude(120.1687);
		at.saveCentreAddress(RuntimeEnvironment.getApplication());
		return user;
	}

	/** Calls the server as the app does, with the logged-in user's token, for a test's own set-up and checks. */
	protected JSONObject call(String path, String... kv) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		m.put("token", token);
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpUtils_2.post(HttpInterface.path + path, m));
	}

	/** The Intent the store lists build: a DrugStoreBean carrying only the store id. */
	protected Intent store(Class<? extends Activity> screen, String id) {
		DrugStoreBean dsb = new DrugStoreBean();
		dsb.setId(id);
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DrugStoreBean", dsb);
	}

	/** Opens the screen the activity started last, which must be of the given class. */
	protected <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/** The text of a TextView (or EditText) of the screen. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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
	 * the first frame comes long before any answer: for the older store screens that fill menu items from their first
	 * answer and that nothing in the program opens (StoreContentActivity, StoreSinglepage).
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
