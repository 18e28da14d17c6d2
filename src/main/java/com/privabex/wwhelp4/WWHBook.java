package com.privabex.wwhelp4;

import com.objectspace.jgl.HashSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * One book of the collection: where it lives, what its files.xml says, its tree nodes, its
 * document titles and its words to skip in searches.
 */
public class WWHBook {
	/** The URL text of the book folder, ending in '/'. */
	public String mPath;
	public String mEncoding;
	public String mDirName;
	public String mName;
	public String mContext;
	public String mTOC;
	public String mIX;
	public String mSearch;
	public String mVersion;
	public TreeNode mGroup;
	public TreeNode mBookNode;
	/** Document titles keyed "book,file". */
	public Hashtable mDocuments = new Hashtable();
	public HashSet mSkipWords = new HashSet();

	/** Opens the search file at the given URL text. */
	public InputStream getSearchStream(String url) throws IOException {
		return new URL(url).openStream();
	}
}
