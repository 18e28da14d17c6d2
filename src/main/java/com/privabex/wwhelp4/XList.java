/*
 * Keeps rows in three parallel vectors (key, label, type) that only grow, and paints the visible
 * slice into an offscreen image starting at the scroll bar's value. fit() keeps the bar's range,
 * page step and visibility in line with the current height and row count, so select() and paint()
 * call it before reading the bar's value. A mouse press selects the row under the pointer through
 * rowAt(), the same row arithmetic paint() uses. Motion over a row whose label is too wide shows
 * its full text in a hover window.
 */
package com.privabex.wwhelp4;

import java.awt.AWTEvent;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The index list: rows of (key, label, type) drawn one line each, the label's leading spaces as indent.
 * Type 1 (no link) and 2 (cross-reference) rows use an italic font unless bNoAltFont is set.
 * A click selects a row and fires an ItemEvent; a double click or Enter fires an ActionEvent.
 */
public class XList extends Panel implements ItemSelectable, AdjustmentListener {
	/**
	 * paint() checks this flag on every repaint, so setting it takes effect at the next paint.
	 */
	public boolean bNoAltFont = false;
	/**
	 * add() appends to all three vectors together, so index i names the same row in each, and
	 * nothing removes rows.
	 */
	private Vector mKeys = new Vector();
	private Vector mLabels = new Vector();
	private Vector mTypes = new Vector();
	/**
	 * -1 means no row is selected; getSelectedItem() and getSelectedObjects() then return null.
	 */
	private int mSelected = -1;
	/**
	 * The row whose label the hover window shows, or -1, so show() is not called again while the
	 * pointer stays on one row.
	 */
	private int mHoverRow = -1;
	/**
	 * Its value is the index of the first row drawn; paint() and rowAt() both read it.
	 */
	private Scrollbar mBar = new Scrollbar(Scrollbar.VERTICAL);
	private HoverText mHover = new HoverText(this);
	private ItemListener mItemListener;
	private ActionListener mActionListener;
	/**
	 * Offscreen buffer of the text area, rebuilt only when that area's size changes.
	 */
	private Image mImage;

