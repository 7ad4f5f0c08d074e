/*
 * Exercises the chat history screen, whose messages come either from the chat SDK's local
 * conversation or from the fake server. sent adds a successful outgoing message, tagged with a
 * session id, to a conversation. history opens ChatHistoryActivity with extras naming the session,
 * the interpreter and the last message. pullDown drags a list to load an older page, and openRow
 * taps a row of the main screen's order list. The tests check row counts after each pull, the
 * no-more toast, per-row upload progress, opening a file, and a picture and a voice from server
 * history.
 */
package com.dorraria.te;

import static com.dorraria.te.ChatTest.*;
import static com.dorraria.te.LiveInterpreterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.im.ChatActivity;
import com.dorraria.im.ChatHistoryActivity;
import com.dorraria.im.listener.VoicePlayClickListener;
import com.dorraria.te.ui.main.CloseConnActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** A finished chat's history, from the phone's own conversation or else from the server a page per pull. */
public class ChatHistoryTest extends AppTestBase {

	/** Scrolls the list to its top and drags it down, as a finger does. */
	static void pullDown(PullToRefreshListView list) {
		// Selecting the first row puts the list at its top, where a downward drag counts as a
		// pull.
		list.getRefreshableView().setSelection(0);
		idleFor(100);
		long t = SystemClock.uptimeMillis();
		// All three events share time t and x 50. The down is at y 100 and the move and up are at
		// y 500, a 400 px drag downward.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, action == MotionEvent.ACTION_DOWN ? 100 : 500, 0));
	}

