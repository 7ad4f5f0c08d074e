package com.dorraria.te;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorraria.te.ui.GuideActivity;
import com.dorraria.te.ui.StartAndExitActivity;
import com.dorraria.te.ui.loginregister.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric is the host. Launches the manifest's launcher activity against the backend
 * stand-in, follows the screens the app opens and prints each one with its texts. With -Dlogin=NAME:PASSWORD it
 * also creates that account on the stand-in, goes through the guide and the login screen as a user would, and
 * starts the app again, which logs in with the saved account.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		String login = System.getProperty("login");
		System.out.println("START backend stand-in at " + server.rootUrl());
		Activity last = follow();
		// Without -Dlogin, only the first run is followed.
		if (login == null) return;
		// Limit 2 lets the password hold ':'; a value with no ':' leaves no account[1].
		String[] account = login.split(":", 2);
		server.addUser(account[0], account[1]);
		// The guide shows only on a version's first run.
		if (last instanceof GuideActivity) {
			click(last, R.id.guide_start);
			last = follow();
		}
		if (last instanceof LoginActivity) {
			type(last, R.id.login_username, account[0]);
			type(last, R.id.login_pass, account[1]);
			click(last, R.id.login_submit);
			follow();
		}
		System.out.println("START again");
		// This second start logs in with the saved account.
		follow();
	}

	/** Starts the launcher activity unless a screen is pending, then opens each screen the app starts until none comes. */
	private static Activity follow() {
		Activity last = null;
		Intent next = poll();
		// With no screen pending, starts the launcher activity.
		if (next == null) next = new Intent(app(), StartAndExitActivity.class);
		while (next != null) {
			last = Robolectric.buildActivity(classOf(next), next).setup().get();
			// 3 s of clock lets timed screens such as the splash start their next screen.
			idleFor(3000);
			System.out.println("SCREEN " + last.getClass().getSimpleName() + ": " + texts(last.getWindow().getDecorView()).replace('\n', ' '));
			next = poll();
		}
		return last;
	}

	/** The next activity the app starts, waiting up to 5 s for answers from the stand-in. */
	private static Intent poll() {
		// A wall-clock limit, because the server answers on real threads; each pass runs the
		// looper 100 ms, then sleeps 50 ms.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			idleFor(100);
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null) return i;
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent i) {
		try {
			// The intent's component class must be on the test classpath.
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
