// Stand-in for the ObjectSpace JGL collections library (not served by any registry here): only what the applet calls.
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/**
 * True when the first Number is greater than the second.
 */
public class GreaterNumber implements BinaryPredicate {
    public boolean execute(Object first, Object second) {
	return ((Number)first).doubleValue() > ((Number)second).doubleValue();
    }
}
