// Stand-in for the ObjectSpace JGL collections library (not served by any registry here): only what the applet calls.
package com.objectspace.jgl;

import java.util.Vector;

/**
 * First in, first out.
 */
public class Queue {
    private Vector mItems = new Vector();

    public void push(Object item) {
	mItems.addElement(item);
    }

    public Object pop() {
	Object item = mItems.firstElement();
	mItems.removeElementAt(0);
	return item;
    }

    public boolean isEmpty() {
	return mItems.isEmpty();
    }
}
