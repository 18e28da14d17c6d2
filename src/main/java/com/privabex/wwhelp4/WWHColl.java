package com.privabex.wwhelp4;

import java.net.URL;
import java.util.Vector;

/**
 * The help collection read from books.xml: its name, version and books.
 */
public class WWHColl {
	public URL mPath;
	public String mName;
	public String mVersion;
	/** The WWHBook records, in the order of books.xml. */
	public Vector mBooks = new Vector();
}
