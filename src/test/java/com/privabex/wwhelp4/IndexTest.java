/*
 * Opens the sample help on its Index tab and works the index list, the Display button and the
 * type-in box as a user would, counting the document lines the applet prints. Double clicks,
 * Display and Enter open an entry, typing selects without opening, and a single click copies the
 * entry into the box. Entries with several links or a cross-reference open an IndexJumpDialog
 * whose constructor blocks, so answerDialog starts a thread before the click that finds the
 * dialog, records its rows, and either picks a row or closes the window.
 */
package com.privabex.wwhelp4;

import browser.HelpPage;

import java.awt.*;
import java.awt.event.*;

import org.junit.Test;

import static org.junit.Assert.*;

public class IndexTest {
	/**
	 * The applet prints this followed by "[book] [file] [anchor]" when it opens a document.
	 */
	private static final String DOC = "WWHNavigationFrame_SetDocument ";
	/**
	 * Written by the answer thread and read after join(), which makes the write visible to the
	 * test thread.
	 */
	private String[] mDialogItems;

	/** The page on the sample help with its Index tab shown as the page shows it, so loadIndex has run. */
	private static HelpPage openIndex() throws Exception {
		HelpPage page = PageFixture.open();
		PageFixture.assertPrinted("WWHNavigationFrame_AppletLoaded");
		page.command("tab index");
		PageFixture.assertPrinted("WWHNavigationFrame_TabChanged");
		// Cleared so documents() counts only lines printed by the test itself.
		PageFixture.sLines.clear();
		return page;
	}

	private static void click(XList list, String label, int count) {
		int row = 0;
		// The label must be present; the search walks rows from 0.
		while (!list.getSortItem(row).equals(label)) {
			row++;
		}
		int h = list.getFontMetrics(list.getFont()).getHeight();
		// 2 + row * h + h / 2 is the middle of that row under XList's 2 px top margin, valid while
		// the list is scrolled to the top.
		PageFixture.click(list, 10, 2 + row * h + h / 2, count);
	}

	/** Types text into the box as ITypeInBox sees it: the text, then a key release of last. */
	private static void type(TextField box, String text, char last) {
		box.setText(text);
		// A newline becomes a VK_ENTER release; any other character is sent with VK_UNDEFINED.
		box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_RELEASED, 0, 0, last == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_UNDEFINED, last));
	}

	private static int documents() {
		int n = 0;
		for (Object line : PageFixture.sLines.toArray()) {
			n += ((String)line).startsWith(DOC) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Acts on the next IndexJumpDialog from another thread (its constructor blocks until it closes):
	 * keeps its rows in mDialogItems, then closes its window when choice is -1, else selects that row
	 * and presses its button.
	 */
	private Thread answerDialog(final int choice) {
		Thread t = new Thread() {
			public void run() {
				// Polls every 50 ms for up to 200 tries, about the 10 s the tests allow in join().
				for (int i = 0; i < 200; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof IndexJumpDialog && w.isShowing()) {
							for (Component c : ((Container)w).getComponents()) {
								if (c instanceof List) {
									// The List holds the dialog's choices; choice -1 still selects
									// row 0 before the window is closed.
									mDialogItems = ((List)c).getItems();
									((List)c).select(Math.max(choice, 0));
								}
								else if (choice != -1) {
									// Any other child is taken as a container whose first
									// component is the dialog's button.
									Button b = (Button)((Container)c).getComponent(0);
									b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
								}
							}
							if (choice == -1) {
								// A cancel is a window-closing event, not a button press.
								w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
							}
							return;
						}
					}
					try {
						Thread.sleep(50);
					}
					catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.start();
		return t;
	}

	@Test
	public void opensAnEntryByDoubleClickDisplayButtonOrEnter() throws Exception {
		HelpPage page = openIndex();
		XList list = page.mApplet.iItemList;
		String rows = "";
		for (int i = 0; i < list.getItemCount(); i++) {
			rows += list.getSortItem(i) + "|";
		}
		// both books in one list sorted ignoring case ("Welcome" sorts by its s="aaa"), sub-entries indented
		assertEquals("Welcome|configuration|glossary|installing|printing|  network|  options|setup|", rows);
		click(list, "Welcome", 2);
		PageFixture.assertPrinted(DOC + "[0] [0] []");
		// Row 5 is "  network", the indented sub-entry, which opens book 0, file 3.
		list.select(5);
		Button display = page.mApplet.IDisplayButton;
		display.dispatchEvent(new ActionEvent(display, ActionEvent.ACTION_PERFORMED, display.getLabel()));
		PageFixture.assertPrinted(DOC + "[0] [3] []");
		// A plain key only selects; the Enter that follows opens "glossary".
		type(page.mApplet.iTypeInBox, "gl", 'l');
		type(page.mApplet.iTypeInBox, "gl", '\n');
		PageFixture.assertPrinted(DOC + "[1] [2] []");
		// an entry without a link displays nothing
		click(list, "printing", 2);
		// The link-less entry adds nothing to the three documents opened above.
		assertEquals(3, documents());
		PageFixture.close(page);
	}

	@Test
	public void crossReferenceSelectsItsTargetAndFollowsIt() throws Exception {
		HelpPage page = openIndex();
		XList list = page.mApplet.iItemList;
		// Started before the click, because the click's thread stays in the dialog constructor
		// until the dialog closes.
		Thread answer = answerDialog(1);
		click(list, "configuration", 2);
		answer.join(10000);
		// The cross-reference selects its target "setup", whose two links fill the dialog; row 1
		// opens book 0, file 3.
		assertEquals("setup", list.getSelectedItem());
		assertArrayEquals(new String[] {"Installing - User Guide", "Network Setup - User Guide"}, mDialogItems);
		PageFixture.assertPrinted(DOC + "[0] [3] []");
		PageFixture.close(page);
	}

	@Test
	public void typingSelectsTheFirstEntryStartingWithItAndAClickFillsTheBox() throws Exception {
		HelpPage page = openIndex();
		XList list = page.mApplet.iItemList;
		TextField box = page.mApplet.iTypeInBox;
		// "C" matches "configuration" ignoring case.
		type(box, "C", 'C');
		assertEquals("configuration", list.getSelectedItem());
		type(box, "printing", 'g');
		assertEquals(4, list.getSelectedIndex());
		type(box, "setup", 'p');
		assertEquals("setup", list.getSelectedItem());
		// A prefix that matches nothing leaves the selection as it is; the click that follows
		// replaces the box text.
		type(box, "zzz", 'z');
		click(list, "installing", 1);
		assertEquals("installing", box.getText());
		assertEquals(0, documents());
		PageFixture.close(page);
	}

	@Test
	public void severalLinksLetTheUserChooseOrCancel() throws Exception {
		HelpPage page = openIndex();
		XList list = page.mApplet.iItemList;
		// Closing the window opens nothing; the second dialog's row 1 opens the Reference Manual's
		// Commands.
		Thread answer = answerDialog(-1);
		click(list, "installing", 2);
		answer.join(10000);
		assertArrayEquals(new String[] {"Installing - User Guide", "Commands - Reference Manual"}, mDialogItems);
		assertEquals(0, documents());
		answer = answerDialog(1);
		click(list, "installing", 2);
		answer.join(10000);
		PageFixture.assertPrinted(DOC + "[1] [0] []");
		PageFixture.close(page);
	}
}
