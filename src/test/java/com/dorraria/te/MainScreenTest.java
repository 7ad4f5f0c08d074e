/*
 * Drives the order-list main screen against the test server, checking rows, paging, refresh,
 * answer actions, the user menu and double-back exit. The static helpers open a fresh or reopened
 * main screen, read rows through the list's adapter, and drag the pull-to-refresh list the way a
 * finger does. Each test first seeds questions, answers or a balance on the server. It then
 * reopens the app so the splash and the list fetch that data. Finally it checks rows, toasts, the
 * clipboard, the popup menu and the intents of the activities the app starts.
 */
package com.dorraria.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorraria.te.ui.StartAndExitActivity;
import com.dorraria.te.ui.SceneActivity;
import com.dorraria.te.ui.SplashActivity;
import com.dorraria.te.ui.bill.BillActivity;
import com.dorraria.te.ui.main.OpenTextActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.ui.me.MyAccountActivity;
import com.dorraria.te.ui.recharge.RechargeActivity;
import com.dorraria.te.ui.setting.SettingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

public class MainScreenTest extends AppTestBase {

	/** Drags the list by dy pixels (down when positive), as a finger does. */
	static void pull(OrderFormListActivity main, float dy) {
		PullToRefreshListView list = main.findViewById(R.id.orderlist_list);
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp t. DOWN lands at y=200, and MOVE and UP land at
		// 200+dy, so dy=-300 drags up to y=-100 to load the next page, and dy=300 drags down to
		// y=500 to refresh.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, action == MotionEvent.ACTION_DOWN ? 200 : 200 + dy, 0));
	}

