// Stand-in for the Microsoft VM's com.ms.lang.SystemX (only that VM had it).
package com.ms.lang;

import java.util.Locale;

/**
 * The keyboard's language, as a character typical of it: here the first letter of the default
 * locale's language name in that language.
 */
public class SystemX {
	public static int getKeyboardLanguage() {
		Locale locale = Locale.getDefault();
		return locale.getDisplayLanguage(locale).charAt(0);
	}
}
