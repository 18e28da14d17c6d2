// Stand-in for the ObjectSpace JGL collections library (not served by any registry here): only what the applet calls.
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keys kept in the order of a predicate. Keys that neither precedes are equal; with duplicates allowed, equal keys
 * keep the order they were added in, and without, adding an equal key again changes nothing.
 */
public class OrderedMap {
    private BinaryPredicate mOrder;
    private boolean mAllowDuplicates;
    /** Pairs, sorted. */
    private Vector mPairs = new Vector();

    public OrderedMap(BinaryPredicate order) {
	this(order, false);
    }

    public OrderedMap(BinaryPredicate order, boolean allowDuplicates) {
	mOrder = order;
	mAllowDuplicates = allowDuplicates;
    }

    /** Index of the first pair whose key comes after key. */
    private int upperBound(Object key) {
	int low = 0;
	int high = mPairs.size();
	while (low < high) {
	    int middle = (low + high) / 2;
	    if (mOrder.execute(key, ((Pair)mPairs.elementAt(middle)).first)) {
		high = middle;
	    }
	    else {
		low = middle + 1;
	    }
	}
	return low;
    }

    /** The pair just before index if its key equals key, else null. */
    private Pair equalBefore(int index, Object key) {
	if (index > 0) {
	    Pair pair = (Pair)mPairs.elementAt(index - 1);
	    if (!mOrder.execute(pair.first, key)) {
		return pair;
	    }
	}
	return null;
    }

    public void add(Object key, Object value) {
	int index = upperBound(key);
	if (mAllowDuplicates || equalBefore(index, key) == null) {
	    mPairs.insertElementAt(new Pair(key, value), index);
	}
    }

    /** The value of the pair whose key equals key, or null. */
    public Object get(Object key) {
	Pair pair = equalBefore(upperBound(key), key);
	return pair != null ? pair.second : null;
    }

    public Enumeration keys() {
	Vector keys = new Vector();
	for (int i = 0; i < mPairs.size(); i++) {
	    keys.addElement(((Pair)mPairs.elementAt(i)).first);
	}
	return keys.elements();
    }

    /** The pairs in order. */
    public Enumeration start() {
	return ((Vector)mPairs.clone()).elements();
    }
}
