/*
 * Tests the settings screen reached from the user menu. Changing the password goes through a
 * dialog that checks the repeat entry and saves the new password. Logging out disconnects chat,
 * stops push and clears the saved password and user, and only the new password then logs in. The
 * terms and about pages are fetched as a browser would fetch them, feedback is required and
 * recorded on the server, and contact dials a number. The version check shows either a
 * latest-version toast, an optional update dialog or a forced update dialog.
 */
package com.dorraria.te;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.loginregister.LoginActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.ui.setting.AboutActivity;
import com.dorraria.te.ui.setting.FeedbackActivity;
import com.dorraria.te.ui.setting.SettingActivity;
import com.dorraria.te.ui.setting.TermActivity;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

public class SettingsTest extends AppTestBase {

	private static SettingActivity settings() {
		// Each call opens a fresh main screen and goes through the user menu to settings.
		return AccountTest.fromMenu(mainScreen(), R.id.user_pop_setting, SettingActivity.class).get();
	}

	private static String dialogText() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void changesPasswordThenLogsOutAndInWithIt() {
		SettingActivity s = settings();
		click(s, R.id.setting_changPass);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.setting_oldpasword)).setText("abc123");
		((TextView) d.findViewById(R.id.setting_changPass)).setText("newpass1");
		((TextView) d.findViewById(R.id.setting_re_changPass)).setText("newpass2");
		d.findViewById(R.id.setting_changpass_yes).performClick();
		// The repeat field differs from the new one, so the dialog refuses.
		assertEquals("两次输入的密码不一致", toast());
		((TextView) d.findViewById(R.id.setting_re_changPass)).setText("newpass1");
		d.findViewById(R.id.setting_changpass_yes).performClick();
		waitFor("password changed", () -> "已修改成功".equals(toast()));
		// The saved password follows the change, so a later start would log in with newpass1.
		assertEquals("newpass1", SPManage.getUserPass(app()));

		click(s, R.id.setting_quite);
		LoginActivity login = next(LoginActivity.class);
		assertFalse(EMChatManager.getInstance().isConnected());
		assertTrue(JPushInterface.isPushStopped(app()));
		assertEquals("", SPManage.getUserPass(app()));
		// Logout clears the saved password and the user, besides disconnecting chat and stopping
		// push.
		assertNull(app().userBean);

		type(login, R.id.login_pass, "abc123");
		click(login, R.id.login_submit);
		// The server no longer accepts abc123 after the change.
		waitFor("old password refused", () -> "用户名或密码错误".equals(toast()));
		type(login, R.id.login_pass, "newpass1");
		click(login, R.id.login_submit);
		next(OrderFormListActivity.class);
		assertEquals(userId, app().userBean.userId);
		assertTrue(EMChatManager.getInstance().isConnected());
		// Logging in again reconnects chat and resumes push.
		assertFalse(JPushInterface.isPushStopped(app()));
	}

	@Test
	public void showsTermsAboutTakesFeedbackAndDials() throws Exception {
		SettingActivity s = settings();
		click(s, R.id.setting_term);
		assertTrue(RechargeTest.page(next(TermActivity.class).contentWebView).contains("<h3>服务条款</h3>"));
		click(s, R.id.setting_about);
		assertTrue(RechargeTest.page(next(AboutActivity.class).contentWebView).contains("<p>版本 1</p>"));

		click(s, R.id.setting_feedback);
		FeedbackActivity f = next(FeedbackActivity.class);
		// The right title button sends the feedback, and an empty message is refused.
		click(f, R.id.titlebar_right_btn);
		assertEquals("请填写反馈意见", toast());
		type(f, R.id.feedback_msg, "很好用");
		click(f, R.id.titlebar_right_btn);
		waitFor("feedback sent", f::isFinishing);
		// The server recorded exactly one piece of feedback, this one.
		assertEquals(Arrays.asList("很好用"), server.feedback());

		click(s, R.id.setting_contact);
		press("拨打");
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The contact dialog's dial button starts a direct call, not a dialer screen.
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void checksVersionLatestOptionalForced() {
		SettingActivity s = settings();
		click(s, R.id.setting_checkVersion);
		// The server's default version is not newer than the app, so only a toast shows.
		waitFor("latest", () -> "当前是最新版本".equals(toast()));
		server.setLatestVersion(5, false);
		click(s, R.id.setting_checkVersion);
		waitFor("optional update", () -> dialogText().contains("发现新版本 5"));
		// An optional update ends with two buttons, update and later.
		assertTrue(dialogText().endsWith("立即更新 | 稍后再说 | "));
		press("稍后再说");
		server.setLatestVersion(6, true);
		click(s, R.id.setting_checkVersion);
		waitFor("forced update", () -> dialogText().contains("发现新版本 6"));
		assertTrue(dialogText().endsWith("立即更新 | "));
		// A forced update leaves only the update button and cannot be cancelled.
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
	}
}
