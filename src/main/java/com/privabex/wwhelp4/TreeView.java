/*
 * Nodes are linked through mParent, mChild and mSibling, with mRoot the first top-level node;
 * append and addChild walk to the last sibling to link a new node. layoutRows flattens the open
 * part of the tree into mRows and clamps mTop; paint, doLayout, selection and clicks each call it.
 * nodeAt and mouseMoved read the cached mRows, so they reflect the last layout. Rows are drawn
 * into mBuffer, and the scroll bar is placed by hand because the panel has no layout manager.
 */
package com.privabex.wwhelp4;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * The Contents tree: one row for each top-level node and each child of an open node, indented
 * by depth, with the node's image and text. A click selects a row, opens or closes it, and fires
 * an ItemEvent; a scroll bar appears when the rows do not fit.
 */
public class TreeView extends Panel implements ItemSelectable, MouseListener, MouseMotionListener, AdjustmentListener {
	/**
	 * Pixels of indent for each level of depth.
	 */
	private static final int INDENT = 16;
	/**
	 * Width of the scroll bar, also taken off the text width while it shows.
	 */
	private static final int BAR = 16;
	public Color bkColor = Color.white;
	private TreeNode mRoot;
	private TreeNode mSelected;
	/**
	 * Node whose hover text is showing, so further moves within its row do not reshow it.
	 */
	private TreeNode mHoverNode;
	/**
	 * Flattened open rows from the last layoutRows.
	 */
	private Vector mRows = new Vector();
	private int mTop;
	private Scrollbar mScroll;
	private HoverText mHover;
	private ItemListener mItemListener;
	private Image mBuffer;

