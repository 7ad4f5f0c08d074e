/*
 * Drives the app's update prompt and welcome page end to end against the test server from
 * AppTestBase. Each test sets what the server offers, reopens the main screen and waits until the
 * app has fetched that offer. It then checks what the app shows and what it starts: a dialog, an
 * install intent, a DownloadManager request or a loaded web page.
 */
package com.dorraria.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.dorraria.te.http.HttpCore;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.ui.main.WelcomeItemWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class UpdateTest extends AppTestBase {

	/** The user opens the app again while the server offers version. */
	static OrderFormListActivity reopen(int version) {
		// The wait ends only once the app holds a check result whose current version equals the
		// one the server now offers. The null test covers the time before any check has returned.
		return MainScreenTest.reopen(() -> app().checkApkResult != null && app().checkApkResult.data.curVer == version);
	}

	/**
	 * Returns the first dialog Robolectric saw shown that is still showing and whose text starts
	 * with the update title, or null when there is none.
	 */
	static Dialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && texts(d.getWindow().getDecorView()).startsWith("发现新版本 | ")) return d;
		return null;
	}

	@Test
	public void forcedUpdateIsDownloadedAndInstalledAndTheLatestAsksNothing() throws Exception {
		mainScreen();
		server.setLatestVersion(1, false);
		reopen(1);
		// Version 1, not forced, brings up no update dialog.
		assertNull(updateDialog());

		server.setLatestVersion(2, true);
		reopen(2);
		Dialog d = updateDialog();
		// A forced offer has the single 立即更新 button; the optional offer below also ends with 稍后再说.
		assertEquals("发现新版本 | 发现新版本 2\n修复已知问题，提升稳定性 | 立即更新 | ", texts(d.getWindow().getDecorView()));
		d.onBackPressed();
		// Back does not dismiss a forced dialog.
		assertTrue(d.isShowing());
		press("立即更新");
		Intent[] install = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the one-element array keeps it
		// for the asserts below.
		waitFor("the installer", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
		// An APK is a zip archive, so its first two bytes read "PK"; ISO-8859-1 maps each byte to
		// one character.
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
	}

	@Test
	public void optionalUpdateIsOfferedOnceAndDownloadedOnRequest() {
		mainScreen();
		server.setLatestVersion(2, false);
		reopen(2);
		assertTrue(texts(updateDialog().getWindow().getDecorView()).endsWith("立即更新 | 稍后再说 | "));
		press("立即更新");
		// Request 0 is the first download the app enqueued.
		DownloadManager.Request req = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
		assertEquals(server.rootUrl() + "files/te_2.apk", shadowOf(req).getUri().toString());
		assertTrue(shadowOf(req).getDestination().getPath().endsWith("te_2.apk"));

		reopen(2);
		// The same version is not offered again on the next reopen.
		assertNull(updateDialog());
	}

	@Test
	public void welcomePageOpensFromItsRowWithTheDefaultParameters() {
		OrderFormListActivity main = mainScreen();
		String url = server.rootUrl() + "mobile/about";
		server.setWelcomeUrl(server.addQuestion(userId, "2", "1", "欢迎使用"), url);
		ChatHistoryTest.pullDown(main.findViewById(R.id.orderlist_list));
		WelcomeItemWebViewActivity page = ChatHistoryTest.openRow(main, 0, 1, WelcomeItemWebViewActivity.class);
		String loaded = shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl();
		// The page gets the URL with a body parameter holding the default request parameters as
		// URL-encoded JSON.
		assertEquals(url + "?body=" + Uri.encode(JSON.toJSONString(HttpCore.getDefaultParam(app()))), loaded);
		// Decoding that parameter again must give back the signed-in user's id.
		assertEquals(userId, JSON.parseObject(Uri.parse(loaded).getQueryParameter("body")).getString("userId"));
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// Back finishes only the web page, not the main screen under it.
		assertFalse(main.isFinishing());
	}
}
