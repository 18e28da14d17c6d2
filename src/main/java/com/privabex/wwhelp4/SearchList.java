/*
 * Rows of LinkCell arrays are filled through addCellNoUpdate, which grows mRows with empty rows;
 * paint then derives the row height, heading height, scroll bar state and column widths from the
 * current font and size and draws everything into the offscreen mImage. Mouse handling maps
 * coordinates back through rowAt and columnAt, which use the mTop, mRowH, mHeadH and mWidths left
 * by the last paint. setHeadings and setColumnSizes must come before rows are added and painted,
 * because rows are sized by the heading count and paint reads one mSizes entry per heading.
 */
package com.privabex.wwhelp4;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import java.beans.PropertyVetoException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The search results table: a heading row over rows of LinkCells, drawn by hand and double
 * buffered, with a vertical scroll bar when the rows do not fit. A click on a row selects it and
 * fires an ItemEvent; a click on a heading that has a sorter sorts the rows by that column.
 * SAction fills the rows from its own thread, so the row data methods are synchronized.
 */
public class SearchList extends Panel implements ItemSelectable {
	String[] mHeadings = new String[0];
	String[] mSizes;
	int[] mWidths = new int[0];
	Color mHeadingBg = Color.lightGray;
	Hashtable mSorters = new Hashtable();
	/** One LinkCell[] a row, a slot a column. */
	Vector mRows = new Vector();
	/**
	 * Index into mRows of the highlighted row, or -1 for none.
	 */
	int mSelected = -1;
	/**
	 * Index of the first row drawn under the heading; paint clamps it to the row count.
	 */
	int mTop = 0;
	/**
	 * Defaults used only until the first paint recomputes both heights from the font.
	 */
	int mRowH = 16;
	int mHeadH = 20;
	ItemListener mItemListener;
	Scrollbar mScroll = new Scrollbar(Scrollbar.VERTICAL);
	HoverText mHover = new HoverText(this);
	/**
	 * Offscreen buffer, rebuilt by paint whenever the drawable width or height changes.
	 */
	Image mImage;

