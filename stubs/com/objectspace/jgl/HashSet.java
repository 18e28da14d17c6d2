// Stand-in for the ObjectSpace JGL collections library (not served by any registry here): only what the applet calls.
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A set that hands back its stored element for an equal one, so a caller can update the stored copy.
 */
public class HashSet {
    /** What find returns for an absent element; compared by identity. */
    private final Object mEnd = new Object();
    private Hashtable mItems = new Hashtable();

    public void add(Object item) {
	if (!mItems.containsKey(item)) {
	    mItems.put(item, item);
	}
    }

    /** The stored element equal to item, or null. */
    public Object get(Object item) {
	return mItems.get(item);
    }

    public void remove(Object item) {
	mItems.remove(item);
    }

    public int size() {
	return mItems.size();
    }

    /** Walks a copy, so the caller may remove the current element while it walks. */
    public Enumeration start() {
	return ((Hashtable)mItems.clone()).elements();
    }

    /** The stored element equal to item, or end() when there is none. */
    public Object find(Object item) {
	Object found = mItems.get(item);
	return found != null ? found : mEnd;
    }

    public Object end() {
	return mEnd;
    }
}
