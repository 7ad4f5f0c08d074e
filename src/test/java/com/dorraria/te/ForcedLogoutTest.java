/*
 * Sends two chat SDK disconnect codes to a logged-in app. -1003 starts no screen and keeps the
 * user. -1014 clears the user and the saved password, and opens a notice that the back key cannot
 * close. The notice's OK button leads to login with the username still filled in.
 */
package com.dorraria.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.NotifyLogoutActivity;
import com.dorraria.te.ui.loginregister.LoginActivity;
import com.easemob.chat.EMChatManager;

import org.junit.Test;

public class ForcedLogoutTest extends AppTestBase {

	@Test
	public void loggedInElsewhere() {
		mainScreen();
		EMChatManager.getInstance().disconnect(-1003);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNotNull(app().userBean);

		EMChatManager.getInstance().disconnect(-1014);
		NotifyLogoutActivity notice = next(NotifyLogoutActivity.class);
		assertNull(app().userBean);
		assertEquals("", SPManage.getUserPass(app()));
		assertTrue(texts(notice.getWindow().getDecorView()).contains("您的账号已在其他设备登录"));
		notice.onBackPressed();
		assertTrue(!notice.isFinishing());
		click(notice, R.id.bt_dialogactivity_ok);
		LoginActivity login = next(LoginActivity.class);
		assertEquals("alice", ((TextView) login.findViewById(R.id.login_username)).getText().toString());
	}
}
