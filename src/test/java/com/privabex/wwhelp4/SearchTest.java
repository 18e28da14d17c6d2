/*
 * Drives the Search tab through its widgets and checks the rows its results list shows. Each test
 * opens a page, switches to Search, then types a query and fires the Go button or Enter. It waits
 * for the search thread and reads the list back as text. The first row of a list is the best
 * match; "zebra" matches nothing.
 */
package com.privabex.wwhelp4;

import browser.HelpPage;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest {
	/**
	 * The no-match message in the first column with the other two cells empty, as rows renders it.
	 */
	private static final String NONE = "No documents match the search.||;";

	/**
	 * Options go to PageFixture.open; the tab switch must reach the page before any search is
	 * typed.
	 */
	private static HelpPage openSearch(String... options) throws Exception {
		HelpPage page = PageFixture.open(options);
		page.command("tab search");
		PageFixture.assertPrinted("WWHNavigationFrame_TabChanged");
		return page;
	}

	/** Types query and fires source's action (the Go button, or Enter in the box). */
	private static void press(WWHelp applet, String query, Component source) {
		applet.SQueryCombo.editBox.setText(query);
		source.dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, query));
	}

	/** Presses Go and waits for the search; gives the rows. */
	private static String search(WWHelp applet, String query) throws Exception {
		press(applet, query, applet.SGoButton);
		return await(applet);
	}

	/** Waits for the search thread to end; gives the rows. */
	private static String await(WWHelp applet) throws Exception {
		// Ten spare slots, since Thread.enumerate silently drops threads that do not fit and the
		// count can grow meanwhile.
		Thread[] threads = new Thread[Thread.activeCount() + 10];
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
			if (threads[i] instanceof WWHelp.SAction) {
				// Each search thread gets at most five seconds, so a hung search fails the row
				// check rather than blocking the test.
				threads[i].join(5000);
			}
		}
		return rows(applet);
	}

	/** The rows shown, "cell|cell;" a row. */
	private static String rows(WWHelp applet) {
		SearchList list = applet.SResultsMultiList;
		String text = "";
		for (int r = 0; r < list.mRows.size(); r++) {
			for (int c = 0; c < list.mHeadings.length; c++) {
				LinkCell cell = list.getCell(r, c);
				// A missing cell adds an empty string, so every row keeps one separator fewer than
				// headings.
				text += (c > 0 ? "|" : "") + (cell == null ? "" : cell.getText().trim());
			}
			text += ";";
		}
		return text;
	}

	@Test
	public void searchesAllBooksBestFirstAndKeepsQueries() throws Exception {
		HelpPage page = openSearch();
		WWHelp applet = page.mApplet;
		// holding the query list stops the search right after it shows its status
		synchronized (applet.SQueryCombo.list) {
			press(applet, "printer", applet.SGoButton);
			// Polls for up to 100 × 50 ms, five seconds, for the status row.
			for (int i = 0; i < 100 && !rows(applet).equals("Searching...||;"); i++) {
				Thread.sleep(50);
			}
			assertEquals("Searching...||;", rows(applet));
		}
		assertEquals("Printing|User Guide|100;Options|Reference Manual|50;Network Setup|User Guide|40;", await(applet));
		press(applet, "Welcome", applet.SQueryCombo.editBox);
		assertEquals("Welcome|User Guide|100;", await(applet));
		assertEquals("[printer, Welcome]", applet.SQueryCombo.list.toString());
		// The menu lists earlier queries; item 0 is "printer", and firing it puts that query back
		// in the box.
		MenuItem earlier = applet.SQueryCombo.mMenu.getItem(0);
		earlier.dispatchEvent(new ActionEvent(earlier, ActionEvent.ACTION_PERFORMED, earlier.getActionCommand()));
		assertEquals("printer", applet.SQueryCombo.getText());
		PageFixture.close(page);
	}

	@Test
	public void searchesTheChosenScopeOnly() throws Exception {
		HelpPage page = openSearch();
		WWHelp applet = page.mApplet;
		// Scope 3 yields only Reference Manual rows and scope 2 only User Guide rows, so the same
		// query gives different best matches.
		applet.SScopeCombo.select(3);
		assertEquals("Commands|Reference Manual|100;Options|Reference Manual|33;", search(applet, "network"));
		applet.SScopeCombo.select(2);
		assertEquals("Network Setup|User Guide|100;Printing|User Guide|25;", search(applet, "network"));
		PageFixture.close(page);
	}

	@Test
	public void andsWordsSkippingCommonOnesWithWildcards() throws Exception {
		HelpPage page = openSearch();
		WWHelp applet = page.mApplet;
		// "the" is dropped, leaving documents holding both "printer" and a word starting "net".
		assertEquals("Network Setup|User Guide|100;Printing|User Guide|81;Options|Reference Manual|43;", search(applet, "the printer net*"));
		assertEquals("Installing|User Guide|100;", search(applet, "an install* setup"));
		// "*" takes every word, summing a document's scores; equal scores are both kept
		String all = search(applet, "*");
		assertTrue(all, all.startsWith("Installing|User Guide|100;Network Setup|User Guide|94;Printing|User Guide|68;Welcome|User Guide|52;")
				&& all.contains("Options|Reference Manual|36;") && all.contains("Glossary|Reference Manual|36;")
				&& all.endsWith("|36;Commands|Reference Manual|31;"));
		PageFixture.close(page);
	}

	@Test
	public void saysWhenNothingMatchesAndIgnoresAnEmptyQuery() throws Exception {
		HelpPage page = openSearch();
		WWHelp applet = page.mApplet;
		assertEquals(NONE, search(applet, "printer zebra"));
		// A query of only a skipped word matches nothing rather than everything.
		assertEquals(NONE, search(applet, "the"));
		search(applet, "   ");
		// A blank query is not kept in the query list.
		assertFalse(applet.SQueryCombo.list.contains("   "));
		PageFixture.close(page);
	}

	@Test
	public void opensAResultWithTheQueryWords() throws Exception {
		// Runs once per searchnohilight value; only "false" makes a result click also pass the
		// query words to the page.
		for (String hilight : new String[] {"false", "true"}) {
			HelpPage page = openSearch("searchnohilight=" + hilight);
			WWHelp applet = page.mApplet;
			SearchList list = applet.SResultsMultiList;
			search(applet, "zebra");
			// Cleared after the no-match search, so the lines checked come only from the clicks
			// below.
			PageFixture.sLines.clear();
			// Middle of the first row, which holds the no-match message; clicking it must print
			// nothing.
			PageFixture.click(list, 20, list.mHeadH + list.mRowH / 2, 1);
			search(applet, "printer network");
			PageFixture.click(list, list.getWidth() - 20, list.mHeadH / 2, 1); // rank heading: the order stays
			PageFixture.click(list, 20, list.mHeadH + list.mRowH / 2, 1);
			String words = hilight.equals("false") ? "WWHSetSearchWords [printer network], " : "";
			assertEquals("[" + words + "WWHNavigationFrame_SetDocument [0] [3] []]", PageFixture.sLines.toString());
			PageFixture.close(page);
		}
	}
}
