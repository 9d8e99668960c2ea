package com.brivalio.brivalio2c.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.Server;

/**
 * The program's start: runs the replacement server, then the launcher activity of the manifest (with the application
 * class it names) under Robolectric, lets it take the server's first answers, prints the texts on screen and writes a
 * screenshot (system property start.screenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** The seeded user the start logs in as. */
	public static final String PHONE = "13800000001";

	public static void main(String[] args) throws Exception {
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Starts the launcher activity and lets the main thread run until the first answers are shown. With nobody
	 * logged in, the launcher hands over to the login screen: log in there with the SMS code the server sent, and
	 * follow the screen the login opens.
	 */
	public static Activity launch(Server server) throws Exception {
		// Android's clock of the host starts at 1970: give it this machine's time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Activity activity = follow(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
		if (activity instanceof LoginActivity) {
			((EditText) activity.findViewById(R.id.login_phone_editText)).setText(PHONE);
			activity.findViewById(R.id.login_verificationcode_but).performClick();
			settle(1500);
			((EditText) activity.findViewById(R.id.login_verificationcode_edit)).setText(server.smsCode(PHONE));
			activity.findViewById(R.id.login_confimr_but).performClick();
			settle(1500);
			activity = follow(shadowOf(activity).getNextStartedActivity());
		}
		settle(3000);
		return activity;
	}

	/** Creates the activity an Intent names; one that finishes at once hands on to the next one it started. */
	static Activity follow(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
		if (controller.get().isFinishing()) {
			return follow(shadowOf(controller.get()).getNextStartedActivity());
		}
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Runs the main looper for the given time, so that answers from background threads reach the screen. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews (buttons and edit boxes included), in screen order. */
	public static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
		return out;
	}

	@Test
	public void start() throws Exception {
		// The server runs in the program's class loader, so that the start can read the SMS code it sent.
		Server server = Server.start(Integer.getInteger("stub.port", 8089));
		Activity activity = launch(server);
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName() + " ==");
		System.out.print(texts(root, new StringBuilder()));
		String shot = System.getProperty("start.screenshot");
		if (shot != null) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(shot)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + shot);
		}
		server.stop();
	}
}
