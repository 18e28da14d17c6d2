/*
 * Drives the Favorites tab through the page's commands and the applet's own buttons and list, then
 * checks what the applet prints back. The first test adds two documents, reads the
 * WWHNavigationFrame_SetFavorites line it saves (the books' contexts, then book:file per
 * favorite), opens them from the list and the Display button, and restarts on the same folder with
 * one book's context renamed. The second removes rows and checks which row becomes selected. The
 * last two check the tab count with cookies off and the exact applet size set by the page.
 */
package com.privabex.wwhelp4;

import browser.HelpPage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FavoritesTest {
	/** Shows the Favorites tab as the page does and waits until the applet has loaded it. */
	private static void showFavorites(HelpPage page) throws Exception {
		// The TabChanged line proves the applet has switched tabs before the buttons are used.
		page.command("tab favorites");
		PageFixture.assertPrinted("WWHNavigationFrame_TabChanged");
	}

	/** A button press or list double click: the component's ActionEvent, through its listeners. */
	private static void press(Component source) {
		// dispatchEvent sends the event through the component's own processing to its action
		// listeners, as a real press or double click does.
		source.dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
	}

	@Test
	public void addsSavesDisplaysAndRestores() throws Exception {
		// A folder of its own, since PageFixture.open keeps the favorites file inside it and the
		// restart must read the same file.
		File folder = PageFixture.copyHelp();
		HelpPage page = PageFixture.open(folder);
		WWHelp applet = page.mApplet;
		showFavorites(page);
		// The topic box shows the current document's title, at start book 0, file 0.
		assertEquals("Welcome", applet.FTopicEdit.getText());
		press(applet.FAddButton);
		PageFixture.assertPrinted("WWHNavigationFrame_SetFavorites [user,ref\\n0:0]");
		// Makes book 1, file 2 the current document, as when the user navigates to it.
		applet.updateFavorites(1, 2);
		assertEquals("Glossary", applet.FTopicEdit.getText());
		press(applet.FAddButton);
		PageFixture.assertPrinted("WWHNavigationFrame_SetFavorites [user,ref\\n0:0,1:2]");
		assertArrayEquals(new String[] {"Welcome", "Glossary"}, applet.FList.getItems());
		applet.FList.select(1);
		press(applet.FList);
		PageFixture.assertPrinted("WWHNavigationFrame_SetDocument [1] [2] []");
		applet.FList.select(0);
		press(applet.FDisplayButton);
		PageFixture.assertPrinted("WWHNavigationFrame_SetDocument [0] [0] []");
		PageFixture.close(page);

		// restart: the User Guide's context is gone, so its favorite is dropped; the Reference
		// Manual's one is found again through its context
		Path files = folder.toPath().resolve("user/wwhdata/java/files.xml");
		// With the User Guide's context renamed, the saved "user" entry no longer matches any
		// book.
		Files.write(files, new String(Files.readAllBytes(files), "UTF-8").replace("context=\"user\"", "context=\"gone\"").getBytes("UTF-8"));
		page = PageFixture.open(folder);
		showFavorites(page);
		// The surviving favorite is matched through its "ref" context and still opens as book 1,
		// file 2.
		assertArrayEquals(new String[] {"Glossary"}, page.mApplet.FList.getItems());
		page.mApplet.FList.select(0);
		press(page.mApplet.FDisplayButton);
		PageFixture.assertPrinted("WWHNavigationFrame_SetDocument [1] [2] []");
		PageFixture.close(page);
	}

	@Test
	public void removesAndSelectsTheNextOrLastRow() throws Exception {
		HelpPage page = PageFixture.open();
		WWHelp applet = page.mApplet;
		showFavorites(page);
		int[][] docs = {{0, 0}, {0, 1}, {1, 0}};
		// Each pass makes a document current and adds it, so the list holds Welcome, the second
		// User Guide page and Commands in that order.
		for (int[] doc : docs) {
			applet.updateFavorites(doc[0], doc[1]);
			press(applet.FAddButton);
		}
		applet.FList.select(1);
		// Removing the middle row leaves the row after it at the same index.
		press(applet.FRemoveButton);
		PageFixture.assertPrinted("WWHNavigationFrame_SetFavorites [user,ref\\n0:0,1:0]");
		assertEquals(Arrays.asList("Welcome", "Commands"), Arrays.asList(applet.FList.getItems()));
		assertEquals(1, applet.FList.getSelectedIndex());
		// Removing the last row selects the new last row, index 0.
		press(applet.FRemoveButton);
		PageFixture.assertPrinted("WWHNavigationFrame_SetFavorites [user,ref\\n0:0]");
		assertEquals(0, applet.FList.getSelectedIndex());
		press(applet.FDisplayButton);
		PageFixture.assertPrinted("WWHNavigationFrame_SetDocument [0] [0] []");
		PageFixture.close(page);
	}

	@Test
	public void noFavoritesTabWithoutCookies() throws Exception {
		// Read by the page when it starts; cleared in finally so later tests get cookies again.
		System.setProperty("cookies", "0");
		try {
			HelpPage page = PageFixture.open();
			PageFixture.assertPrinted("WWHNavigationFrame_AppletLoaded");
			// With cookies off the tab row keeps Contents, Index and Search only.
			assertEquals(3, page.mApplet.Tabs.countTabs());
			assertEquals("Search", page.mApplet.Tabs.getLabel(2));
			PageFixture.close(page);
		}
		finally {
			System.clearProperty("cookies");
		}
	}

	@Test
	public void pageSetsTheAppletSizeExactly() throws Exception {
		HelpPage page = PageFixture.open();
		page.command("size 250 400");
		assertEquals(new Dimension(250, 400), page.mApplet.getSize());
		PageFixture.close(page);
	}
}
