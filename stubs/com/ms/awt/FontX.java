// Stand-in for the Microsoft VM's com.ms.awt.FontX (only that VM had it).
package com.ms.awt;

import java.awt.Font;

/**
 * A Font that tells whether a character of the keyboard can be shown in it.
 */
public class FontX extends Font {
	public FontX(String name, int style, int size) {
		super(name, style, size);
	}

	public boolean isTypeable(int c) {
		return canDisplay((char) c);
	}
}
