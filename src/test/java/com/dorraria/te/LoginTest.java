/*
 * Tests the two ways into an account on a first start: a username and password, and QQ sign-in
 * through ShareSDK. loginScreen passes the guide and splash screens to reach login. Password login
 * checks each refusal toast, then the balance pop-up, the chat connection and the push alias. QQ
 * login creates the account, and a later start goes straight to the main screen.
 */
package com.dorraria.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.dorraria.te.ui.GuideActivity;
import com.dorraria.te.ui.SceneActivity;
import com.dorraria.te.ui.loginregister.LoginActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/** First start: the guide, then the login screen. */
	static LoginActivity loginScreen() {
		launch();
		// On a first start the guide comes before the splash and login screens.
		click(next(GuideActivity.class), R.id.guide_start);
		next(SceneActivity.class);
		return next(LoginActivity.class);
	}

	@Test
	public void accountLogin() {
		String id = server.addUser("alice", "abc123");
		server.addUser("bob", "xyz789");
		server.setBalance(id, 25, 3, 0, 10);
		LoginActivity login = loginScreen();
		// An empty username, then an empty password, then bob's password for alice each give their
		// own toast.
		click(login, R.id.login_submit);
		assertEquals("请输入邮箱/手机号", toast());
		type(login, R.id.login_username, "alice");
		click(login, R.id.login_submit);
		assertEquals("请输入密码", toast());
		type(login, R.id.login_pass, "xyz789");
		click(login, R.id.login_submit);
		waitFor("refusal", () -> "用户名或密码错误".equals(toast()));
		// A refused login sets no user.
		assertNull(app().userBean);

		type(login, R.id.login_pass, "abc123");
		click(login, R.id.login_submit);
		OrderFormListActivity main = next(OrderFormListActivity.class);
		click(main, R.id.titlebar_left_btn);
		assertTrue(texts(shadowOf(app()).getLatestPopupWindow().getContentView()).contains("账户余额 25 元"));
		assertTrue(EMChatManager.getInstance().isConnected());
		// The push alias is the user id.
		assertEquals(id, JPushInterface.aliasOf(app()));

		// A new login screen fills in the last username.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("alice", ((TextView) again.findViewById(R.id.login_username)).getText().toString());
	}

	@Test
	public void qqLoginCreatesTheAccountAndTheNextStartUsesIt() {
		LoginActivity login = loginScreen();
		click(login, R.id.login_weibo);
		click(login, R.id.login_qq);
		// Neither button starts a screen while QQ has no signed-in user.
		assertNull(shadowOf(app()).getNextStartedActivity());
		ShareSDK.getPlatform(QQ.NAME).setSignedInUser("qq-42", "小明");
		click(login, R.id.login_qq);
		next(OrderFormListActivity.class);
		assertTrue(ShadowToast.showedToast("注册成功，已赠送体验包，快..快向小译提问"));
		assertEquals("小明", app().userBean.nickName);
		// A new account starts with "3".
		assertEquals("3", app().remainCount);

		String userId = app().userBean.userId;
		ShadowToast.reset();
		// The toasts are reset first, so the check below can only fail if this second start shows
		// the registration toast again.
		launch();
		next(SceneActivity.class);
		next(OrderFormListActivity.class);
		assertEquals(userId, app().userBean.userId);
		assertTrue(!ShadowToast.showedToast("注册成功，已赠送体验包，快..快向小译提问"));
	}
}
