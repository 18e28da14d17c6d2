package com.privabex.wwhelp4;

/**
 * Turns MIME charset names into the names Java uses for them.
 */
public class MIME2Java {
	/** Pairs of a MIME name and its Java name. */
	private static final String[] mNames = {
		"UTF-8", "UTF8", "UTF-16", "UTF-16", "US-ASCII", "ASCII",
		"ISO-8859-1", "ISO8859_1", "ISO-8859-2", "ISO8859_2", "ISO-8859-3", "ISO8859_3",
		"ISO-8859-4", "ISO8859_4", "ISO-8859-5", "ISO8859_5", "ISO-8859-6", "ISO8859_6",
		"ISO-8859-7", "ISO8859_7", "ISO-8859-8", "ISO8859_8", "ISO-8859-9", "ISO8859_9",
		"Shift_JIS", "SJIS", "EUC-JP", "EUC_JP", "ISO-2022-JP", "ISO2022JP",
		"EUC-KR", "EUC_KR", "GB2312", "EUC_CN", "Big5", "Big5", "KOI8-R", "KOI8_R",
		"windows-1250", "Cp1250", "windows-1251", "Cp1251", "windows-1252", "Cp1252",
		"windows-1253", "Cp1253", "windows-1254", "Cp1254", "windows-1255", "Cp1255",
		"windows-1256", "Cp1256", "windows-1257", "Cp1257", "windows-1258", "Cp1258"
	};

	/**
	 * The Java name of a MIME charset name, ignoring case; null for null or an unknown name,
	 * which lets the parser detect the encoding.
	 */
	public static String convert(String mimeName) {
		for (int i = 0; mimeName != null && i < mNames.length; i += 2) {
			if (mNames[i].equalsIgnoreCase(mimeName)) {
				return mNames[i + 1];
			}
		}
		return null;
	}
}
