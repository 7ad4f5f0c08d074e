/*
 * Tests topping up the balance and buying packages through a pay page and through the existing
 * balance. Robolectric's WebView runs no page, so page fetches the last loaded URL from the
 * server. payPageCalls then plays the page's JavaScript bridge call once the server marks the
 * order paid. Amounts and packages are chosen by ticking the checkbox next to their label with
 * tick, and results are checked on toasts, the app's fields and the server's account.
 */
package com.dorraria.te;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.dorraria.te.ui.main.OrderFormListActivity;
import com.dorraria.te.ui.recharge.PayWebViewActivity;
import com.dorraria.te.ui.recharge.RechargeActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RechargeTest extends AppTestBase {

	/** Fetches a URL of the stand-in as a browser would, quoting what a URL may not hold. */
	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The page a web screen loaded; Robolectric's WebView loads nothing, so the test fetches it. */
	static String page(WebView w) throws Exception {
		return new String(get(shadowOf(w).getLastLoadedUrl()), UTF_8);
	}

	/** Plays the pay page: loads it and, once it says paid, makes its adf.remainFunction call off the main thread, as a WebView does. */
	private static boolean payPageCalls(PayWebViewActivity pay) throws Exception {
		WebView w = pay.findViewById(R.id.common_webview);
		// The three arguments are captured as digit runs, possibly empty. An unpaid page has no
		// such call, so the method returns false and nothing is sent to the app.
		Matcher m = Pattern.compile("adf\\.remainFunction\\('(\\d*)','(\\d*)','(\\d*)'\\)").matcher(page(w));
		if (!m.find()) return false;
		// The bridge is called on its own thread, named like a WebView's, and join waits until the
		// call returns before the test goes on.
		Thread bridge = new Thread(() -> ((PayWebViewActivity) shadowOf(w).getJavascriptInterface("adf")).remainFunction(m.group(1), m.group(2), m.group(3)), "JavaBridge");
		bridge.start();
		bridge.join();
		return true;
	}

	/**
	 * Climbs from the label's view to the first ancestor that holds the checkbox id, so the box
	 * clicked belongs to that same item.
	 */
	private static void tick(ViewGroup in, String text, int checkbox) {
		View v = find(in, text);
		while (v.findViewById(checkbox) == null) v = (View) v.getParent();
		v.findViewById(checkbox).performClick();
	}

	private static String balance(String name) {
		// Balances are read from the IM object of the server's account record.
		return server.account(userId).getJSONObject("IM").getString(name);
	}

	@Test
	public void topsUpThroughThePayPage() throws Exception {
		RechargeActivity r = AccountTest.fromMenu(mainScreen(), R.id.user_pop_recharge, RechargeActivity.class).get();
		GridView amounts = r.findViewById(R.id.recharge_charge_money_gridview);
		waitFor("amounts", () -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 6);
		click(r, R.id.recharge_charge_submit);
		// Nothing is ticked and no amount is typed, which is rejected.
		assertEquals("只能选择一个进行操作或者填写其他金额", toast());
		type(r, R.id.recharge_charge_money, "10000");
		click(r, R.id.recharge_charge_submit);
		// An amount of 10000 is one over the maximum of 9999.
		assertEquals("最大金额为9999", toast());
		tick(amounts, "50元", R.id.charge_checkbox);
		type(r, R.id.recharge_charge_money, ".");
		click(r, R.id.recharge_charge_submit);
		assertEquals("只能选择一个进行操作或者填写其他金额", toast());
		idleFor(100);
		// After the rejection, and 100 ms on, the app has unticked the 50 box again.
		assertFalse(((CheckBox) ((View) find(amounts, "50元").getParent()).findViewById(R.id.charge_checkbox)).isChecked());

		type(r, R.id.recharge_charge_money, "30");
		click(r, R.id.recharge_charge_submit);
		PayWebViewActivity unpaid = next(PayWebViewActivity.class);
		assertTrue(page(unpaid.contentWebView).contains("金额：￥30元"));
		assertFalse(payPageCalls(unpaid));
		// The pay page for 30 has no paid call, and the server balance stays at 0.
		assertEquals("0", balance("remainMoney"));

		idleFor(100);
		tick(amounts, "50元", R.id.charge_checkbox);
		// Ticking an amount clears the typed one, so only one choice ever goes to submit.
		assertEquals("", ((android.widget.TextView) r.findViewById(R.id.recharge_charge_money)).getText().toString());
		click(r, R.id.recharge_charge_submit);
		PayWebViewActivity pay = next(PayWebViewActivity.class);
		assertTrue(shadowOf(pay.contentWebView).getLastLoadedUrl().startsWith(server.rootUrl() + "pay/order?orderId="));
		// Only after the server marks the order paid does the page contain the call, which then
		// closes the page and updates the app's balance to 50.
		assertTrue(server.payOrder(server.lastOrderId()));
		assertTrue(payPageCalls(pay));
		waitFor("pay page closed", pay::isFinishing);
		assertEquals("已成功购买", toast());
		assertEquals("50", app().remainMoney);
		assertEquals("50", balance("remainMoney"));
	}

	@Test
	public void buysPackagesByPayPageAndFromBalance() throws Exception {
		OrderFormListActivity main = mainScreen();
		// The account starts with a balance of 20 and a count of 3, as the asserts below trace.
		server.setBalance(userId, 20, 3, 0, 10);
		RechargeActivity r = AccountTest.fromMenu(main, R.id.user_pop_recharge, RechargeActivity.class).get();
		ViewGroup uses = r.findViewById(R.id.recharge_package_imgtxt_layout), minutes = r.findViewById(R.id.recharge_package_voice_layout);
		waitFor("packages", () -> uses.getChildCount() == 2 && minutes.getChildCount() == 2);
		click(r, R.id.recharge_package);

		tick(uses, "微翻译10次", R.id.package_checkbox);
		click(r, R.id.recharge_package_submit);
		press("支付宝");
		PayWebViewActivity pay = next(PayWebViewActivity.class);
		assertFalse(payPageCalls(pay));
		assertTrue(server.payOrder(server.lastOrderId()));
		assertTrue(payPageCalls(pay));
		waitFor("pay page closed", pay::isFinishing);
		assertEquals("13", app().remainCount);
		// Buying 10 uses through the pay page raises the count from 3 to 13 and leaves the balance
		// at 20.
		assertEquals("20", app().remainMoney);

		tick(minutes, "即时译30分钟", R.id.package_checkbox);
		click(r, R.id.recharge_package_submit);
		// The 10-use box is still ticked from the last purchase, so ticking the minutes box makes
		// two choices, which is refused.
		assertEquals("只能选择一个进行操作", toast());
		tick(uses, "微翻译10次", R.id.package_checkbox);
		click(r, R.id.recharge_package_submit);
		// Unticking the uses leaves only the minutes, which the balance of 20 cannot pay for, so
		// the remaining time stays at 0.
		press("余额支付");
		assertEquals("余额不足", toast());
		assertEquals("0", balance("remainTime"));

		tick(minutes, "即时译30分钟", R.id.package_checkbox);
		tick(uses, "微翻译10次", R.id.package_checkbox);
		click(r, R.id.recharge_package_submit);
		press("余额支付");
		waitFor("bought from balance", () -> "充值成功".equals(toast()));
		// Unticking the minutes and buying 10 uses again from the balance takes it from 20 to 5
		// and raises the count from 13 to 23.
		assertEquals("5", app().remainMoney);
		assertEquals("23", app().remainCount);
		assertEquals("5", balance("remainMoney"));
		assertEquals("23", balance("remainCount"));
	}
}
