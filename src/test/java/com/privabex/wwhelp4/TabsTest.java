package com.privabex.wwhelp4;

import browser.HelpPage;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TabsTest {
	/** Waits until the page has been told of tab changes count times. */
	private static void awaitTabChanges(int count) throws InterruptedException {
		for (int i = 0; i < 100 && tabChanges() < count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, tabChanges());
	}

	private static int tabChanges() {
		int n = 0;
		for (String line : PageFixture.sLines.toArray(new String[0])) {
			n += line.equals("WWHNavigationFrame_TabChanged") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void pageSwitchesTabAndIndexLoads() throws Exception {
		HelpPage page = PageFixture.open();
		PageFixture.assertPrinted("WWHNavigationFrame_AppletLoaded");
		assertEquals(0, page.mApplet.iItemList.getItemCount());
		page.command("tab index");
		awaitTabChanges(1);
		page.command("current");
		PageFixture.assertPrinted("index");
		assertTrue(page.mApplet.Index.isVisible());
		assertFalse(page.mApplet.Contents.isVisible());
		// the index's rows are read the first time its tab shows
		assertEquals(8, page.mApplet.iItemList.getItemCount());
		PageFixture.close(page);
	}

	@Test
	public void unknownTabNameShowsFirstTab() throws Exception {
		// no Contents tab: Index is the first tab and shows at start, though fSetup hid it
		HelpPage page = PageFixture.open("hasContents=false");
		PageFixture.assertPrinted("WWHNavigationFrame_AppletLoaded");
		assertEquals(3, page.mApplet.Tabs.countTabs());
		assertEquals("index", page.mApplet.fGetCurrentTab());
		assertTrue(page.mApplet.Index.isVisible());
		page.command("tab favorites");
		awaitTabChanges(1);
		assertFalse(page.mApplet.Index.isVisible());
		page.command("tab nosuchtab");
		awaitTabChanges(2);
		page.command("current");
		PageFixture.assertPrinted("index");
		assertTrue(page.mApplet.Index.isVisible());
		assertFalse(page.mApplet.Favorites.isVisible());
		PageFixture.close(page);
	}

	@Test
	public void clickShowsTabInOptionsColours() throws Exception {
		HelpPage page = PageFixture.open("bkcolor=#0000ff", "tabbgcolor1=#ff0000", "tabfgcolor1=#ffff00",
				"tabbgcolor2=#00ff00", "tabfgcolor2=#ff00ff");
		final TabPanel tabs = page.mApplet.Tabs;
		int w = tabs.getWidth();
		// the third of four tabs: Search
		PageFixture.click(tabs, w * 5 / 8, 5, 1);
		PageFixture.assertPrinted("WWHNavigationFrame_TabChanged");
		assertEquals("search", page.mApplet.fGetCurrentTab());
		assertTrue(page.mApplet.Search.isVisible());
		assertFalse(page.mApplet.Contents.isVisible());
		final BufferedImage image = new BufferedImage(w, tabs.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				tabs.paint(image.getGraphics());
			}
		});
		// above the other tabs, the current tab's top, another tab's top (labels start lower)
		assertEquals(0x0000ff, image.getRGB(w / 8, 1) & 0xffffff);
		assertEquals(0xff0000, image.getRGB(w * 5 / 8, 1) & 0xffffff);
		assertEquals(0x00ff00, image.getRGB(w / 8, 4) & 0xffffff);
		// the labels' colours
		assertTrue(hasColour(image, w / 2, w * 3 / 4, 0xffff00));
		assertTrue(hasColour(image, 0, w / 4, 0xff00ff));
		PageFixture.close(page);
	}

	/** Whether the strip's columns from x0 to x1 hold a pixel of that colour. */
	private static boolean hasColour(BufferedImage image, int x0, int x1, int rgb) {
		for (int x = x0; x < x1; x++) {
			for (int y = 0; y < 20; y++) {
				if ((image.getRGB(x, y) & 0xffffff) == rgb) {
					return true;
				}
			}
		}
		return false;
	}
}
