// Stand-in for the ObjectSpace JGL collections library (not served by any registry here): only what the applet calls.
package com.objectspace.jgl;

/**
 * A test on two objects; the ordered collections use it as their sort order.
 */
public interface BinaryPredicate {
    boolean execute(Object first, Object second);
}
