/*
 * Tests the language set for the account. With no known location, the main screen opens a language
 * dialog the user must answer. With a located language other than the last one, a notice appears
 * on resume. showing finds the dialog holding a view, mainScreenWithLanguages reopens the main
 * screen once the language list is loaded, and choose picks a row and waits for the success toast.
 */
package com.dorraria.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.te.ui.main.OrderFormListActivity;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;

public class LanguageTest extends AppTestBase {

	/** The topmost dialog showing the view id, or null. */
	static Dialog showing(int id) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null) found = d;
		return found;
	}

	/** The main screen of an account that has started the app before, once the splash has the language list. */
	static OrderFormListActivity mainScreenWithLanguages() {
		mainScreen();
		return MainScreenTest.reopen(() -> app().languageList != null);
	}

	/** Picks a row of the language dialog. */
	static void choose(Dialog d, int row, String name) {
		ListView lv = d.findViewById(R.id.lan_dialog_lv);
		// Each row reads a name followed by " — 中文". Checking it first fails the test early if the
		// row order changes.
		assertEquals(name + " — 中文", lv.getAdapter().getItem(row));
		// The view is null and the id equals the position.
		lv.performItemClick(null, row, row);
		waitFor("the language set", () -> "成功设置语种".equals(toast()));
	}

	static String text(OrderFormListActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void unlocatedUserMustChooseALanguageAndCanSwapTheTextDirection() {
		OrderFormListActivity main = mainScreenWithLanguages();
		Dialog d = showing(R.id.lan_dialog_lv);
		assertTrue(texts(d.getWindow().getDecorView()).contains("您不在地球范围"));
		d.onBackPressed();
		// Back does not close the dialog.
		assertTrue(d.isShowing());
		assertEquals(5, ((ListView) d.findViewById(R.id.lan_dialog_lv)).getCount());
		choose(d, 1, "日语");
		assertFalse(d.isShowing());
		assertEquals("日—中", text(main, R.id.titlebar_right_btn_tv));
		// Row 1, 日语, is saved on the server as langId "3".
		assertEquals("3", server.account(userId).getString("langId"));

		type(main, R.id.im_entrance_sendmessage, "你好");
		assertEquals("中文>日语", text(main, R.id.language_src) + ">" + text(main, R.id.language_tar));
		click(main, R.id.language_switch_btn);
		// The switch button swaps the source and target languages.
		assertEquals("日语>中文", text(main, R.id.language_src) + ">" + text(main, R.id.language_tar));
	}

	@Test
	public void locatedLanguageOtherThanTheLastOneIsNoticed() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, only the network provider is on to report Tokyo.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Location tokyo = new Location(LocationManager.NETWORK_PROVIDER);
		tokyo.setLatitude(35.68);
		tokyo.setLongitude(139.76);
		shadowOf(lm).simulateLocation(tokyo);
		Address address = new Address(Locale.JAPAN);
		address.setCountryName("日本");
		// The geocoder answers any lookup with an address in 日本.
		shadowOf(TencentLocationManager.getInstance(app()).getGeocoder()).setFromLocation(Collections.singletonList(address));
		OrderFormListActivity main = mainScreenWithLanguages();
		// The server's language changes to "2" after the app has started.
		server.setLanguage(userId, "2");

		press("设置");
		// After 设置, the user holds the located "3" as langId and "2" as lastLangId.
		waitFor("the located language", () -> "3".equals(app().userBean.langId) && "2".equals(app().userBean.lastLangId));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(main);
		// GPS back on and a pause and resume make the main screen show the notice.
		in.callActivityOnResume(main);
		Dialog notice = showing(R.id.lan_dialog_tv2);
		assertEquals("日语-中文", ((TextView) notice.findViewById(R.id.lan_dialog_tv2)).getText().toString());
		notice.findViewById(R.id.lan_dialog_bt).performClick();

		click(main, R.id.titlebar_right_btn_tv);
		choose(showing(R.id.lan_dialog_lv), 1, "日语");
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
		// Once 日语 is chosen by hand, resuming shows no notice.
		assertNull(showing(R.id.lan_dialog_tv2));
	}
}