	public XList() {
		// With no layout manager, fit() places the bar by hand along the right edge, 16 px wide.
		setLayout(null);
		add(mBar);
		mBar.setVisible(false);
		mBar.addAdjustmentListener(this);
		setFocusable(true);
		// Needed so the process*Event overrides below receive these events even when no listener
		// is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}

	public void add(String key, String label) {
		add(key, label, 0);
	}

	/**
	 * Only repaints: no event is fired, and the scroll range is updated by fit() at the next
	 * paint.
	 */
	public void add(String key, String label, int type) {
		mKeys.addElement(key);
		mLabels.addElement(label);
		mTypes.addElement(new Integer(type));
		repaint();
	}

	public int getItemCount() {
		return mLabels.size();
	}

	/**
	 * The label is returned with its leading indent spaces; Vector.elementAt throws for an index
	 * out of range.
	 */
	public String getSortItem(int i) {
		return (String)mLabels.elementAt(i);
	}

	public String getSelectedItem() {
		return mSelected == -1 ? null : getSortItem(mSelected);
	}

	public int getSelectedIndex() {
		return mSelected;
	}

	public Object[] getSelectedObjects() {
		return mSelected == -1 ? null : new Object[] { getSelectedItem() };
	}

	/**
	 * Selects row i and scrolls it into view, without an event.
	 */
	public void select(int i) {
		mSelected = i;
		// fit() runs first so the bar's visible amount and maximum match the current height and
		// count before its value is moved.
		fit();
		int top = mBar.getValue();
		int rows = rows();
		// A row above the view becomes the first row; one below becomes the last, e.g. top 0, 10
		// rows, i 12 gives value 3, showing rows 3 to 12. For i = -1 neither branch runs, so the
		// selection clears without scrolling.
		if (i != -1 && i < top) {
			mBar.setValue(i);
		}
		else if (i >= top + rows) {
			mBar.setValue(i - rows + 1);
		}
		repaint();
	}

	/**
	 * Selects the row with that key, or none when no row has it.
	 */
	public void select(String key) {
		// indexOf gives -1 for an unknown key, which select(int) treats as no selection; with
		// duplicate keys the first row wins.
		select(mKeys.indexOf(key));
	}

	public void setNoHoverText(boolean noHoverText) {
		mHover.mNoHoverText = noHoverText;
	}

	public synchronized void addItemListener(ItemListener l) {
		// The multicaster is null once every listener is removed, which is why the fire sites test
		// for null.
		mItemListener = AWTEventMulticaster.add(mItemListener, l);
	}

	public synchronized void removeItemListener(ItemListener l) {
		mItemListener = AWTEventMulticaster.remove(mItemListener, l);
	}

	public synchronized void addActionListener(ActionListener l) {
		mActionListener = AWTEventMulticaster.add(mActionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		mActionListener = AWTEventMulticaster.remove(mActionListener, l);
	}

	/**
	 * Scrolling only repaints, since paint() reads the new bar value.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		repaint();
	}

	public Dimension getPreferredSize() {
		return new Dimension(40, 40);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void doLayout() {
		fit();
	}

	/**
	 * Number of whole rows the height shows.
	 */
	private int rows() {
		// 4 px is the 2 px margin at top and bottom; e.g. height 100 and line height 16 give 96 /
		// 16 = 6 rows. The minimum of 1 keeps the page step and ranges positive on a tiny panel.
		return Math.max(1, (getSize().height - 4) / getFontMetrics(getFont()).getHeight());
	}

	/**
	 * Shows the scroll bar when the rows do not fit and sets its range.
	 */
	private void fit() {
		// rows() needs font metrics, so nothing is sized until the component has a font.
		if (getFont() == null) {
			return;
		}
		Dimension d = getSize();
		int rows = rows();
		int count = getItemCount();
		// The value is clamped to count - rows so a view past the end is pulled back, e.g. 20
		// rows, 6 shown, value 18 becomes 14. The maximum is at least rows so the visible amount
		// never exceeds it when there are fewer items than rows.
		mBar.setValues(Math.max(0, Math.min(mBar.getValue(), count - rows)), rows, 0, Math.max(count, rows));
		// A page step of rows - 1 keeps one row of overlap, e.g. 6 rows shown step by 5.
		mBar.setBlockIncrement(Math.max(1, rows - 1));
		// Bounds only when shown: setting them on the hidden bar shows it again under X11.
		if (count > rows) {
			mBar.setBounds(d.width - 16, 0, 16, d.height);
		}
		mBar.setVisible(count > rows);
	}

	/**
	 * Width left for the rows.
	 */
	private int textWidth() {
		// 16 is the bar width fit() gives it.
		return getSize().width - (mBar.isVisible() ? 16 : 0);
	}

	private int rowAt(int y) {
		// Subtracts the 2 px top margin, divides by line height and adds the first shown row, e.g.
		// value 3, line height 16, y 40 gives 3 + 38 / 16 = 5. Points above the margin or below
		// the last row give -1.
		int row = mBar.getValue() + (y - 2) / getFontMetrics(getFont()).getHeight();
		return y < 2 || row >= getItemCount() ? -1 : row;
	}

	/**
	 * Skips the default background clear; paint() fills the whole area itself, so the buffered
	 * image is drawn without flicker.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		// Called here because add() only repaints; this is where new rows reach the bar's range.
		fit();
		int w = textWidth();
		int h = getSize().height;
		if (w <= 0 || h <= 0) {
			return;
		}
		// getWidth(null) and getHeight(null) are compared with the text area so the buffer follows
		// resizes and the bar showing or hiding.
		if (mImage == null || mImage.getWidth(null) != w || mImage.getHeight(null) != h) {
			mImage = createImage(w, h);
		}
		Graphics ig = mImage.getGraphics();
		Font font = getFont();
		Font italic = bNoAltFont ? font : new Font(font.getName(), font.getStyle() | Font.ITALIC, font.getSize());
		FontMetrics fm = getFontMetrics(font);
		int lh = fm.getHeight();
		ig.setColor(getBackground());
		ig.fillRect(0, 0, w, h);
		int y = 2;
		// Starts at the bar value and stops at the last row or the bottom edge; the last row drawn
		// may be partly cut off.
		for (int i = mBar.getValue(); i < getItemCount() && y < h; i++) {
			if (i == mSelected) {
				ig.setColor(SystemColor.textHighlight);
				ig.fillRect(2, y, w - 4, lh);
				ig.setColor(SystemColor.textHighlightText);
			}
			else {
				ig.setColor(getForeground());
			}
			// Type 0 uses the plain font and any other type the italic one, which equals the plain
			// font when bNoAltFont is set.
			ig.setFont(((Integer)mTypes.elementAt(i)).intValue() == 0 ? font : italic);
			// Leading spaces are drawn as they are, so indent depth is their width; the baseline
			// is the row top plus the ascent.
			ig.drawString(getSortItem(i), 4, y + fm.getAscent());
			y += lh;
		}
		// The gray border is drawn last so row highlights never cover it.
		ig.setColor(Color.gray);
		ig.drawRect(0, 0, w - 1, h - 1);
		ig.dispose();
		// The image covers only the text width; the bar is a separate child component and paints
		// itself.
		g.drawImage(mImage, 0, 0, this);
	}

	protected void processMouseEvent(MouseEvent e) {
		// Selection and the double-click action happen on the press, using the press event's click
		// count.
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			// Focus is taken so a later Enter reaches processKeyEvent.
			requestFocus();
			hideHover();
			int row = rowAt(e.getY());
			if (row != -1) {
				select(row);
				if (mItemListener != null) {
					// The item is the label text with its indent, not the key; the event fires
					// even when the same row is pressed again.
					mItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedItem(), ItemEvent.SELECTED));
				}
				// The ItemEvent goes out first, so action listeners see the row already selected.
				if (e.getClickCount() == 2) {
					fireAction();
				}
			}
		}
		else if (e.getID() == MouseEvent.MOUSE_EXITED) {
			hideHover();
		}
		super.processMouseEvent(e);
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_MOVED) {
			int row = rowAt(e.getY());
			// Text is drawn from x 4, so 8 px adds the same margin on the right, e.g. a 195 px
			// label in a 200 px area needs 203 px and gets the hover.
			if (row == -1 || getFontMetrics(getFont()).stringWidth(getSortItem(row)) + 8 <= textWidth()) {
				hideHover();
			}
			else if (row != mHoverRow) {
				mHoverRow = row;
				// Trimmed so the indent spaces are not shown; placed 12 px right and 16 px below
				// the pointer.
				mHover.show(getSortItem(row).trim(), e.getX() + 12, e.getY() + 16);
			}
		}
		super.processMouseMotionEvent(e);
	}

	protected void processKeyEvent(KeyEvent e) {
		// Enter fires even when nothing is selected, in which case the action command is null.
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER) {
			fireAction();
		}
		super.processKeyEvent(e);
	}

	private void hideHover() {
		mHoverRow = -1;
		mHover.hide();
	}

	private void fireAction() {
		if (mActionListener != null) {
			// The action command is the selected label, as in the ItemEvent.
			mActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getSelectedItem()));
		}
	}
}
