package com.privabex.wwhelp4;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Window;

/**
 * Hover text shared by TreeView, XList and SearchList: the whole text of a row that does not fit, shown in a small
 * window near the mouse. Their setNoHoverText sets mNoHoverText.
 */
public class HoverText {
    public boolean mNoHoverText = false;
    private Component mOwner;
    private Window mWindow;
    private Label mLabel;

    public HoverText(Component owner) {
	mOwner = owner;
    }

    /**
     * Shows text at (x, y) of the owner's coordinates.
     */
    public void show(String text, int x, int y) {
	if (mNoHoverText || text == null || !mOwner.isShowing()) {
	    hide();
	    return;
	}
	if (mWindow == null) {
	    Component frame = mOwner;
	    while (frame != null && !(frame instanceof Frame)) {
		frame = frame.getParent();
	    }
	    if (frame == null) {
		return;
	    }
	    mWindow = new Window((Frame)frame);
	    mLabel = new Label();
	    mLabel.setBackground(new Color(255, 255, 225));
	    mWindow.add(mLabel);
	}
	mLabel.setFont(mOwner.getFont());
	mLabel.setText(text);
	mWindow.pack();
	Point origin = mOwner.getLocationOnScreen();
	mWindow.setLocation(origin.x + x, origin.y + y);
	mWindow.setVisible(true);
    }

    public void hide() {
	if (mWindow != null) {
	    mWindow.setVisible(false);
	}
    }
}
