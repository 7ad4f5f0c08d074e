package com.dorraria.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorraria.te.ui.GuideActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuide() {
		launch();
		GuideActivity guide = next(GuideActivity.class);
		assertTrue(texts(guide.getWindow().getDecorView()).length() > 0);
		assertTrue(app().languageList.size() > 1);
	}

	@Test
	public void savedAccountLogsInToTheMainScreen() {
		mainScreen();
		assertEquals("alice", app().userBean.userName);
	}
}