	/** Taps row i of the main screen's list, once the list has that many rows, and opens the screen it starts. */
	static <T extends Activity> T openRow(OrderFormListActivity main, int i, int rowCount, Class<T> screen) {
		ListView rows = ((PullToRefreshListView) main.findViewById(R.id.orderlist_list)).getRefreshableView();
		// The adapter is filled after the list loads, so the wait on rowCount keeps getView from
		// running before the row exists.
		waitFor("the list's rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == rowCount);
		// Builds a fresh row view for position i and clicks it, so the row's own click listener
		// runs rather than the ListView's item click.
		rows.getAdapter().getView(i, null, rows).performClick();
		return next(screen);
	}

	/** A message of session sid that the phone sent to trIMId and keeps in their conversation. */
	static EMMessage sent(String trIMId, String sid, EMMessage.Type type, MessageBody body) {
		EMMessage m = EMMessage.createSendMessage(type);
		// SUCCESS marks the message as already delivered. The upload test changes this to
		// INPROGRESS where it needs an uploading row.
		m.status = EMMessage.Status.SUCCESS;
		m.addBody(body);
		m.setTo(trIMId);
		// The key matches the sessionId extra that history passes to the screen.
		m.setAttribute("sessionId", sid);
		EMChatManager.getInstance().getConversation(trIMId).addMessage(m);
		return m;
	}

	/** The history of that session, opened as its main-screen row opens it. */
	static ListView history(String trIMId, String sid, EMMessage last) {
		Intent i = new Intent(app(), ChatHistoryActivity.class).putExtra("history", true).putExtra("sessionId", sid).putExtra("trIMId", trIMId);
		ChatHistoryActivity h = Robolectric.buildActivity(ChatHistoryActivity.class, i.putExtra("lastMsgId", last.getMsgId())).setup().get();
		return ((PullToRefreshListView) h.findViewById(R.id.chat_history_list)).getRefreshableView();
	}

	@Test
	public void theLocalConversationPagesToItsFirstMessage() {
		mainScreen();
		EMMessage last = null;
		for (int i = 1; i <= 25; i++) last = sent("tr12", "s12", EMMessage.Type.TXT, new TextMessageBody("line " + i + "."));
		ListView list = history("tr12", "s12", last);
		// With 25 messages and the 25th passed as last, the screen first shows 21 rows, and one
		// pull brings the remaining 4.
		assertEquals(21, list.getAdapter().getCount());
		pullDown((PullToRefreshListView) list.getParent());
		waitFor("the first lines", () -> list.getAdapter().getCount() == 25);
		pullDown((PullToRefreshListView) list.getParent());
		waitFor("no more", () -> "没有更多了".equals(toast()));
	}

	@Test
	public void anUploadingPictureShowsItsProgressOnlyInTheRowShowingIt() throws Exception {
		mainScreen();
		File pic = new File(app().getFilesDir(), "p.jpg");
		photo(pic.getPath(), Color.BLUE);
		sent("tr13", "s13", EMMessage.Type.IMAGE, new ImageMessageBody(pic));
		EMMessage uploading = sent("tr13", "s13", EMMessage.Type.IMAGE, new ImageMessageBody(pic));
		uploading.status = EMMessage.Status.INPROGRESS;
		ListView list = history("tr13", "s13", uploading);
		idleFor(0);
		// Child 1 is the uploading picture's row. Passing it to getView for position 0 reuses it
		// for the other picture, as the list does with a row scrolled off.
		View row = list.getChildAt(1); // the uploading picture's row, scrolled off and taken for the other picture
		list.getAdapter().getView(0, row, list);
		uploading.progress = 40;
		// More than a second of real time passes and the looper runs. Any periodic progress update
		// then has its chance, and it must not write 40% into the reused row.
		Thread.sleep(1100);
		idleFor(0);
		assertNotEquals("40%", ((TextView) row.findViewById(R.id.row_sent_chatcontent_percentage)).getText().toString());
		// A new view for position 1 is now the row showing the uploading picture, and it alone
		// should follow the progress.
		TextView shown = list.getAdapter().getView(1, null, list).findViewById(R.id.row_sent_chatcontent_percentage);
		uploading.progress = 60;
		waitFor("its progress in its new row", () -> "60%".equals(shown.getText().toString()));
		uploading.status = EMMessage.Status.SUCCESS;
	}

	@Test
	public void theLocalConversationWithAFileThatOpens() throws Exception {
		ChatActivity chat = chatWith("tr8", "Gus");
		type(chat, R.id.im_entrance_sendmessage, "Is it far?");
		click(chat, R.id.im_entrance_btn_send);
		says("tr8", EMMessage.Type.TXT, new TextMessageBody("Ten minutes on foot."));
		File map = new File(app().getFilesDir(), "map.pdf");
		// The four bytes give the file a PDF header, so it is not empty.
		Files.write(map.toPath(), new byte[] { '%', 'P', 'D', 'F' });
		says("tr8", EMMessage.Type.FILE, new NormalFileMessageBody(map));
		click(chat, R.id.chat_btn_end);
		CloseConnActivity close = next(CloseConnActivity.class);
		click(close, R.id.good_text_ll);
		click(close, R.id.exit);
		// The main list holds one row, this rated chat, and tapping it opens the history.
		ChatHistoryActivity h = openRow(rated(chat, close), 0, 1, ChatHistoryActivity.class);
		ListView list = ((PullToRefreshListView) h.findViewById(R.id.chat_history_list)).getRefreshableView();
		// The sent text, the received text and the received file.
		assertEquals(3, list.getAdapter().getCount());
		String all = shown(list);
		assertTrue(all, all.contains("Is it far?") && all.contains("Ten minutes on foot.") && all.contains("map.pdf"));
		// Tapping the file row must start an ACTION_VIEW intent for the file's own path.
		list.getAdapter().getView(2, null, list).findViewById(R.id.row_received_chatcontent_file_ll).performClick();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(map.getPath(), open.getData().getPath());
	}

	@Test
	public void theServersHistoryPagedByPullsWithAPictureAndAVoice() throws Exception {
		OrderFormListActivity main = mainScreen();
		String q = server.addQuestion(userId, "4", "1", "即时译：英语");
		String sid = server.acceptConnection(q, "tr9", "Fay").get("sessionId");
		// The boolean flips on every line, so the 45 lines alternate between its two values.
		for (int i = 1; i <= 45; i++) server.addChat(sid, i % 2 == 0, "TXT", "line " + i + ".", null, 0);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		server.addChat(sid, false, "IMAGE", null, jpeg.toByteArray(), 0);
		// 64 zero bytes stand as the voice with a length of 4.
		server.addChat(sid, false, "VOICE", null, new byte[64], 4);
		server.interpreterEnds(sid);
		// Reloads the main list so that it shows the ended chat before openRow counts its rows.
		pullDown((PullToRefreshListView) main.findViewById(R.id.orderlist_list));
		ChatHistoryActivity h = openRow(main, 0, 1, ChatHistoryActivity.class);
		PullToRefreshListView pull = h.findViewById(R.id.chat_history_list);
		ListView list = pull.getRefreshableView();
		// 47 messages arrive 20 per page: 20, then 40, then the last 7 for 47.
		waitFor("the newest page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		pullDown(pull);
		waitFor("a page more", () -> list.getAdapter().getCount() == 40);
		pullDown(pull);
		waitFor("the oldest page", () -> list.getAdapter().getCount() == 47);
		String all = shown(list);
		for (int i = 1; i <= 45; i++) assertEquals("line " + i, all.indexOf("line " + i + "."), all.lastIndexOf("line " + i + "."));
		assertTrue(all.indexOf("line 1.") < all.indexOf("line 45."));
		pullDown(pull);
		waitFor("no more", () -> "没有更多了".equals(toast()));

		// Rows 0 to 44 are the text lines, so row 45 is the picture, whose JPEG is 40 px wide.
		opensFullSize(list.getAdapter().getView(45, null, list).findViewById(R.id.row_received_chatcontent_picture), 40);

		// Any source reports 4000 ms, so the shadow player finishes after 4 s of idle time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		list.getAdapter().getView(46, null, list).findViewById(R.id.row_received_chatcontent_voice).performClick();
		idleFor(100);
		assertTrue(VoicePlayClickListener.isPlaying);
		idleFor(4000);
		assertFalse(VoicePlayClickListener.isPlaying);
	}
}
