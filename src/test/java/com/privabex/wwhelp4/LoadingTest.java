/*
 * Starts the applet on copies of the sample help, some altered first, and checks what start-up
 * read from them. The copies' books.xml, files.xml, locale.xml and options.xml are rewritten with
 * write() or PageFixture.copyHelp options. The checks cover the collection and book records, the
 * search scope list, the removal of scope controls for a single book, label lookup by locale,
 * settings taking effect and reading every data file from zips. Steps the applet does in the
 * background, the index load and the search, are awaited with waitFor().
 */
package com.privabex.wwhelp4;

import browser.HelpPage;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LoadingTest {
	/**
	 * Folder of the copied help that holds books.xml and locale.xml.
	 */
	private static final String PRIVATE = "wwhelp/wwhimpl/java/private/";

	private static void write(File help, String file, String text) throws IOException {
		Files.write(help.toPath().resolve(file), text.getBytes("UTF-8"));
	}

	/**
	 * Closing the stream in try-with-resources finishes the archive; each zip holds one entry with
	 * the xml's own name.
	 */
	private static void zip(Path zip, String entry, byte[] data) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(data);
		}
	}

	/**
	 * Polls up to 100 times, 50 ms apart, about 5 s, then returns a final check so a late success
	 * still counts.
	 */
	private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	/**
	 * Books are in books.xml order, so index 0 is the first book listed there.
	 */
	private static WWHBook book(WWHelp applet, int i) {
		return (WWHBook)applet.bookcoll.mBooks.elementAt(i);
	}

	@Test
	public void startReadsBooksTitlesAndScopes() throws Exception {
		HelpPage page = PageFixture.open();
		WWHelp w = page.mApplet;
		assertEquals("Search for:", w.SLabel1.getText());
		assertEquals("Go", w.SGoButton.getLabel());
		assertEquals("Add", w.FAddButton.getLabel());
		assertEquals("Sample Help", w.bookcoll.mName);
		// mDocuments keys are "book,file", so "0,3" is book 0, file 3.
		assertEquals("User Guide user Network Setup", book(w, 0).mName + " " + book(w, 0).mContext + " " + book(w, 0).mDocuments.get("0,3"));
		assertEquals("Reference Manual ref Commands", book(w, 1).mName + " " + book(w, 1).mContext + " " + book(w, 1).mDocuments.get("1,0"));
		String[] scopes = new String[w.SScopeCombo.getItemCount()];
		for (int i = 0; i < scopes.length; i++) {
			scopes[i] = w.SScopeCombo.getItem(i);
		}
		// Groups and books share one list, with more dashes for deeper entries, after an all-books
		// entry.
		assertArrayEquals(new String[] {"All books", "Guides", "- User Guide", "- Reference", "--- Reference Manual"}, scopes);
		assertSame(w.Search, w.SScopeCombo.getParent());
		PageFixture.close(page);
	}

	@Test
	public void oneBookHidesTheScopeControls() throws Exception {
		File help = PageFixture.copyHelp();
		// With only the "ref" book listed, the Reference Manual becomes book 0.
		write(help, PRIVATE + "books.xml", "<PrivaBexHelpMasterCollection name=\"One\" version=\"1\"><PrivaBexHelpBookRef subdir=\"ref\" encoding=\"UTF-8\"/></PrivaBexHelpMasterCollection>");
		HelpPage page = PageFixture.open(help);
		assertEquals("Reference Manual", book(page.mApplet, 0).mName);
		// A null parent shows the scope combo and its label were never added.
		assertNull(page.mApplet.SScopeCombo.getParent());
		assertNull(page.mApplet.SLabel2.getParent());
		PageFixture.close(page);
	}

	@Test
	public void labelsFollowLanguageCountryThenLanguageThenDefault() throws Exception {
		File help = PageFixture.copyHelp();
		Path locale = help.toPath().resolve(PRIVATE + "locale.xml");
		// The added fr_CA block defines only the Contents tab label, so other labels must come
		// from further down the lookup.
		write(help, PRIVATE + "locale.xml", new String(Files.readAllBytes(locale), "UTF-8").replace("</Locales>",
				"<Resources locale=\"fr_CA\"><StaticString key=\"ContentsTabLabel\" value=\"Table\"/></Resources></Locales>"));
		Locale before = Locale.getDefault();
		// Locale.CANADA_FRENCH is fr_CA; the default is restored in finally for the tests that
		// follow.
		Locale.setDefault(Locale.CANADA_FRENCH);
		try {
			HelpPage page = PageFixture.open(help);
			assertEquals("Table", page.mApplet.Tabs.getLabel(0));
			// Per the test's name, "Recherche" comes from the language-only resources and "Go"
			// from the default ones.
			assertEquals("Recherche", page.mApplet.Tabs.getLabel(2));
			assertEquals("Go", page.mApplet.SGoButton.getLabel());
			PageFixture.close(page);
		}
		finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void settingsTakeEffect() throws Exception {
		try {
			// Each option replaces any same-named param in the copied options.xml.
			HelpPage page = PageFixture.open("hasFavorites=false", "backgroundColor=#336699", "tabbgcolor1=#ff0000",
					"globalfontfamily=Serif", "globalfontsize=15");
			WWHelp w = page.mApplet;
			assertEquals(3, w.Tabs.countTabs());
			assertEquals(new Color(0x336699), w.getBackground());
			assertEquals(new Color(0xff0000), w.Tabs.tabBgColor1);
			assertEquals(new Font("Serif", Font.PLAIN, 15), w.appletFont);
			PageFixture.close(page);
		}
		finally {
			// The applet keeps these fonts in static fields, so they are reset for later tests in
			// the same JVM.
			WWHelp.fontName = "SansSerif";
			WWHelp.fontSize = 12;
		}
	}

	@Test
	public void compressedHelpIsReadFromZips() throws Exception {
		File help = PageFixture.copyHelp("usecompressedxml=true");
		for (String book : new String[] {"user", "ref"}) {
			Path dir = help.toPath().resolve(book + "/wwhdata/java");
			for (String name : new String[] {"toc", "index", "search", "files"}) {
				byte[] xml = Files.readAllBytes(dir.resolve(name + ".xml"));
				if (name.equals("files")) {
					// files.xml is rewritten to name the .zip files before it is zipped itself.
					xml = new String(xml, "UTF-8").replace(".xml\"", ".zip\"").getBytes("UTF-8");
				}
				zip(dir.resolve(name + ".zip"), name + ".xml", xml);
				// The xml files are deleted so the data can be read only from the zips.
				Files.delete(dir.resolve(name + ".xml"));
			}
		}
		HelpPage page = PageFixture.open(help);
		final WWHelp w = page.mApplet;
		assertEquals("Glossary", book(w, 1).mDocuments.get("1,2"));
		assertEquals("Commands", book(w, 1).mBookNode.getChild().mText);
		page.command("tab index");
		// The index loads after the tab is shown, so the test waits for its rows.
		assertTrue(waitFor(() -> w.iItemList.getItemCount() > 0));
		w.SQueryCombo.editBox.setText("glossary");
		w.SGoButton.dispatchEvent(new ActionEvent(w.SGoButton, ActionEvent.ACTION_PERFORMED, "Go"));
		assertTrue(waitFor(() -> {
			// getCell can throw before results exist; that is read as not done yet.
			try {
				return "1,2".equals(w.SResultsMultiList.getCell(0, 0).getLink().mBookFileIndex);
			}
			catch (RuntimeException e) {
				return false;
			}
		}));
		PageFixture.close(page);
	}
}
