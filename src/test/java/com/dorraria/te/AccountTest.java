/*
 * Robolectric tests of the account screen, opened from the main screen's user menu. They cover
 * editing the nickname, email and phone, and changing the profile photo. Each step drives the
 * views as a user would and waits on the main looper for the server's answers. It then checks both
 * the account fields the server stored and what the app shows. The camera, crop and gallery apps
 * are played by writing pictures to the paths the app's intents name and then feeding the results
 * back.
 */
package com.dorraria.te;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.ui.me.EmailInfoActivity;
import com.dorraria.te.ui.me.MyAccountActivity;
import com.dorraria.te.ui.me.NickNameInfoActivity;
import com.dorraria.te.ui.me.PhoneInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

public class AccountTest extends AppTestBase {

	/** Opens a screen from the main screen's user menu. */
	static <T extends Activity> ActivityController<T> fromMenu(OrderFormListActivity main, int item, Class<T> cls) {
		// The left title-bar button opens a popup menu. The item is tapped in the latest popup
		// window, and the intent that starts must name cls.
		click(main, R.id.titlebar_left_btn);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The activity is built from the app's own intent, so it receives whatever extras the app
		// passed.
		return Robolectric.buildActivity(cls, i).setup();
	}

	private static String field(String name) {
		// Reads the account as the server stored it for the current userId, so checks see what was
		// saved rather than what the screen shows.
		return server.account(userId).getString(name);
	}

	@Test
	public void showsAccountAndEditsNicknameEmailPhone() {
		ActivityController<MyAccountActivity> c = fromMenu(mainScreen(), R.id.user_pop_account, MyAccountActivity.class);
		MyAccountActivity acc = c.get();
		// texts() joins only non-empty texts with ' | ', so the empty email and phone add nothing
		// and their labels sit next to each other.
		assertTrue(texts(acc.getWindow().getDecorView()).contains("账号 | alice | 昵称 | alice | 邮箱 | 手机 | 余额(元) | 0 | 套餐 | 微翻译3次 | 即时译10分钟"));

		click(acc, R.id.myaccount_nickname);
		NickNameInfoActivity nick = next(NickNameInfoActivity.class);
		type(nick, R.id.nickname_info, "Al ice!");
		// The field filters its input itself: 'Al ice!' loses the space and the '!' and becomes
		// 'Alice'.
		assertEquals("Alice", ((TextView) nick.findViewById(R.id.nickname_info)).getText().toString());
		app().userBean.version = null;
		click(nick, R.id.titlebar_right_btn_tv);
		waitFor("nickname saved", nick::isFinishing);
		assertEquals("Alice", field("nickName"));

		click(acc, R.id.myaccount_email);
		EmailInfoActivity email = next(EmailInfoActivity.class);
		type(email, R.id.email_info, "alice@");
		click(email, R.id.titlebar_right_btn_tv);
		// The toast is checked right after the click, with no waiting, so the malformed address is
		// refused before any server answer.
		assertEquals("电子邮箱格式不正确", toast());
		type(email, R.id.email_info, "alice@example.com");
		click(email, R.id.titlebar_right_btn_tv);
		waitFor("email saved", email::isFinishing);
		assertEquals("alice@example.com", field("email"));

		click(acc, R.id.myaccount_phonenumber);
		PhoneInfoActivity phone = next(PhoneInfoActivity.class);
		type(phone, R.id.phone_info, "13800001111");
		click(phone, R.id.phone_info_get_captcha);
		waitFor("SMS code", () -> server.lastCode("13800001111") != null);
		String code = server.lastCode("13800001111");
		// Picks a code that surely differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(phone, R.id.phone_info_captcha, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码不正确", clickForToast(phone, R.id.titlebar_right_btn_tv));
		type(phone, R.id.phone_info, "13800002222"); // the code was sent to 13800001111
		type(phone, R.id.phone_info_captcha, code);
		// A correct code paired with a different number must be refused as well.
		assertEquals("验证码不正确", clickForToast(phone, R.id.titlebar_right_btn_tv));
		type(phone, R.id.phone_info, "13800001111");
		click(phone, R.id.titlebar_right_btn_tv);
		waitFor("phone saved", phone::isFinishing);
		assertEquals("13800001111", field("phone"));

		// Pausing and resuming makes the account screen show the saved values again.
		c.pause().resume();
		assertTrue(texts(acc.getWindow().getDecorView()).contains("昵称 | Alice | 邮箱 | alice@example.com | 手机 | 13800001111"));
	}

	@Test
	public void changesPhotoByCameraAndGallery() throws Exception {
		MyAccountActivity acc = fromMenu(mainScreen(), R.id.user_pop_account, MyAccountActivity.class).get();
		click(acc, R.id.myaccount_logo);
		press("拍照");
		// The first camera attempt is cancelled, and the app must not follow it with a crop
		// request.
		shadowOf(acc).receiveResult(shadowOf(acc).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNotEquals("com.android.camera.action.CROP", shadowOf(acc).peekNextStartedActivityForResult().intent.getAction());

		click(acc, R.id.myaccount_logo);
		press("拍照");
		Intent camera = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a blue picture where the app asked the camera to save, as a camera app would.
		photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.BLUE);
		shadowOf(acc).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		photo(((Uri) crop.getParcelableExtra("output")).getPath(), Color.RED);
		shadowOf(acc).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor("photo uploaded", () -> "修改成功".equals(toast()));
		String first = field("photo");
		assertEquals(first, app().userBean.photo);
		// The bytes fetched through RechargeTest.get for the stored photo must equal the app's
		// local file.
		assertArrayEquals(Files.readAllBytes(Paths.get(acc.filePath)), RechargeTest.get(first));

		click(acc, R.id.myaccount_logo);
		press("本地相册");
		Intent pick = shadowOf(acc).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery is answered the same way, by writing to the intent's EXTRA_OUTPUT path, and
		// no crop result is fed back.
		photo(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.GREEN);
		shadowOf(acc).receiveResult(pick, Activity.RESULT_OK, null);
		// Waits until the app's photo differs from the first upload, then checks that it matches
		// the server's field.
		waitFor("second photo", () -> !first.equals(app().userBean.photo));
		assertEquals(field("photo"), app().userBean.photo);
		assertArrayEquals(Files.readAllBytes(Paths.get(acc.filePath)), RechargeTest.get(app().userBean.photo));
	}
}
