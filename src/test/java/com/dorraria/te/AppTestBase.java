package com.dorraria.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.SceneActivity;
import com.dorraria.te.ui.SplashActivity;
import com.dorraria.te.ui.StartAndExitActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** Runs the app in Robolectric against the backend stand-in, which each test gets fresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.TestApp.class)
public abstract class AppTestBase {
	/**
	 * Static so the helpers can reach it. Each test's application starts a new server, and the
	 * server is stopped after the test.
	 */
	protected static BackendServer server;
	protected static String userId;

	/** The app, pointed at the stand-in through the code's own Debug setting and rootUrl preference. */
	public static class TestApp extends PApplication {
		@Override
		public void onCreate() {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has a storage card
			server = BackendServer.start();
			// Must come before super.onCreate so the app starts already pointed at this server.
			Conf.ConfEnvType = Conf.EnvType.Debug;
			SPManage.setRootUrl(this, server.rootUrl());
			super.onCreate();
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static PApplication app() {
		return (PApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (answers, posts) until cond holds; fails after 10 s. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// Real time passes between rounds so answers from other threads can arrive. Each round
		// sleeps 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle() runs only what is already due and leaves the looper clock where it is.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Moves the main looper's clock on, running what was due (animations, delayed posts). */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the app to start an activity, checks it is cls, and creates and shows it. */
	protected static <T extends Activity> T next(Class<T> cls) {
		// An array, because the lambda cannot assign a local.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent, so it is kept from the same call that finds
		// it.
		waitFor(cls.getSimpleName(), () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** Starts the app from the launcher and lets the splash run to its end. */
	protected static SplashActivity launch() {
		Robolectric.buildActivity(StartAndExitActivity.class).setup();
		SplashActivity splash = next(SplashActivity.class);
		// 3000 ms of looper clock lets the splash finish.
		idleFor(3000);
		return splash;
	}

	/** Creates an account, saves its login as the app does and starts the app to the main screen. */
	protected static OrderFormListActivity mainScreen() {
		// A new account on each call, and userId is replaced.
		userId = server.addUser("alice", "abc123");
		SPManage.setUserName(app(), "alice");
		SPManage.setUserPass(app(), "abc123");
		SPManage.setGuideIsFinish(app());
		launch();
		next(SceneActivity.class);
		return next(OrderFormListActivity.class);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static View find(View v, String text) {
		// contentEquals compares any CharSequence, styled text included, by its characters.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Taps the button that says text in the topmost dialog showing it. */
	static void press(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest dialog first, skipping hidden ones, so a dismissed dialog with the same text is
		// not pressed.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			View b = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
			if (b != null) {
				b.performClick();
				// Runs what the click posted.
				idleFor(0);
				return;
			}
		}
		fail("no dialog button " + text);
	}

	/** The camera or gallery writes a picture where the app asked. */
	static void photo(String path, int color) throws IOException {
		Bitmap bm = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A 200x300 picture saved as JPEG at quality 90.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view and waits for the next toast (a server's answer, say), which it returns. */
	protected static String clickForToast(Activity a, int id) {
		// Counts toasts rather than comparing text, since the new toast may repeat the last one's
		// text.
		int shown = ShadowToast.shownToastCount();
		click(a, id);
		waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
		return toast();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Every text the screen shows, for the start's print-out and for checks. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A view that is not visible adds nothing, nor do its children. Each text is followed by "
		// | ", as in "账号 | alice | ".
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