	public TreeView() {
		setLayout(null);
		mScroll = new Scrollbar(Scrollbar.VERTICAL);
		mScroll.setVisible(false);
		mScroll.addAdjustmentListener(this);
		add(mScroll);
		mHover = new HoverText(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	public void append(TreeNode node) {
		// A top-level node has no parent, so getDepth gives 0.
		node.mParent = null;
		if (mRoot == null) {
			mRoot = node;
		}
		else {
			lastOf(mRoot).mSibling = node;
		}
	}
	public void addChild(TreeNode child, TreeNode parent) {
		child.mParent = parent;
		if (parent.mChild == null) {
			parent.mChild = child;
		}
		else {
			lastOf(parent.mChild).mSibling = child;
		}
	}
	private TreeNode lastOf(TreeNode node) {
		while (node.mSibling != null) {
			node = node.mSibling;
		}
		return node;
	}
	public TreeNode getRootNode() {
		return mRoot;
	}
	/**
	 * Removes the first top-level node; its children take its place at the top level.
	 */
	public void deleteRootAndPromoteChildren() {
		TreeNode root = mRoot;
		if (root == null) {
			return;
		}
		if (mSelected == root) {
			mSelected = null;
		}
		// With no children, the next top-level node becomes the first.
		if (root.mChild == null) {
			mRoot = root.mSibling;
			return;
		}
		mRoot = root.mChild;
		TreeNode node = mRoot;
		// Clearing each child's parent lowers the depth of its whole subtree by one. For a first
		// node R with children A and B and sibling S, the top level becomes A, B, S.
		while (true) {
			node.mParent = null;
			if (node.mSibling == null) {
				break;
			}
			node = node.mSibling;
		}
		node.mSibling = root.mSibling;
	}
	public TreeNode getSelectedNode() {
		return mSelected;
	}
	/**
	 * Selects the node (null clears the selection) and scrolls its row into view. The event is
	 * fired only when notify is true.
	 */
	public void setSelectedNode(TreeNode node, boolean notify) {
		mSelected = node;
		// Lays out first to find the row; -1 for null or for a node inside a closed parent, which
		// leaves the scroll position alone.
		int row = layoutRows().indexOf(node);
		if (row != -1) {
			// With 10 rows fitting, mTop 0 and the node at row 14, mTop becomes 5, making it the
			// last visible row.
			int fit = rowsThatFit();
			if (row < mTop) {
				mTop = row;
			}
			else if (row >= mTop + fit) {
				mTop = row - fit + 1;
			}
		}
		// Lays out again so the new mTop is clamped and passed to the scroll bar.
		layoutRows();
		repaint();
		if (notify && node != null) {
			fireSelected(node);
		}
	}
	public void redraw() {
		repaint();
	}
	public void triggerRedraw() {
		repaint();
	}
	public void setNoHoverText(boolean noHoverText) {
		mHover.mNoHoverText = noHoverText;
	}
	public Object[] getSelectedObjects() {
		return mSelected == null ? null : new Object[] { mSelected };
	}
	public void addItemListener(ItemListener l) {
		mItemListener = AWTEventMulticaster.add(mItemListener, l);
	}
	public void removeItemListener(ItemListener l) {
		mItemListener = AWTEventMulticaster.remove(mItemListener, l);
	}
	private void fireSelected(TreeNode node) {
		if (mItemListener != null) {
			mItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, node, ItemEvent.SELECTED));
		}
	}
	int rowHeight() {
		Font font = getFont();
		// At least 18 pixels so the 16 pixel images fit; 18 before a font is set.
		return font == null ? 18 : Math.max(18, getFontMetrics(font).getHeight() + 2);
	}
	private int rowsThatFit() {
		return Math.max(1, getSize().height / rowHeight());
	}
	/**
	 * Lists the visible nodes again, keeps the top row in range and shows the scroll bar when
	 * the rows do not fit.
	 */
	private Vector layoutRows() {
		Vector rows = new Vector();
		addRows(rows, mRoot);
		Dimension d = getSize();
		int fit = rowsThatFit();
		int n = rows.size();
		// With 25 rows, 10 fitting and mTop 20, the top becomes 15.
		mTop = Math.max(0, Math.min(mTop, n - fit));
		boolean need = n > fit;
		if (need) {
			mScroll.setBounds(d.width - BAR, 0, BAR, d.height);
			mScroll.setValues(mTop, fit, 0, n);
			mScroll.setBlockIncrement(fit);
		}
		if (mScroll.isVisible() != need) {
			mScroll.setVisible(need);
		}
		mRows = rows;
		return rows;
	}
	private void addRows(Vector rows, TreeNode node) {
		// Depth-first, parent before children; the whole subtree of a closed node is skipped,
		// whether or not its descendants are open.
		for (; node != null; node = node.mSibling) {
			rows.addElement(node);
			if (node.mExpanded) {
				addRows(rows, node.mChild);
			}
		}
	}
	private int textWidth() {
		return getSize().width - (mScroll.isVisible() ? BAR : 0);
	}
	public void doLayout() {
		layoutRows();
	}
	public void update(Graphics g) {
		paint(g);
	}
	public void paint(Graphics g) {
		Vector rows = layoutRows();
		int w = textWidth();
		int h = getSize().height;
		if (w <= 0 || h <= 0) {
			return;
		}
		if (mBuffer == null || mBuffer.getWidth(this) != w || mBuffer.getHeight(this) != h) {
			mBuffer = createImage(w, h);
		}
		Graphics bg = mBuffer.getGraphics();
		bg.setFont(getFont());
		bg.setColor(bkColor);
		bg.fillRect(0, 0, w, h);
		FontMetrics fm = bg.getFontMetrics();
		int rh = rowHeight();
		int base = (rh - fm.getHeight()) / 2 + fm.getAscent();
		for (int i = mTop, y = 0; i < rows.size() && y < h; i++, y += rh) {
			TreeNode node = (TreeNode)rows.elementAt(i);
			// A node at depth 2 draws its image at x = 34 and its text at x = 54.
			int x = 2 + node.getDepth() * INDENT;
			Image image = node.getImage();
			if (image != null) {
				// Images are scaled to 16 by 16 and centred vertically in the row.
				bg.drawImage(image, x, y + (rh - 16) / 2, 16, 16, this);
			}
			x += 20;
			if (node == mSelected) {
				bg.setColor(SystemColor.textHighlight);
				// The highlight covers only the text, with 2 pixels on each side.
				bg.fillRect(x - 2, y, fm.stringWidth(node.mText) + 4, rh);
				bg.setColor(SystemColor.textHighlightText);
			}
			else {
				bg.setColor(getForeground());
			}
			bg.drawString(node.mText, x, y + base);
		}
		bg.dispose();
		g.drawImage(mBuffer, 0, 0, this);
	}
	private TreeNode nodeAt(int y) {
		Vector rows = mRows;
		// With row height 18 and mTop 4, y = 40 gives row 4 + 2 = 6.
		int row = mTop + y / rowHeight();
		return (y >= 0 && row < rows.size()) ? (TreeNode)rows.elementAt(row) : null;
	}
	public void mousePressed(MouseEvent e) {
		hideHover();
		TreeNode node = nodeAt(e.getY());
		if (node == null) {
			return;
		}
		// A press on a node with children opens or closes it; a leaf is only selected.
		if (node.mChild != null) {
			node.mExpanded = !node.mExpanded;
		}
		mSelected = node;
		layoutRows();
		repaint();
		fireSelected(node);
	}
	public void mouseMoved(MouseEvent e) {
		TreeNode node = nodeAt(e.getY());
		if (node == mHoverNode) {
			return;
		}
		hideHover();
		if (node != null) {
			// 22 is the 2 pixel margin plus the 20 pixels given to the image in paint, so this is
			// the text's right edge.
			int right = 22 + node.getDepth() * INDENT + getFontMetrics(getFont()).stringWidth(node.mText);
			if (right > textWidth()) {
				mHoverNode = node;
				mHover.show(node.mText, e.getX() + 12, e.getY() + 16);
			}
		}
	}
	private void hideHover() {
		mHoverNode = null;
		mHover.hide();
	}
	public void mouseExited(MouseEvent e) {
		hideHover();
	}
	public void mouseClicked(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseDragged(MouseEvent e) {
	}
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The bar's value becomes the top row; paint's layoutRows clamps it.
		mTop = e.getValue();
		repaint();
	}
}