	public SearchList() {
		setLayout(new BorderLayout());
		add(mScroll, BorderLayout.EAST);
		// Hidden until paint finds more rows than fit.
		mScroll.setVisible(false);
		mScroll.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				mTop = e.getValue();
				repaint();
			}
		});
		// Lets processMouseEvent and processMouseMotionEvent receive events without any registered
		// listener.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}
	public void setHeadings(String[] headings) throws PropertyVetoException {
		mHeadings = headings;
	}
	/** A null size shares what the sized columns leave; "50" is 50 pixels. */
	public void setColumnSizes(String[] sizes) throws PropertyVetoException {
		mSizes = sizes;
	}
	public void setHeadingBg(Color color) {
		mHeadingBg = color;
	}
	public void setColumnSorter(int col, CompareScoreCells sorter) {
		mSorters.put(new Integer(col), sorter);
	}
	public void setNoHoverText(boolean noHoverText) {
		mHover.mNoHoverText = noHoverText;
	}
	public synchronized void clear() {
		mRows.removeAllElements();
		mSelected = -1;
		mTop = 0;
		repaint();
	}
	public void addCell(int row, int col, LinkCell cell) {
		// addCellNoUpdate followed by triggerRedraw fills many cells with a single repaint.
		addCellNoUpdate(row, col, cell);
		repaint();
	}
	public synchronized void addCellNoUpdate(int row, int col, LinkCell cell) {
		// Each padding row is sized by the heading count at the time it is created, so a col at or
		// past that count throws.
		while (mRows.size() <= row) {
			mRows.addElement(new LinkCell[mHeadings.length]);
		}
		((LinkCell[])mRows.elementAt(row))[col] = cell;
	}
	public void triggerRedraw() {
		repaint();
	}
	public synchronized int getSelectedRow() {
		return mSelected;
	}
	public synchronized LinkCell getCell(int row, int col) {
		return ((LinkCell[])mRows.elementAt(row))[col];
	}
	public synchronized Object[] getSelectedObjects() {
		// Returns the row's own cell array, not a copy.
		return mSelected < 0 ? null : (Object[])mRows.elementAt(mSelected);
	}
	public synchronized void addItemListener(ItemListener l) {
		mItemListener = AWTEventMulticaster.add(mItemListener, l);
	}
	public synchronized void removeItemListener(ItemListener l) {
		mItemListener = AWTEventMulticaster.remove(mItemListener, l);
	}
	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			mHover.hide();
			requestFocus();
			int row = rowAt(e.getY());
			if (row < 0) {
				// A press on the heading sorts by the column under it; sort returns at once when
				// that column has no sorter.
				sort(columnAt(e.getX()));
			}
			else if (row < mRows.size()) {
				mSelected = row;
				repaint();
				if (mItemListener != null) {
					// The event's item is the row index as an Integer.
					mItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(row), ItemEvent.SELECTED));
				}
			}
		}
		else if (e.getID() == MouseEvent.MOUSE_EXITED) {
			mHover.hide();
		}
		super.processMouseEvent(e);
	}
	/** Shows the text of the cell under the mouse whole when it does not fit its column. */
	protected void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_MOVED) {
			String text = null;
			int row = rowAt(e.getY());
			int col = columnAt(e.getX());
			synchronized (this) {
				if (row >= 0 && row < mRows.size() && col >= 0) {
					LinkCell cell = ((LinkCell[])mRows.elementAt(row))[col];
					// mWidths comes from the last paint; the 5 pixel margin matches drawText,
					// which starts text 3 pixels in and clips 2 pixels from each edge.
					if (cell != null && getFontMetrics(getFont()).stringWidth(cell.getText()) > mWidths[col] - 5) {
						text = cell.getText();
					}
				}
			}
			if (text != null) {
				mHover.show(text, e.getX() + 12, e.getY() + 16);
			}
			else {
				mHover.hide();
			}
		}
		super.processMouseMotionEvent(e);
	}
	/** The row at y, or -1 on the heading. */
	int rowAt(int y) {
		// With mHeadH 20, mRowH 16 and mTop 3, y = 52 gives 3 + 32 / 16 = row 5.
		return y < mHeadH ? -1 : mTop + (y - mHeadH) / mRowH;
	}
	/** The column at x, or -1 past the last. */
	int columnAt(int x) {
		// With widths {40, 100}, x = 50 leaves 10 after the first column and -90 after the second,
		// so column 1.
		for (int c = 0; c < mWidths.length; c++) {
			x -= mWidths[c];
			if (x < 0) {
				return c;
			}
		}
		return -1;
	}
	/** A stable sort of the rows by the column's cells, when the column has a sorter. */
	synchronized void sort(int col) {
		CompareScoreCells sorter = (CompareScoreCells)mSorters.get(new Integer(col));
		if (sorter == null) {
			return;
		}
		// Keeps the selected row's array so the selection follows it; indexOf finds it again by
		// identity, since arrays do not override equals.
		Object selected = mSelected < 0 ? null : mRows.elementAt(mSelected);
		for (int i = 1; i < mRows.size(); i++) {
			LinkCell[] row = (LinkCell[])mRows.elementAt(i);
			int j = i;
			// Insertion sort that moves a row up only while the sorter says it beats the row
			// above, so rows with equal scores keep their order. The sorter casts every cell of
			// the column to ScoreCell.
			while (j > 0 && sorter.execute(row[col], ((LinkCell[])mRows.elementAt(j - 1))[col])) {
				mRows.setElementAt(mRows.elementAt(j - 1), j);
				j--;
			}
			mRows.setElementAt(row, j);
		}
		mSelected = mRows.indexOf(selected);
		repaint();
	}
	public void update(Graphics g) {
		// Skips the default background clear, as paint covers the whole area from the buffer.
		paint(g);
	}
	public synchronized void paint(Graphics g) {
		Dimension d = getSize();
		FontMetrics fm = getFontMetrics(getFont());
		mRowH = fm.getHeight() + 2;
		mHeadH = mRowH + 4;
		int n = mRows.size();
		int visible = Math.max(1, (d.height - mHeadH) / mRowH);
		// Showing or hiding the scroll bar changes the BorderLayout, so validate runs before the
		// bar's width is read below.
		if ((n > visible) != mScroll.isVisible()) {
			mScroll.setVisible(n > visible);
			validate();
		}
		// With 30 rows, 10 visible and mTop 25, the top becomes 20; with fewer rows than fit it
		// becomes 0.
		mTop = Math.max(0, Math.min(mTop, n - visible));
		mScroll.setValues(mTop, visible, 0, n);
		mScroll.setBlockIncrement(visible);
		int w = d.width - (mScroll.isVisible() ? mScroll.getSize().width : 0);
		if (w <= 0 || d.height <= 0) {
			return;
		}
		int nulls = 0;
		int rest = w;
		mWidths = new int[mHeadings.length];
		for (int c = 0; c < mWidths.length; c++) {
			// With w = 300 and sizes {"50", null, null}, rest is 250 and each null column gets
			// 125; any remainder of the division is left undrawn.
			if (mSizes[c] == null) {
				nulls++;
			}
			else {
				mWidths[c] = Integer.parseInt(mSizes[c]);
				rest -= mWidths[c];
			}
		}
		for (int c = 0; c < mWidths.length; c++) {
			if (mSizes[c] == null) {
				mWidths[c] = rest / nulls;
			}
		}
		if (mImage == null || mImage.getWidth(null) != w || mImage.getHeight(null) != d.height) {
			mImage = createImage(w, d.height);
		}
		Graphics og = mImage.getGraphics();
		og.setFont(getFont());
		og.setColor(getBackground());
		og.fillRect(0, 0, w, d.height);
		og.setColor(mHeadingBg);
		og.fillRect(0, 0, w, mHeadH);
		for (int c = 0, x = 0; c < mWidths.length; x += mWidths[c++]) {
			og.setColor(Color.black);
			drawText(og, fm, mHeadings[c], x, 0, mWidths[c], mHeadH);
			og.setColor(Color.gray);
			og.drawLine(x + mWidths[c] - 1, 0, x + mWidths[c] - 1, mHeadH - 1);
		}
		og.drawLine(0, mHeadH - 1, w, mHeadH - 1);
		for (int r = mTop, y = mHeadH; r < n && y < d.height; r++, y += mRowH) {
			LinkCell[] row = (LinkCell[])mRows.elementAt(r);
			if (r == mSelected) {
				og.setColor(SystemColor.textHighlight);
				og.fillRect(0, y, w, mRowH);
			}
			og.setColor(r == mSelected ? SystemColor.textHighlightText : getForeground());
			for (int c = 0, x = 0; c < row.length; x += mWidths[c++]) {
				if (row[c] != null) {
					// A cell whose right neighbour is empty may draw across to the right edge, so
					// a row holding only a first cell uses the full width.
					drawText(og, fm, row[c].getText(), x, y, c + 1 < row.length && row[c + 1] == null ? w - x : mWidths[c], mRowH);
				}
			}
		}
		og.setColor(Color.gray);
		og.drawRect(0, 0, w - 1, d.height - 1);
		og.dispose();
		g.drawImage(mImage, 0, 0, this);
	}
	/** Draws text in a cell, clipped to it. */
	void drawText(Graphics g, FontMetrics fm, String text, int x, int y, int w, int h) {
		g.setClip(x + 2, y, w - 4, h);
		// Baseline that centres the text's ascent and descent in the cell height.
		g.drawString(text, x + 3, y + (h + fm.getAscent() - fm.getDescent()) / 2);
		g.setClip(null);
	}
}
