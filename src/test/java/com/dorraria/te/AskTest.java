/*
 * Robolectric tests of asking from the main screen by text, voice and photo, and of the checks
 * that stop a question. Touches are sent as raw MotionEvents, and time moves on the main looper's
 * clock, so recording length and hints are checked without real waiting. Picture sources are
 * played by answering the app's camera or gallery intents with files and cursor rows. Sent
 * questions are then checked on the server by their type and fields.
 */
package com.dorraria.te;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.ui.photo.DaubActivity;
import com.dorraria.te.ui.photo.QuickDefinedQuestionActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class AskTest extends AppTestBase {
	static void touch(View v, int action, float y) {
		// The down time and the event time are both the current uptime. x stays at 10 and only y
		// varies, which is all the slide checks need.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** Holds the speak button for ms of the clock, sliding up before letting go when cancel. */
	static void speak(OrderFormListActivity main, long ms, boolean cancel) {
		View speak = main.findViewById(R.id.im_entrance_speak);
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		assertEquals(View.VISIBLE, main.findViewById(R.id.recording_container).getVisibility());
		idleFor(ms);
		// Moving to y = -100, above the button, switches the hint to release-to-cancel; staying at
		// y = 10 keeps the slide-up hint.
		touch(speak, MotionEvent.ACTION_MOVE, cancel ? -100 : 10);
		assertEquals(cancel ? "松开手指，取消发送" : "手指上滑，取消发送", ((TextView) main.findViewById(R.id.recording_hint)).getText().toString());
		touch(speak, MotionEvent.ACTION_UP, cancel ? -100 : 10);
	}

	static void waitForQuestion(String what, String previous) {
		// A question counts as new once the server's last id is set and differs from the one seen
		// before. previous may be null when the server has no questions yet.
		waitFor(what, () -> server.lastQuestionId() != null && !server.lastQuestionId().equals(previous));
	}

	@Test
	public void textIsSentOnlyWhenTypedAndCharged() {
		OrderFormListActivity main = MainScreenTest.emptyMainScreen();
		type(main, R.id.im_entrance_sendmessage, "去火车站怎么走？");
		// The send button shows only while the field has text; clearing the field brings the
		// picture button back.
		assertEquals(View.VISIBLE, main.findViewById(R.id.im_entrance_btn_send).getVisibility());
		type(main, R.id.im_entrance_sendmessage, "");
		assertEquals(View.GONE, main.findViewById(R.id.im_entrance_btn_send).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.im_entrance_btn_pic).getVisibility());

		type(main, R.id.im_entrance_sendmessage, "去火车站怎么走？");
		click(main, R.id.im_entrance_btn_send);
		waitFor("the question in the list", () -> MainScreenTest.rows(main).getCount() == 1);
		JSONObject q = server.question(server.lastQuestionId());
		assertEquals("2", q.getString("type"));
		assertEquals("去火车站怎么走？", q.getString("issue"));
		// The new account starts with 3 uses, so one text question leaves the app's remaining
		// count at 2, and the input field is cleared.
		assertEquals("2", app().remainCount);
		assertEquals("", ((TextView) main.findViewById(R.id.im_entrance_sendmessage)).getText().toString());

		// With the balance set this way, the next question is refused, and the server's last
		// question is still the first one.
		server.setBalance(userId, 1, 0, 0, 0);
		type(main, R.id.im_entrance_sendmessage, "这个多少钱？");
		click(main, R.id.im_entrance_btn_send);
		waitFor("the refusal", () -> "余额不足，请充值".equals(toast()));
		assertEquals("去火车站怎么走？", server.question(server.lastQuestionId()).getString("issue"));
	}

	@Test
	public void voiceIsRecordedWhileHeldAndSentOnRelease() {
		OrderFormListActivity main = MainScreenTest.emptyMainScreen();
		click(main, R.id.im_entrance_voice);
		speak(main, 3000, true);
		// Sliding up hides the recorder, and even after more time no question reaches the server.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.recording_container).getVisibility());
		idleFor(100);
		assertEquals(null, server.lastQuestionId());

		speak(main, 3000, false);
		// null as previous works because the cancelled attempt sent nothing, so any id marks this
		// first question.
		waitForQuestion("the voice question", null);
		JSONObject q = server.question(server.lastQuestionId());
		assertEquals("3", q.getString("type"));
		assertNotNull(q.getString("voiceUrl"));
		// The length is passed as the failure message, so a negative value shows in the report.
		assertTrue(q.getString("length"), Integer.parseInt(q.getString("length")) >= 0);
		waitFor("the voice row", () -> MainScreenTest.rows(main).getCount() == 1);
		assertNotNull(MainScreenTest.row(main, 0).findViewById(R.id.orderlist_item_voice_question));
	}

	/** Taps 拍照 on the main screen and picks where the picture comes from; the app's request to the camera or gallery. */
	static Intent pictureFrom(OrderFormListActivity main, String source) {
		click(main, R.id.im_entrance_btn_pic);
		press(source);
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void emptyBalanceFieldsCountAsNothingLeft() {
		OrderFormListActivity main = mainScreen();
		// Empty strings, not only zeros, must count as no uses and no money, so tapping the
		// picture button is refused at once.
		app().remainCount = "";
		app().remainMoney = "";
		click(main, R.id.im_entrance_btn_pic);
		assertEquals("剩余次数为0，剩余金额不足", toast());
	}

	@Test
	public void aGalleryPictureIsLeftAsItWasAndAnUnreadableOneStillOpens() throws IOException {
		OrderFormListActivity main = mainScreen();
		Intent pick = pictureFrom(main, "本地相册");
		File picked = new File(app().getFilesDir(), "IMG_0001.jpg");
		photo(picked.getPath(), Color.RED);
		byte[] original = Files.readAllBytes(picked.toPath());
		// A content URI whose cursor gives the file path in its DATA column plays the gallery's
		// answer, and the app must resolve it to that file.
		Uri uri = Uri.parse("content://com.android.gallery3d.provider/picasa/item/1");
		RoboCursor gallery = new RoboCursor();
		gallery.setColumnNames(Arrays.asList(MediaStore.Images.ImageColumns.DATA));
		gallery.setResults(new Object[][] { { picked.getPath() } });
		shadowOf(main.getContentResolver()).setCursor(uri, gallery);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		next(DaubActivity.class);
		// The picked file's bytes must be unchanged after the app opens it for painting.
		assertArrayEquals(original, Files.readAllBytes(picked.toPath()));

		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, nothing decodes from an empty file
		Intent camera = pictureFrom(main, "拍照");
		new FileOutputStream(main.filePath).close(); // the camera app left an empty file
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// Even with an empty picture that can't be decoded, the paint screen still opens.
		next(DaubActivity.class);
	}

	@Test
	public void photoIsPaintedAskedAboutAndListed() throws IOException {
		OrderFormListActivity main = mainScreen();
		Intent camera = pictureFrom(main, "拍照");
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		photo(main.filePath, Color.BLUE);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

		DaubActivity daub = next(DaubActivity.class);
		ViewGroup layout = daub.findViewById(R.id.daub_photo_layout);
		// The paint surface is the layout's last child; a down followed by a move draws a stroke,
		// which enables daub_back.
		View paint = layout.getChildAt(layout.getChildCount() - 1);
		touch(paint, MotionEvent.ACTION_DOWN, 50);
		touch(paint, MotionEvent.ACTION_MOVE, 120);
		assertTrue(daub.findViewById(R.id.daub_back).isEnabled());
		click(daub, R.id.daub_save);

		QuickDefinedQuestionActivity ask = next(QuickDefinedQuestionActivity.class);
		View screen = ask.getWindow().getDecorView();
		// The preset questions load asynchronously, so the test waits until one of them is shown.
		waitFor("the preset questions", () -> find(screen, "这上面写的是什么？") != null);
		click(ask, R.id.quick_submit);
		// Submitting with no preset chosen, or with an empty custom question, is refused with a
		// toast, and no question reaches the server.
		assertEquals("选择一个自定义问题", toast());
		click(ask, R.id.defined_tab);
		click(ask, R.id.quick_submit_defined);
		assertEquals("问题描述不能为空", toast());
		assertEquals(null, server.lastQuestionId());
		click(ask, R.id.quick_tab);
		find(screen, "这上面写的是什么？").performClick();
		// Choosing a preset and submitting leads to a fresh main screen that lists the photo
		// question.
		click(ask, R.id.quick_submit);

		OrderFormListActivity list = next(OrderFormListActivity.class);
		waitFor("the photo row", () -> MainScreenTest.rows(list).getCount() == 1);
		assertEquals("这上面写的是什么？", ((TextView) MainScreenTest.row(list, 0).findViewById(R.id.orderlist_item_photo_question)).getText().toString());
		JSONObject q = server.question(server.lastQuestionId());
		assertEquals("1", q.getString("type"));
		assertNotNull(q.getString("imageUrl"));
		// One photo question takes one of the account's 3 starting uses, which leaves 2 as the
		// toast reports.
		assertEquals("主人，使用套餐翻译1次，套餐剩余2次", toast());
	}
}
