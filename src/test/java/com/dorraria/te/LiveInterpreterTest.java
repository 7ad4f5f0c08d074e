package com.dorraria.te;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorraria.im.ChatActivity;
import com.dorraria.te.ui.NotifyLogoutActivity;
import com.dorraria.te.ui.SceneActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Calling a live interpreter from the main screen. Its helpers serve the chat, history and push tests too. */
public class LiveInterpreterTest extends AppTestBase {

	static PopupWindow pop() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	static boolean showing(int id) {
		PopupWindow w = pop();
		// With no pop-up, a hidden one or another pop-up on top, this reports false.
		return w != null && w.isShowing() && w.getContentView().findViewById(id) != null;
	}

	/** The main screen with a service language picked in the dialog shown while the phone's place is unknown (0 英语, 3 法语). */
	static OrderFormListActivity mainWith(int language) {
		OrderFormListActivity main = mainScreen();
		waitFor("language dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lan_dialog_lv)).performItemClick(language);
		waitFor("language set", () -> !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** Taps 即时译, the first time through 马上试试 on the welcome pop-up. */
	static void tap(OrderFormListActivity main, boolean first) {
		click(main, R.id.im_entrance_btn_im);
		// The welcome pop-up appears only on the first tap.
		assertEquals(first, showing(R.id.lan_try_bt));
		if (first) pop().getContentView().findViewById(R.id.lan_try_bt).performClick();
	}

	/** Calls an interpreter and waits for the pop-up that waits for one to take the call; the call's question id. */
	static String call(OrderFormListActivity main, boolean first) {
		tap(main, first);
		waitFor("waiting pop-up", () -> showing(R.id.operate_cancel));
		// The call's question is the server's newest one.
		return server.lastQuestionId();
	}

	/** Cancels the waiting call and waits until the app has the server's answer, as its progress dialog makes the user do. */
	static void cancel(OrderFormListActivity main, String questionId) {
		pop().getContentView().findViewById(R.id.operate_cancel).performClick();
		// Done only when the server has dropped the question and the app has unregistered
		// openIMReceiver.
		waitFor("the call cancelled", () -> server.question(questionId) == null && shadowOf(app()).getRegisteredReceivers().stream().noneMatch(w -> w.getBroadcastReceiver() == main.openIMReceiver));
	}

	/** The interpreter takes the call and tells the app by IM command (type 1); the command's attributes. */
	static Map<String, String> acceptByIm(String questionId, String trIMId, String nickName) {
		Map<String, String> a = server.acceptConnection(questionId, trIMId, nickName);
		// Null from the server means the interpreter cannot reach this user.
		assertNotNull("the interpreter can reach the user", a);
		EMMessage m = new EMMessage();
		// Every attribute the server returned goes into the command, the session id among them.
		for (Map.Entry<String, String> e : a.entrySet()) m.setAttribute(e.getKey(), e.getValue());
		app().sendBroadcast(new Intent(EMChatManager.getInstance().getCmdMessageBroadcastAction()).putExtra("message", m));
		idleFor(0);
		return a;
	}

	/** The screen that was left goes through pause, stop and destroy as Android takes it, which drops the receivers it leaked. */
	static void left(Activity a) {
		Instrumentation i = new Instrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnDestroy(a);
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
			if (w.getContext() == a) a.unregisterReceiver(w.getBroadcastReceiver());
	}

	/** The push server broadcasts a push to the manifest's NotificationReceiver: a custom message of this type (1 interpreter found, 2 chat ended). */
	static void push(String type, String json) {
		push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type).putExtra(JPushInterface.EXTRA_MESSAGE, json));
	}

	static void push(Intent intent) {
		app().sendBroadcast(intent);
		idleFor(0);
	}

	/** A live chat with an interpreter, reached from the main screen as in acceptedThroughTheImCommand. */
	static ChatActivity chatWith(String trIMId, String nickName) {
		OrderFormListActivity main = mainWith(0);
		acceptByIm(call(main, true), trIMId, nickName);
		ChatActivity chat = next(ChatActivity.class);
		// The main screen finishes once the chat opens, so it is taken through its end.
		left(main);
		return chat;
	}

	@Test
	public void acceptedThroughTheImCommand() {
		OrderFormListActivity main = mainWith(0);
		server.setOnlineCount(7);
		String q = call(main, true);
		assertTrue(texts(pop().getContentView()).contains("当前在线译员 7 位"));
		// A question still waiting for an interpreter has status "0".
		assertEquals("0", server.question(q).getString("status"));
		acceptByIm(q, "tr1", "Tom");
		assertTrue(texts(pop().getContentView()).contains("Tom"));
		ChatActivity chat = next(ChatActivity.class);
		assertTrue(main.isFinishing());
		left(main);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("结束"));
		// the account logs in elsewhere while chatting: still heard after the main screen has gone
		EMChatManager.getInstance().disconnect(-1014);
		next(NotifyLogoutActivity.class);
	}

	@Test
	public void cancelledThenTimedOut() throws InterruptedException {
		OrderFormListActivity main = mainWith(0);
		final String q = call(main, true);
		cancel(main, q);
		final String q2 = call(main, false);
		assertNotNull(server.question(q2));
		Thread.sleep(60000); // the app's own 60 s timer runs in real time
		waitFor("the call given up", () -> server.question(q2) == null);
		// On time-out the call is dropped, the busy toast shows and the waiting pop-up closes.
		assertEquals("目前译员忙碌，请稍后呼叫", toast());
		assertFalse(pop().isShowing());
	}

	@Test
	public void cancelledThenCalledAgainAndAccepted() {
		OrderFormListActivity main = mainWith(0);
		final String q = call(main, true);
		cancel(main, q);
		acceptByIm(call(main, false), "tr6", "Eve");
		next(ChatActivity.class);
		// The main screen is destroyed without unregistering, as the chat outlives it.
		new Instrumentation().callActivityOnDestroy(main);
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) // only the call's own receiver, until the chat ends
			if (w.getBroadcastReceiver().getClass().getEnclosingClass() == OrderFormListActivity.class) assertSame(main.openIMReceiver, w.getBroadcastReceiver());
	}

	@Test
	public void refusedForAnotherLanguageOrWithoutBalance() {
		// Row 3, 法语, is not served; the tap only toasts.
		OrderFormListActivity main = mainWith(3);
		tap(main, true);
		assertEquals("即时译暂只提供英日韩语服务，更多语言敬请期待", toast());
		// With no balance left, the app is restarted so it reads the new balance from the server.
		server.setBalance(userId, 0, 0, 0, 0);
		launch();
		next(SceneActivity.class);
		main = next(OrderFormListActivity.class);
		tap(main, false);
		assertEquals("主人，请先至个人中心充值", toast());
		// A second passes so a question would have reached the server if one were sent.
		idleFor(1000);
		assertNull(server.lastQuestionId());
	}
}
