/*
 * Tests the app's start paths. The guide shows on a first start, finishes at once on later starts
 * with the same version code, and shows again after that code changes. A saved account with a
 * simulated location abroad logs in and fills the user, balance, chat connection, address, version
 * check and recorded behaviour. A wrong saved password lands on login with the name filled in.
 * Back on the splash exits, and nothing starts afterwards.
 */
package com.dorraria.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.GuideActivity;
import com.dorraria.te.ui.SceneActivity;
import com.dorraria.te.ui.SplashActivity;
import com.dorraria.te.ui.StartAndExitActivity;
import com.dorraria.te.ui.loginregister.LoginActivity;
import com.easemob.chat.EMChatManager;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Locale;

public class StartTest extends AppTestBase {

	@Test
	public void guideShowsOncePerVersionThenLogin() {
		launch();
		GuideActivity guide = next(GuideActivity.class);
		assertTrue(texts(guide.getWindow().getDecorView()).length() > 0);
		// The guide has loaded more than one language by this point.
		assertTrue(app().languageList.size() > 1);
		click(guide, R.id.guide_start);
		next(SceneActivity.class);
		next(LoginActivity.class);

		launch();
		// With the guide already seen for this version, it finishes itself and the scene and login
		// screens follow.
		assertTrue(next(GuideActivity.class).isFinishing());
		next(SceneActivity.class);
		next(LoginActivity.class);

		// Raising the package's versionCode to 2 counts as a new version, so the guide stays open
		// again.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		launch();
		assertTrue(!next(GuideActivity.class).isFinishing());
	}

	@Test
	public void savedAccountAbroadLogsInToTheMainScreen() {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(35.68);
		loc.setLongitude(139.76);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		Address tokyo = new Address(Locale.JAPAN);
		tokyo.setCountryName("日本");
		tokyo.setAddressLine(0, "東京都千代田区");
		// The GPS fix and the geocoder result together make the app resolve an address in Tokyo.
		shadowOf(TencentLocationManager.getInstance(app()).getGeocoder()).setFromLocation(Arrays.asList(tokyo));
		server.setLatestVersion(2, false);
		mainScreen();
		assertEquals("alice", app().userBean.userName);
		assertEquals("3", app().remainCount);
		assertTrue(EMChatManager.getInstance().isConnected());
		// The status and the version check arrive after the main screen opens, so the test waits
		// for both.
		waitFor("language", () -> "1".equals(app().status) && app().checkApkResult != null);
		assertEquals("東京都千代田区", app().address);
		assertEquals(2, app().checkApkResult.data.curVer, 0);
		// The server recorded exactly one behaviour, TE.
		assertEquals(Arrays.asList("TE"), server.behaviors());
	}

	@Test
	public void wrongSavedPasswordGoesToLogin() {
		server.addUser("alice", "abc123");
		SPManage.setUserName(app(), "alice");
		SPManage.setUserPass(app(), "old");
		// The guide is marked as seen, so the start goes straight through the scene screen to
		// login.
		SPManage.setGuideIsFinish(app());
		launch();
		next(SceneActivity.class);
		LoginActivity login = next(LoginActivity.class);
		assertEquals("用户名或密码错误", toast());
		assertNull(app().userBean);
		// The saved name stays in the login form even though the login was refused.
		assertEquals("alice", ((TextView) login.findViewById(R.id.login_username)).getText().toString());
	}

	@Test
	public void backOnTheSplashExits() {
		Robolectric.buildActivity(StartAndExitActivity.class).setup();
		SplashActivity splash = next(SplashActivity.class);
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		assertTrue(next(StartAndExitActivity.class).isFinishing());
		// About one second of real time is spent, 500 ms of clock per step, so any delayed
		// navigation the splash had queued would have run before the final check.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) idleFor(500);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
