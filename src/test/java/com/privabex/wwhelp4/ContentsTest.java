package com.privabex.wwhelp4;

import browser.HelpPage;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContentsTest {
	/** Clicks the row-th row shown in the Contents tree. */
	private static void clickRow(HelpPage page, int row) {
		TreeView tree = page.mApplet.Contents;
		PageFixture.click(tree, 40, row * tree.rowHeight() + tree.rowHeight() / 2, 1);
	}

	/** The colour drawn in the middle of the icon of the row-th row, at that depth. */
	private static int iconColor(final TreeView tree, int row, int depth) throws Exception {
		final BufferedImage image = new BufferedImage(tree.getWidth(), tree.getHeight(), BufferedImage.TYPE_INT_RGB);
		// on the event thread, as the tree's own repaints, which share its buffer
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				tree.paint(image.getGraphics());
			}
		});
		return image.getRGB(2 + depth * 16 + 8, row * tree.rowHeight() + tree.rowHeight() / 2) & 0xffffff;
	}

	@Test
	public void clickOpensDocumentsAndFoldsNodes() throws Exception {
		HelpPage page = PageFixture.open();
		TreeView tree = page.mApplet.Contents;
		// auto-folding: the single top group "Guides" is gone, its children are the top rows
		assertEquals("User Guide", tree.getRootNode().mText);
		clickRow(page, 0);
		PageFixture.assertPrinted("WWHNavigationFrame_SetDocument [0] [0] []");
		assertTrue(tree.getRootNode().mExpanded);
		// rows: User Guide, Welcome, Getting Started, Network Setup, Reference
		clickRow(page, 2);
		// Getting Started has no link: its first child's document, and it opens
		PageFixture.assertPrinted("WWHNavigationFrame_SetDocument [0] [1] []");
		assertEquals("Getting Started", tree.getSelectedNode().mText);
		assertEquals(0x0000ff, iconColor(tree, 2, 1));
		clickRow(page, 4);
		PageFixture.assertPrinted("WWHNavigationFrame_SetDocument [0] [2] [options]");
		clickRow(page, 2);
		assertFalse(tree.getSelectedNode().mExpanded);
		clickRow(page, 4);
		assertEquals("Reference", tree.getSelectedNode().mText);
		PageFixture.close(page);
	}

	@Test
	public void syncTOCSelectsTheDocumentsNode() throws Exception {
		HelpPage page = PageFixture.open();
		TreeView tree = page.mApplet.Contents;
		page.command("tab index");
		waitForTab(page, "index");
		page.command("sync 1 1 printing");
		TreeNode options = tree.getSelectedNode();
		assertEquals("Options", options.mText);
		assertTrue(options.getParent().mExpanded && options.getParent().getParent().mExpanded);
		waitForTab(page, "contents");
		// no node has the anchor: the file's node
		page.command("sync 0 2 nope");
		assertEquals("Printing", tree.getSelectedNode().mText);
		assertTrue(tree.getSelectedNode().getParent().mExpanded);
		page.command("sync 0 9");
		PageFixture.assertPrinted("status: This page is not in the contents.");
		assertEquals("Printing", tree.getSelectedNode().mText);
		PageFixture.close(page);
	}

	private static void waitForTab(HelpPage page, String tab) throws InterruptedException {
		for (int i = 0; i < 100 && !tab.equals(page.mApplet.fGetCurrentTab()); i++) {
			Thread.sleep(50);
		}
		assertEquals(tab, page.mApplet.fGetCurrentTab());
	}

	@Test
	public void foldingOptions() throws Exception {
		HelpPage page = PageFixture.open("showbook=true");
		TreeNode guides = page.mApplet.Contents.getRootNode();
		assertEquals("Guides", guides.mText);
		assertNull(guides.getSibling());
		assertEquals("User Guide", guides.getChild().mText);
		// open.gif, its expandedicon, as syncTOC opened it for User Guide
		assertEquals(0x00ff00, iconColor(page.mApplet.Contents, 0, 0));
		PageFixture.close(page);

		page = PageFixture.open("showbook=false");
		guides = page.mApplet.Contents.getRootNode();
		assertEquals("Guides", guides.mText);
		assertEquals("Welcome", guides.getChild().mText);
		assertEquals("Reference", guides.getChild().getSibling().getSibling().getSibling().mText);
		assertEquals("Commands", guides.getChild().getSibling().getSibling().getSibling().getChild().mText);
		PageFixture.close(page);

		page = PageFixture.open("expandAllTopEntries=true");
		TreeNode top = page.mApplet.Contents.getRootNode();
		assertEquals("User Guide", top.mText);
		assertTrue(top.mExpanded && top.getSibling().mExpanded);
		assertEquals("Reference", top.getSibling().mText);
		PageFixture.close(page);
	}
}
