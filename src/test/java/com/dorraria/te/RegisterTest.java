/*
 * Tests registration by phone and by email. By phone, a taken number is refused, and the code
 * button counts down while disabled. A wrong code and a code sent to another number are both
 * refused, as is a mismatched repeat password. A correct form lands on the main screen with the
 * number stored on the server and saved locally. By email, an address without @ is refused, and a
 * valid one lands on the main screen with a dialog shown and a count of 3.
 */
package com.dorraria.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.loginregister.EmailRegisterActivity;
import com.dorraria.te.ui.loginregister.RegisterActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	@Test
	public void registerByPhone() {
		// A registered number makes the first code request hit the taken case.
		server.addUser("13800000001", "abc123");
		click(LoginTest.loginScreen(), R.id.login_register);
		RegisterActivity reg = next(RegisterActivity.class);
		Button get = (Button) reg.findViewById(R.id.phone_register_get_captcha);
		type(reg, R.id.phone_register_num, "13800000001");
		click(reg, R.id.phone_register_get_captcha);
		waitFor("taken", () -> "该手机号已注册".equals(toast()));
		type(reg, R.id.phone_register_num, "13800000002");
		click(reg, R.id.phone_register_get_captcha);
		waitFor("countdown", () -> "剩余时间 60".equals(get.getText().toString()));
		assertTrue(!get.isEnabled());
		// Waiting for 59 shows that the countdown moves on with the clock rather than staying
		// fixed.
		waitFor("a second on", () -> "剩余时间 59".equals(get.getText().toString()));

		String code = server.lastCode("13800000002");
		type(reg, R.id.phone_register_captcha, code + "1");
		type(reg, R.id.phone_register_pass, "abc123");
		type(reg, R.id.phone_register_repass, "abc123");
		assertEquals("验证码不正确", clickForToast(reg, R.id.register_submit));
		// The code is right, but the number it was sent to differs.
		type(reg, R.id.phone_register_num, "13800000003"); // the code was sent to 13800000002
		type(reg, R.id.phone_register_captcha, code);
		assertEquals("验证码不正确", clickForToast(reg, R.id.register_submit));
		type(reg, R.id.phone_register_num, "13800000002");
		type(reg, R.id.phone_register_repass, "abc124");
		click(reg, R.id.register_submit);
		assertEquals("两次密码不一致", toast());
		type(reg, R.id.phone_register_repass, "abc123");
		click(reg, R.id.register_submit);
		next(OrderFormListActivity.class);
		// showedToast checks every toast shown so far, because later toasts may have replaced this
		// one.
		assertTrue(ShadowToast.showedToast("注册成功，已赠送体验包，快..快向小译提问"));
		assertEquals("13800000002", server.account(app().userBean.userId).getString("phone"));
		// The registered number becomes the saved user name for later starts.
		assertEquals("13800000002", SPManage.getUserName(app()));
	}

	@Test
	public void registerByEmail() {
		click(LoginTest.loginScreen(), R.id.login_register);
		click(next(RegisterActivity.class), R.id.register_by_email);
		EmailRegisterActivity reg = next(EmailRegisterActivity.class);
		type(reg, R.id.email_register_username, "ann.example.com");
		type(reg, R.id.email_register_password, "abc123");
		type(reg, R.id.email_register_repass, "abc123");
		click(reg, R.id.email_register_submit);
		assertEquals("电子邮箱格式不正确", toast());
		type(reg, R.id.email_register_username, "ann@example.com");
		click(reg, R.id.email_register_submit);
		next(OrderFormListActivity.class);
		// Every dialog shown is searched, because another one may be the latest.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains("去邮箱激活赠送免费翻译哦")));
		assertEquals("ann@example.com", server.account(app().userBean.userId).getString("email"));
		assertEquals("3", app().remainCount);
	}
}
