// Stand-in for the ObjectSpace JGL collections library (not served by any registry here): only what the applet calls.
package com.objectspace.jgl;

/**
 * A key and its value, as OrderedMap.start() gives them.
 */
public class Pair {
    public Object first;
    public Object second;

    public Pair(Object first, Object second) {
	this.first = first;
	this.second = second;
    }
}
