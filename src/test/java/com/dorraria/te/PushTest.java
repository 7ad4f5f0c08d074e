/*
 * Feeds push messages to the app through helpers imported from LiveInterpreterTest and checks what
 * each one leads to. A type 1 push carrying the server's acceptance shows the interpreter in a
 * popup, then opens the chat with the session recorded. A type 2 push carrying the end of a
 * session updates the main list. An opened notification does nothing without extra data, goes to
 * the start screen when logged out, and goes to the main screen when logged in.
 */
package com.dorraria.te;

import static com.dorraria.te.LiveInterpreterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dorraria.im.ChatActivity;
import com.dorraria.te.ui.StartAndExitActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

import java.util.Map;

/** The pushes NotificationReceiver gets: an interpreter found, a chat ended, a notification opened. */
public class PushTest extends AppTestBase {

	@Test
	public void theInterpreterFoundByPushOpensTheChat() {
		OrderFormListActivity main = mainWith(0);
		Map<String, String> a = server.acceptConnection(call(main, true), "tr10", "Hal");
		// The push carries the server's acceptance map as JSON, with the session id and the
		// interpreter's id and name.
		push("1", JSON.toJSONString(a));
		assertTrue(texts(pop().getContentView()).contains("Hal"));
		ChatActivity chat = next(ChatActivity.class);
		assertEquals(a.get("sessionId"), app().sessionId);
		assertEquals("tr10", app().interpreter.trIMId);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("结束"));
	}

	@Test
	public void theChatEndedByPushRefreshesTheListWhenTheChatIsNotInFront() {
		ChatActivity chat = chatWith("tr11", "Ida");
		click(chat, R.id.titlebar_left_btn);
		// Leaving the chat puts the main screen in front, which is the case where the end push
		// should refresh the list.
		left(chat);
		OrderFormListActivity main = next(OrderFormListActivity.class);
		waitFor("the unfinished chat listed", () -> texts(main.getWindow().getDecorView()).contains("即时译：英语"));
		// Before the push the row shows the live question, not the finished chat text.
		assertFalse(texts(main.getWindow().getDecorView()).contains("即时译通话"));
		// interpreterEnds returns the payload the server would push, and that payload is pushed as
		// type 2.
		push("2", server.interpreterEnds(app().sessionId));
		waitFor("the chat done in the list", () -> texts(main.getWindow().getDecorView()).contains("即时译通话1分钟"));
	}

	@Test
	public void anOpenedNotificationGoesToTheStartOrWhenLoggedInToTheMainScreen() {
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra("cn.jpush.android.ALERT", "您有新消息")); // no extra data
		// An alert with no extra data starts no activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"from\":\"TE\"}");
		push(opened);
		// While logged out, an opened notification goes to the start screen.
		// getNextStartedActivity consumes that intent before the login below.
		assertEquals(StartAndExitActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		mainScreen();
		push(opened);
		next(OrderFormListActivity.class);
	}
}
