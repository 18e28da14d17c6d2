/*
 * Opens the page and checks it learns the applet loaded. It then checks the four tabs' count,
 * labels and order, and that Contents is current at start.
 */
package com.privabex.wwhelp4;

import browser.HelpPage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
	@Test
	public void startsInThePageWithFourTabs() throws Exception {
		HelpPage page = PageFixture.open();
		PageFixture.assertPrinted("WWHNavigationFrame_AppletLoaded");
		TabPanel tabs = page.mApplet.Tabs;
		assertEquals(4, tabs.countTabs());
		assertEquals("Contents", tabs.getLabel(0));
		assertEquals("Index", tabs.getLabel(1));
		assertEquals("Search", tabs.getLabel(2));
		assertEquals("Favorites", tabs.getLabel(3));
		// Tab names come back in lower case.
		assertEquals("contents", page.mApplet.fGetCurrentTab());
		PageFixture.close(page);
	}
}
