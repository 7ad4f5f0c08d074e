/*
 * Robolectric tests of answered questions in the main list: rating an answer, playing voice
 * questions one at a time, and browsing photo questions on the detail screen. Questions are either
 * added straight on the server or submitted through the app's own submit task with a local file.
 * The main screen is then reopened to load them. Rows are addressed by position, with the most
 * recently added question at position 0.
 */
package com.dorraria.te;

import static com.dorraria.te.MainScreenTest.reopenWith;
import static com.dorraria.te.MainScreenTest.row;
import static com.dorraria.te.MainScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorraria.te.ui.main.MediaPlayerUtils;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.ui.main.QuestionDetailActivity;
import com.dorraria.te.ui.photo.OrderSubmitTaskLogic;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AnswerTest extends AppTestBase {

	/** Questions the user asked earlier, submitted as the app submits them. */
	static void asked(OrderFormListActivity main, String type, String... issues) throws IOException {
		for (String issue : issues) {
			// The file is named after the issue's hash code, so each issue text gets its own file.
			// Type 1 gets a real JPEG; every other type gets an empty file.
			File f = new File(app().sdCardImageCachePath, issue.hashCode() + ".jpg");
			if ("1".equals(type))
				photo(f.getPath(), Color.BLUE);
			else
				new FileOutputStream(f).close();
			// The previous last id lets waitForQuestion tell when this submission has reached the
			// server, so each question lands before the next one is sent.
			String before = server.lastQuestionId();
			new OrderSubmitTaskLogic(main, type, issue, f.getPath(), "2", "1", "", "", null).execute("");
			AskTest.waitForQuestion(issue, before);
		}
	}

	@Test
	public void anAnswerIsRatedOnce() {
		mainScreen();
		for (int i = 0; i < 9; i++)
			server.addQuestion(userId, "2", "1", "问题" + i);
		String answered = server.addQuestion(userId, "2", "1", "怎么去车站？");
		server.answerQuestion(answered, "答:出门右转。");
		server.addQuestion(userId, "2", "1", "这是什么？");
		OrderFormListActivity main = reopenWith(10);
		// Row 0 is the newest question, which is still unanswered, so rating it is refused with a
		// toast.
		rows(main).getChildAt(0).findViewById(R.id.orderlist_item_txt_evaluate).performClick();
		assertEquals("正在处理中，翻译完再来评价吧", toast());

		rows(main).getChildAt(1).findViewById(R.id.orderlist_item_txt_evaluate).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.orderlist_evaluation_pop_good).performClick();
		waitFor("the rating", () -> "评价成功提交".equals(toast()));
		// Choosing good is stored on the server as evaluate 2, and the rate button stops taking
		// clicks.
		assertEquals("2", server.question(answered).getString("evaluate"));
		assertFalse(rows(main).getChildAt(1).findViewById(R.id.orderlist_item_txt_evaluate).isClickable());

		// Scrolling to the last row and pulling up loads the next page. After that reload, the
		// rated row's button is still blank and unclickable.
		rows(main).setSelection(9);
		idleFor(0);
		MainScreenTest.pull(main, -300);
		waitFor("the second page", () -> rows(main).getCount() == 11);
		Button again = row(main, 1).findViewById(R.id.orderlist_item_txt_evaluate);
		assertFalse(again.isClickable());
		assertEquals("", again.getText().toString());
	}

	@Test
	public void voiceQuestionsPlayOneAtATime() throws IOException {
		// Every media source reports a length of 2000 ms, which the row shows as 2''.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
		asked(mainScreen(), "3", "first", "second");
		OrderFormListActivity main = reopenWith(2);
		View first = rows(main).getChildAt(0).findViewById(R.id.orderlist_item_voice_question);
		View second = rows(main).getChildAt(1).findViewById(R.id.orderlist_item_voice_question);
		AnimationDrawable firstAnim = (AnimationDrawable) rows(main).getChildAt(0).findViewById(R.id.orderlist_item_voice_question_anim).getBackground();
		assertEquals("2''", ((TextView) rows(main).getChildAt(0).findViewById(R.id.orderlist_item_voice_question_seconds)).getText().toString());

		first.performClick();
		idleFor(500);
		// While playing, the tapped bubble animates and ignores further taps.
		assertTrue(MediaPlayerUtils.isPlaying && firstAnim.isRunning() && !first.isClickable());
		// Tapping the second bubble stops the first: its animation ends and it becomes clickable
		// again.
		second.performClick();
		idleFor(500);
		assertTrue(!firstAnim.isRunning() && first.isClickable() && !second.isClickable());
		// Once the 2 s length has passed, playback stops and the second bubble is clickable again.
		idleFor(2000);
		assertTrue(!MediaPlayerUtils.isPlaying && second.isClickable());
	}

	@Test
	public void photoDetailPagesDownloadsAndShares() throws IOException {
		OrderFormListActivity first = mainScreen();
		asked(first, "1", "菜单上写的什么？");
		String menu = server.lastQuestionId();
		server.answerQuestion(menu, "答:今日特价：拉面");
		asked(first, "1", "这个牌子什么意思？");
		OrderFormListActivity main = reopenWith(2);
		// Row 1 is the first, answered photo question, and the detail screen opens on it.
		rows(main).getChildAt(1).findViewById(R.id.orderlist_item_photo_img).performClick();
		QuestionDetailActivity detail = next(QuestionDetailActivity.class);
		TextView title = detail.findViewById(R.id.question_pic_detail_title), answer = detail.findViewById(R.id.question_pic_detail_title_answer);
		assertEquals("菜单上写的什么？", title.getText().toString());
		assertEquals("今日特价：拉面", answer.getText().toString());
		click(detail, R.id.question_pic_detail_tip_cancle);
		assertEquals(View.GONE, detail.findViewById(R.id.question_pic_detail_tip).getVisibility());

		click(detail, R.id.question_pic_detail_download);
		// The download goes through the system DownloadManager. Its first request must fetch the
		// question's imageUrl into a file ending in q<id>.jpg.
		DownloadManager.Request req = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
		assertEquals(server.question(menu).getString("imageUrl"), shadowOf(req).getUri().toString());
		assertTrue(shadowOf(req).getDestination().getPath().endsWith("q" + menu + ".jpg"));
		click(detail, R.id.question_pic_detail_share);
		assertEquals("分享已取消", toast());

		((ViewPager) detail.findViewById(R.id.question_pic_detail_vp)).setCurrentItem(0);
		// Paging to item 0 shows the newer, unanswered question: its own title, the processing
		// text and no share button.
		idleFor(0);
		assertEquals("这个牌子什么意思？", title.getText().toString());
		assertEquals("正在处理中...", answer.getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.question_pic_detail_share).getVisibility());
	}
}
