package com.privabex.wwhelp4;

/**
 * The link of an index entry; a cross-reference entry also names its target entry.
 */
public class WWHLinkIndex extends WWHLinkBase {
	/** The target of a cross-reference, or null. */
	public String mCrossRef;

	public WWHLinkIndex(int bookIndex, int fileIndex, String anchor) {
		this(bookIndex, fileIndex, anchor, null);
	}

	public WWHLinkIndex(int bookIndex, int fileIndex, String anchor, String crossRef) {
		super(bookIndex, fileIndex, anchor);
		mCrossRef = crossRef;
	}
}
