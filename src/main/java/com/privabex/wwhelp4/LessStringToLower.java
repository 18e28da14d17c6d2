package com.privabex.wwhelp4;

import com.objectspace.jgl.BinaryPredicate;

/**
 * The index's sort order: true when the first string sorts before the second, ignoring case.
 */
public class LessStringToLower implements BinaryPredicate {
	public boolean execute(Object first, Object second) {
		return ((String)first).toLowerCase().compareTo(((String)second).toLowerCase()) < 0;
	}
}