	static ListView rows(OrderFormListActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.orderlist_list)).getRefreshableView();
	}

	/** Row i as the list's adapter builds it. */
	static View row(OrderFormListActivity main, int i) {
		ListView lv = rows(main);
		// A null convertView makes the adapter build a fresh row, so rows that are not laid out on
		// screen, such as row 10 after paging, can still be read.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The main screen of a new account, once its empty list has loaded. */
	static OrderFormListActivity emptyMainScreen() {
		OrderFormListActivity main = mainScreen();
		// The first-use view turns visible only after the first load comes back empty, so
		// returning earlier would let a test seed data before that load.
		waitFor("the first-use view", () -> main.findViewById(R.id.orderlist_first_empty_view).getVisibility() == View.VISIBLE);
		return main;
	}

	/** The user opens the app again; the splash moves on once its own requests have answered, as its animation lets them on a phone. */
	static OrderFormListActivity reopen(BooleanSupplier answered) {
		// Order matters here: StartAndExitActivity opens the splash, the splash waits for its
		// answers, the 3000 ms idle plays out the splash delay, and then the scene and main
		// screens follow one after another.
		Robolectric.buildActivity(StartAndExitActivity.class).setup();
		next(SplashActivity.class);
		waitFor("the splash's answers", answered);
		idleFor(3000);
		next(SceneActivity.class);
		return next(OrderFormListActivity.class);
	}

	/** Reopens the app once the user's questions are on the server; the list shows count rows. */
	static OrderFormListActivity reopenWith(int count) {
		// The splash is not held back here; readiness is judged by the row count instead.
		OrderFormListActivity main = reopen(() -> true);
		waitFor(count + " rows", () -> rows(main).getCount() == count);
		return main;
	}

	@Test
	public void questionsShowInRowsByTypeWithRefreshAndPaging() {
		// This creates the account, so userId is set before any questions are seeded.
		emptyMainScreen();
		server.addQuestion(userId, "3", "1", "");
		String live = server.addQuestion(userId, "4", "1", "即时译：英语");
		// Ending the accepted session turns the live question into a finished one before the app
		// loads it.
		server.interpreterEnds(server.acceptConnection(live, "tr1", "Tom").get("sessionId"));
		for (int i = 0; i < 10; i++)
			server.addQuestion(userId, "2", "1", "问题" + i);
		// Twelve questions exist, but the first page holds ten. The list is newest first, so 问题9
		// is row 0, the live question is row 10 and the first question added is row 11.
		OrderFormListActivity main = reopenWith(10);
		assertEquals(View.GONE, main.findViewById(R.id.orderlist_first_empty_view).getVisibility());
		assertEquals("问题9", ((TextView) row(main, 0).findViewById(R.id.orderlist_item_txt_question)).getText().toString());

		rows(main).setSelection(9);
		// idleFor(0) lets the selection lay out before the drag, so the pull-up starts from the
		// last visible row.
		idleFor(0);
		pull(main, -300);
		waitFor("the second page", () -> rows(main).getCount() == 12);
		assertNotNull(row(main, 10).findViewById(R.id.orderlist_item_im_question));
		assertNotNull(row(main, 11).findViewById(R.id.orderlist_item_voice_question));
		rows(main).setSelection(11);
		idleFor(0);
		pull(main, -300);
		// A pull-up past row 11 finds no further page and only shows the end-of-list toast.
		waitFor("the end of the list", () -> "没有更多了".equals(toast()));

		server.addQuestion(userId, "2", "1", "新问题");
		rows(main).setSelection(0);
		idleFor(0);
		pull(main, 300);
		// A refresh reloads page one, so the count drops from 12 back to 10 and the newest
		// question moves to row 0.
		waitFor("the refreshed list", () -> rows(main).getCount() == 10
				&& "新问题".equals(((TextView) row(main, 0).findViewById(R.id.orderlist_item_txt_question)).getText().toString()));
	}

	@Test
	public void answersAreCopiedExpandedAndOpenedOnceGiven() {
		mainScreen();
		String answered = server.addQuestion(userId, "2", "1", "怎么去车站？");
		server.answerQuestion(answered, "答:出门右转，步行五分钟就到车站。");
		server.addQuestion(userId, "2", "1", "这是什么？");
		OrderFormListActivity main = reopenWith(2);
		// getChildAt reads the laid-out rows. The newest question, which has no answer, is child 0
		// and the answered one is child 1.
		View pending = rows(main).getChildAt(0), done = rows(main).getChildAt(1);
		pending.findViewById(R.id.orderlist_item_txt_copy).performClick();
		// Copying a row that has no answer yet only shows a toast.
		assertEquals("答案正在疯狂输入，稍后再来吧", toast());

		TextView answer = done.findViewById(R.id.orderlist_item_txt_answer);
		done.findViewById(R.id.orderlist_item_txt_answer_more).performClick();
		// Expanding lifts the line limit to 100 and reveals the collapse control.
		assertEquals(100, answer.getMaxLines());
		assertEquals(View.VISIBLE, done.findViewById(R.id.orderlist_item_txt_answer_less).getVisibility());
		done.findViewById(R.id.orderlist_item_txt_copy).performClick();
		ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The server stores the answer with a leading 答: and the clipboard holds the text without
		// it.
		assertEquals("出门右转，步行五分钟就到车站。", cb.getText().toString());
		done.findViewById(R.id.orderlist_item_txt_open).performClick();
		OpenTextActivity open = next(OpenTextActivity.class);
		assertEquals("出门右转，步行五分钟就到车站。", ((TextView) open.findViewById(R.id.open_text_msg)).getText().toString());
	}

	@Test
	public void userMenuShowsTheBalanceAndLeadsOnAndBackTwiceExits() {
		mainScreen();
		server.setBalance(userId, 25, 1, 0, 0);
		// Reopening makes the splash fetch the balance set just above, which the menu then shows
		// as 25.
		OrderFormListActivity main = reopen(() -> true);
		click(main, R.id.titlebar_left_btn);
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The whole menu text is the failure message, so a mismatch prints what the menu showed.
		assertTrue(texts(menu.getContentView()), texts(menu.getContentView()).contains("账户余额 25 元"));
		int[] items = { R.id.user_pop_account, R.id.user_pop_recharge, R.id.user_pop_bill, R.id.user_pop_setting };
		Class<?>[] screens = { MyAccountActivity.class, RechargeActivity.class, BillActivity.class, SettingActivity.class };
		// items and screens are parallel arrays. getNextStartedActivity consumes each intent, so
		// every pass sees only the screen its own click started.
		for (int i = 0; i < items.length; i++) {
			menu.getContentView().findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}

		main.onBackPressed();
		assertEquals("再按一次返回键退出程序", toast());
		// The first back press only warns: no activity starts and the main screen stays open.
		assertTrue(shadowOf(app()).peekNextStartedActivity() == null && !main.isFinishing());
		main.onBackPressed();
		Intent exit = shadowOf(app()).getNextStartedActivity();
		assertEquals(StartAndExitActivity.class.getName(), exit.getComponent().getClassName());
		// The second press, made without advancing the clock, starts the exit screen with the
		// ExitFromApp flag and finishes the main screen.
		assertTrue(exit.getBooleanExtra("ExitFromApp", false) && main.isFinishing());
	}
}
