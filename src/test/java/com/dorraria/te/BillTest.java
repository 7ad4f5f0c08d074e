/*
 * Drives the bill screen against the fake server through its today, month and earlier ranges. The
 * test seeds bills for userId, opens the screen from the user menu and waits on the list's row
 * count after each gesture. Today's bills are paged by pulling up, and the month list is refreshed
 * by pulling down. pull first scrolls the inner ListView to the edge it drags from, then sends one
 * finger's down, move and up events.
 */
package com.dorraria.te;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dorraria.te.http.bean.BillBean;
import com.dorraria.te.ui.bill.BillActivity;
import com.dorraria.te.ui.main.OrderFormListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class BillTest extends AppTestBase {

	/** A finger drags the list down from its top or up from its bottom. */
	static void pull(PullToRefreshListView p, boolean up) {
		ListView l = p.getRefreshableView();
		// The pull-to-refresh view only treats a drag as a pull when the list already sits at that
		// edge, so the last row is selected for up and the first row for down.
		l.setSelection(up ? l.getCount() - 1 : 0);
		idleFor(100);
		// The drag starts at mid-height and moves 100 dp converted to pixels. At density 2, for
		// example, a pull up moves the finger -200 px.
		float y = p.getHeight() / 2f, dy = (up ? -100 : 100) * p.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	@Test
	public void todayMonthEarlierPagedByPulls() {
		OrderFormListActivity main = mainScreen();
		long now = System.currentTimeMillis();
		// Twelve bills a millisecond apart all fall today, and 文字翻译0 is the newest.
		for (int i = 0; i < 12; i++) server.addBill(userId, "文字翻译" + i, -2, now - i);
		// 40L keeps the product a long: 40 × 86400000 is 3,456,000,000, which is past
		// Integer.MAX_VALUE. Forty days back also puts this bill only in the earlier range.
		server.addBill(userId, "充值", 100, now - 40L * 86400000);
		BillActivity b = AccountTest.fromMenu(main, R.id.user_pop_bill, BillActivity.class).get();
		PullToRefreshListView p = b.findViewById(R.id.bill_listview);
		ListView l = p.getRefreshableView();
		waitFor("today's first page", () -> l.getCount() == 10);
		assertTrue(texts(l).startsWith("文字翻译0 | "));
		pull(p, true);
		// The first page held 10 of the 12 bills, so this pull adds the last 2.
		waitFor("second page", () -> l.getCount() == 12 && !p.isRefreshing());
		assertEquals("文字翻译11", ((BillBean) l.getItemAtPosition(11)).title);
		pull(p, true);
		// A third pull loads nothing. It shows the no-more toast and leaves 12 rows.
		waitFor("no more", () -> !p.isRefreshing());
		assertEquals("没有更多了", toast());
		assertEquals(12, l.getCount());

		click(b, R.id.bill_more);
		waitFor("earlier", () -> l.getCount() == 1);
		assertTrue(texts(l).startsWith("充值 | ") && texts(l).endsWith(" | +100 | "));
		click(b, R.id.bill_month);
		waitFor("this month", () -> l.getCount() == 10);
		// Stamped after every other bill, so a refresh must put it first while the first page
		// still holds 10 rows.
		server.addBill(userId, "购买微翻译10次", -15, now + 1);
		pull(p, false);
		waitFor("refreshed", () -> !p.isRefreshing() && texts(l).startsWith("购买微翻译10次 | "));
		assertEquals(10, l.getCount());
	}
}
