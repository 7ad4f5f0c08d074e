/*
 * Tests the two password-reset paths. The SMS path sends a code to a phone, rejects both a wrong
 * code and a code meant for another phone with the same message, and then logs straight in with
 * the new password saved. The email path loads an image captcha through Volley and refreshes it.
 * It rejects the stale code, accepts the fresh one, and confirms in a dialog that leads back to
 * login. There the password the server mailed logs the user in.
 */
package com.dorraria.te;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.te.sharedpreferences.SPManage;
import com.dorraria.te.ui.loginregister.EmailFindPwdActivity;
import com.dorraria.te.ui.loginregister.FastFindPwdActivity;
import com.dorraria.te.ui.loginregister.LoginActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PasswordResetTest extends AppTestBase {

	@Test
	public void resetBySmsThenLoggedIn() {
		String id = server.addUser("13800000001", "old111");
		// A second registered number lets the test send a real code with an account that did not
		// request it.
		server.addUser("13800000002", "other1");
		click(LoginTest.loginScreen(), R.id.find_pass);
		FastFindPwdActivity find = next(FastFindPwdActivity.class);
		type(find, R.id.fast_find_phone, "13800000001");
		click(find, R.id.fast_find_captcha_verification);
		// The button showing 60 means the countdown has started, so the server has issued the code
		// read next.
		waitFor("countdown", () -> "60".equals(((Button) find.findViewById(R.id.fast_find_captcha_verification)).getText().toString()));
		String code = server.lastCode("13800000001");
		type(find, R.id.fast_find_captcha, code + "1");
		type(find, R.id.fast_find_phone_pass, "new222");
		assertEquals(find.getString(R.string.find_verification_msg), clickForToast(find, R.id.fast_find_submit));
		type(find, R.id.fast_find_phone, "13800000002"); // the code was sent to 13800000001
		type(find, R.id.fast_find_captcha, code);
		assertEquals(find.getString(R.string.find_verification_msg), clickForToast(find, R.id.fast_find_submit));
		type(find, R.id.fast_find_phone, "13800000001");
		// The phone goes back to the one the code was sent to, while the captcha field still holds
		// the right code.
		click(find, R.id.fast_find_submit);
		next(OrderFormListActivity.class);
		assertEquals(id, app().userBean.userId);
		// After the reset the new password is the saved one, not old111.
		assertEquals("new222", SPManage.getUserPass(app()));
	}

	@Test
	public void resetByEmailWithImageCaptcha() {
		server.addUser("ann@example.com", "old111");
		click(LoginTest.loginScreen(), R.id.find_pass);
		click(next(FastFindPwdActivity.class), R.id.fast_find_other_way);
		EmailFindPwdActivity find = next(EmailFindPwdActivity.class);
		ImageView image = (ImageView) find.findViewById(R.id.email_find_captcha_verification);
		waitFor("captcha", () -> loaded(image, null));
		// The first image is kept so the wait below can tell the refreshed captcha from it.
		Drawable first = image.getDrawable();
		String old = server.lastCode("captcha");
		click(find, R.id.email_find_captcha_verification);
		waitFor("new captcha", () -> loaded(image, first));
		type(find, R.id.email_find_phone, "ann@example.com");
		// The captcha is random. If the refresh happens to repeat the old code, appending 1 keeps
		// the typed code wrong, and otherwise the old code is already stale.
		type(find, R.id.email_find_captcha, old.equals(server.lastCode("captcha")) ? old + "1" : old);
		assertEquals(find.getString(R.string.find_verification_msg), clickForToast(find, R.id.email_find_submit));
		type(find, R.id.email_find_captcha, server.lastCode("captcha"));
		click(find, R.id.email_find_submit);
		waitFor("answer", () -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新密码已发送到您的邮箱，请查收"));
		// The dialog button is found by its label because its id is not used here.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "返回登录");
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.login_username, "ann@example.com");
		// The last code the server sent to the email address is the new password, so logging in
		// with it proves the reset.
		type(login, R.id.login_pass, server.lastCode("ann@example.com"));
		click(login, R.id.login_submit);
		next(OrderFormListActivity.class);
	}

	/**
	 * Volley's ImageLoader hands images on after a 100 ms delay, so the clock moves on while waiting. A captcha of 4 digits
	 * is 102 px wide, the placeholder shown until it comes 100.
	 */
	private static boolean loaded(ImageView image, Drawable old) {
		// Each poll advances the Robolectric clock 100 ms, which lets ImageLoader's delayed
		// delivery run.
		idleFor(100);
		// Passing the previous drawable as old makes a repeat of the same image count as not
		// loaded.
		return image.getDrawable() instanceof BitmapDrawable && image.getDrawable() != old
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 102;
	}

	/**
	 * Searches depth first and clicks the first TextView whose text matches exactly. If
	 * performClick returns false because nothing handled the click, the search goes on to later
	 * siblings.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}
}
