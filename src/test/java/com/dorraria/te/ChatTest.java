/*
 * Runs live chats end to end against the fake server and the chat SDK's local conversations. says
 * puts an incoming message into the conversation and broadcasts the SDK's new-message action, so
 * an open chat screen picks it up. shown joins the text of every adapter row. rated closes the
 * rating screen and returns to the main screen. opensFullSize checks the full-screen picture. The
 * tests combine these with the call and history helpers to send, end, rate, give up and resume
 * chats.
 */
package com.dorraria.te;

import static com.dorraria.te.ChatHistoryTest.openRow;
import static com.dorraria.te.LiveInterpreterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorraria.im.ChatActivity;
import com.dorraria.im.ChatHistoryActivity;
import com.dorraria.im.ShowBigImageActivity;
import com.dorraria.te.ui.main.CloseConnActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.widge.PSAlertView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The live chat, its end and rating, and an unfinished chat taken up again or given up from the list. */
public class ChatTest extends AppTestBase {
	/** A phone with its storage card in, where the app keeps the pictures it sends; the app targets SDK 33 as its manifest says. */
	/** The interpreter's message reaches the app as the chat service delivers it. */
	static EMMessage says(String trIMId, EMMessage.Type type, MessageBody body) {
		EMMessage m = new EMMessage();
		m.direct = EMMessage.Direct.RECEIVE;
		m.status = EMMessage.Status.SUCCESS;
		m.setType(type);
		m.addBody(body);
		m.setFrom(trIMId);
		m.setTo(userId);
		// The app's current sessionId ties the message to the running chat.
		m.setAttribute("sessionId", app().sessionId);
		EMChatManager.getInstance().getConversation(trIMId).addMessage(m);
		// idleFor(0) runs the receiver before returning, so callers can check the screen at once.
		app().sendBroadcast(new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction()).putExtra("msgid", m.getMsgId()).putExtra("from", trIMId));
		idleFor(0);
		return m;
	}

	static String shown(ListView list) {
		StringBuilder sb = new StringBuilder();
		// getView with a null view builds every row fresh. Rows off-screen therefore count too,
		// which getChildAt would miss.
		for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	/** Back in the chat from CloseConnActivity, and from there to the main screen. */
	static OrderFormListActivity rated(ChatActivity chat, CloseConnActivity close) {
		// The rating screen finishing is what marks the rating as sent.
		waitFor("rating sent", close::isFinishing);
		// Hands the chat screen the OK result it would get from CloseConnActivity. Both screens
		// are then taken down, and the main screen is the next one started.
		shadowOf(chat).receiveResult(new Intent(chat, CloseConnActivity.class), Activity.RESULT_OK, null);
		left(close);
		left(chat);
		return next(OrderFormListActivity.class);
	}

	/** Taps the picture, waits for the full-screen view to show it at its width and closes that view with a tap. */
	static void opensFullSize(View picture, int width) {
		picture.performClick();
		ShowBigImageActivity big = next(ShowBigImageActivity.class);
		ImageView image = (ImageView) ((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0);
		// Waits rather than checking once, so a picture set after the screen opens still passes.
		waitFor("the full picture", () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
		image.performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void messagesBothWaysThenTheUserEndsAndRates() throws Exception {
		ChatActivity chat = chatWith("tr2", "Amy");
		String q = server.lastQuestionId();
		type(chat, R.id.im_entrance_sendmessage, "Where is the station?");
		click(chat, R.id.im_entrance_btn_send);
		View speak = chat.findViewById(R.id.im_entrance_speak);
		// Holding the speak button through 3000 ms of idle time records one voice message.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idleFor(3000);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
		click(chat, R.id.im_entrance_btn_pic);
		press("拍照");
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The picture is written to chat.filePath before RESULT_OK is delivered, since the chat
		// reads the camera's photo from that path.
		photo(chat.filePath, Color.BLUE);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		says("tr2", EMMessage.Type.TXT, new TextMessageBody("Go straight on."));
		says("tr2", EMMessage.Type.TXT, new TextMessageBody("Then turn left."));
		ListView list = chat.findViewById(R.id.chat_list);
		String all = shown(list);
		assertTrue(all, all.contains("Where is the station?") && all.contains("Go straight on.") && all.contains("Then turn left."));
		List<EMMessage> sent = EMChatManager.getInstance().getConversation("tr2").getAllMessages();
		// The text, voice and picture sent, plus the two received texts. Indexes 1 and 2 are the
		// voice and the picture.
		assertEquals(5, sent.size());
		for (EMMessage m : sent) assertEquals(EMMessage.Status.SUCCESS, m.status);
		assertEquals(EMMessage.Type.VOICE, sent.get(1).getType());
		assertEquals(EMMessage.Type.IMAGE, sent.get(2).getType());
		// 200 is the full picture's width that the check expects.
		opensFullSize(list.getAdapter().getView(2, null, list).findViewById(R.id.row_sent_chatcontent_picture), 200);

		click(chat, R.id.chat_btn_end);
		CloseConnActivity close = next(CloseConnActivity.class);
		click(close, R.id.exit); // no rating chosen: nothing happens
		assertFalse(close.isFinishing());
		click(close, R.id.good_text_ll);
		click(close, R.id.exit);
		OrderFormListActivity main = rated(chat, close);
		// A good rating is stored as "2". A bad one gives "0" and a common one "1" in the tests
		// below.
		assertEquals("2", server.question(q).getString("evaluate"));
		waitFor("the chat done in the list", () -> texts(main.getWindow().getDecorView()).contains("即时译通话1分钟"));
		ListView history = ((PullToRefreshListView) openRow(main, 0, 1, ChatHistoryActivity.class).findViewById(R.id.chat_history_list)).getRefreshableView();
		// The sent picture stays at row 2 of the history and opens there too.
		opensFullSize(history.getAdapter().getView(2, null, history).findViewById(R.id.row_sent_chatcontent_picture), 200);
	}

	@Test
	public void theInterpreterEndsAndTheUserRates() {
		ChatActivity chat = chatWith("tr3", "Ben");
		String q = server.lastQuestionId();
		says("tr3", EMMessage.Type.TXT, new TextMessageBody("Goodbye."));
		// A push of type 2 carries the JSON that interpreterEnds returns for this session.
		push("2", server.interpreterEnds(app().sessionId));
		CloseConnActivity close = next(CloseConnActivity.class);
		assertTrue(texts(close.getWindow().getDecorView()).contains("译员已退出对话，给他个评价吧"));
		assertEquals(View.GONE, close.findViewById(R.id.wait).getVisibility());
		click(close, R.id.bad_text_ll);
		click(close, R.id.exit);
		OrderFormListActivity main = rated(chat, close);
		assertEquals("0", server.question(q).getString("evaluate"));
		waitFor("the chat done in the list", () -> texts(main.getWindow().getDecorView()).contains("即时译通话1分钟"));
	}

	@Test
	public void anUnfinishedChatIsGivenUpOrTakenUpFromTheList() {
		ChatActivity chat = chatWith("tr4", "Cat");
		String q = server.lastQuestionId();
		// Leaving by the title bar's back button leaves the chat unfinished, so the main screen
		// raises its alert.
		click(chat, R.id.titlebar_left_btn);
		left(chat);
		OrderFormListActivity main = next(OrderFormListActivity.class);
		waitFor("the unfinished chat's alert", () -> ShadowDialog.getLatestDialog() instanceof PSAlertView && ShadowDialog.getLatestDialog().isShowing());
		press("放弃");
		waitFor("the chat given up", () -> "1".equals(server.question(q).getString("status")));
		// Giving up sets status "1" and leaves the evaluation empty.
		assertEquals("", server.question(q).getString("evaluate"));

		// The second call passes false because the welcome pop-up is not shown again.
		acceptByIm(call(main, false), "tr5", "Dan");
		String q2 = server.lastQuestionId();
		chat = next(ChatActivity.class);
		left(main);
		type(chat, R.id.im_entrance_sendmessage, "How much is this?");
		click(chat, R.id.im_entrance_btn_send);
		click(chat, R.id.titlebar_left_btn);
		left(chat);
		OrderFormListActivity main2 = next(OrderFormListActivity.class);
		ListView rows = ((PullToRefreshListView) main2.findViewById(R.id.orderlist_list)).getRefreshableView();
		waitFor("both chats listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertTrue(texts(main2.getWindow().getDecorView()).contains("即时译通话1分钟"));
		rows.getAdapter().getView(0, null, rows).performClick(); // the unfinished one, newest first; the main screen stays behind
		chat = next(ChatActivity.class);
		assertTrue(shown((ListView) chat.findViewById(R.id.chat_list)).contains("How much is this?"));
		click(chat, R.id.chat_btn_end);
		CloseConnActivity close = next(CloseConnActivity.class);
		click(close, R.id.common_text_ll);
		click(close, R.id.exit);
		rated(chat, close);
		assertEquals("1", server.question(q2).getString("evaluate"));
	}
}
