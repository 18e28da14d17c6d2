package com.privabex.wwhelp4;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.util.Vector;

/**
 * A strip of tabs over panels shown one at a time. Child i (added with add) belongs to tab i.
 * A click on a tab or showTabPanel switches panels and fires a "currentTab" PropertyChangeEvent.
 */
public class TabPanel extends Panel {

    public Color backgroundColor;
    public Color tabFgColor1;
    public Color tabBgColor1;
    public Color tabFgColor2;
    public Color tabBgColor2;

    private Vector mLabels = new Vector();
    private int mCurrent = 0;
    // Our own listeners, so AWT's property changes (font, colours...) do not reach them.
    private PropertyChangeSupport mChanges = new PropertyChangeSupport(this);

    public TabPanel() {
	super(null);
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * One tab for each non-null label, in order.
     */
    public void setPanelLabels(String[] labels) throws PropertyVetoException {
	mLabels.removeAllElements();
	for (int i = 0; i < labels.length; i++) {
	    if (labels[i] != null) {
		mLabels.addElement(labels[i]);
	    }
	}
	repaint();
    }

    public int countTabs() {
	return mLabels.size();
    }

    public String getLabel(int i) {
	return (String)mLabels.elementAt(i);
    }

    public int getCurrentTab() {
	return mCurrent;
    }

    /**
     * Shows panel i, hides the others and tells the listeners.
     */
    public void showTabPanel(int i) {
	int old = mCurrent;
	mCurrent = i;
	Component[] panels = getComponents();
	for (int k = 0; k < panels.length; k++) {
	    panels[k].setVisible(k == i);
	}
	validate();
	repaint();
	mChanges.firePropertyChange("currentTab", old, i);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
	mChanges.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
	mChanges.removePropertyChangeListener(listener);
    }

    public Dimension getPreferredSize() {
	return new Dimension(300, 500);
    }

    public Dimension getMinimumSize() {
	return new Dimension(100, 100);
    }

    private int stripHeight() {
	return getFontMetrics(getFont()).getHeight() + 8;
    }

    /**
     * Every panel fills the area below the strip; only the current tab's shows.
     */
    public void doLayout() {
	int h = stripHeight();
	Component[] panels = getComponents();
	for (int k = 0; k < panels.length; k++) {
	    panels[k].setVisible(k == mCurrent);
	    panels[k].setBounds(0, h, getWidth(), getHeight() - h);
	}
    }

    protected void processMouseEvent(MouseEvent e) {
	if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getY() < stripHeight()) {
	    int i = e.getX() * mLabels.size() / getWidth();
	    if (i != mCurrent) {
		showTabPanel(i);
	    }
	}
	super.processMouseEvent(e);
    }

    private Color pick(Color c, Color fallback) {
	return c != null ? c : fallback;
    }

    /**
     * Equal raised tabs across the strip; the current one is taller and open at the bottom.
     */
    public void paint(Graphics g) {
	FontMetrics fm = g.getFontMetrics(getFont());
	int w = getWidth();
	int h = stripHeight();
	int n = mLabels.size();
	g.setColor(pick(backgroundColor, getBackground()));
	g.fillRect(0, 0, w, h);
	g.setColor(Color.white);
	g.drawLine(0, h - 1, w, h - 1);
	for (int i = 0; i < n; i++) {
	    boolean current = (i == mCurrent);
	    int x = i * w / n;
	    int tw = (i + 1) * w / n - x - 2;
	    int top = current ? 0 : 3;
	    int bottom = current ? h : h - 1;
	    g.setColor(pick(current ? tabBgColor1 : tabBgColor2, getBackground()));
	    g.fillRect(x, top, tw, bottom - top);
	    g.setColor(Color.white);
	    g.drawLine(x, top, x, bottom - 1);
	    g.drawLine(x, top, x + tw - 1, top);
	    g.setColor(Color.gray);
	    g.drawLine(x + tw - 1, top + 1, x + tw - 1, bottom - 1);
	    String label = getLabel(i);
	    g.setColor(pick(current ? tabFgColor1 : tabFgColor2, getForeground()));
	    g.drawString(label, x + (tw - fm.stringWidth(label)) / 2, top + (bottom - top - fm.getHeight()) / 2 + fm.getAscent());
	}
    }
}
