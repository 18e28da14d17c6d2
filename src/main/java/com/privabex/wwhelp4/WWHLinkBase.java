package com.privabex.wwhelp4;

/**
 * A link to a document: book index, file index and anchor ("" for none).
 */
public class WWHLinkBase {
	public int mBookIndex;
	public int mFileIndex;
	public String mAnchor;

	WWHLinkBase(int bookIndex, int fileIndex, String anchor) {
		mBookIndex = bookIndex;
		mFileIndex = fileIndex;
		mAnchor = anchor;
	}
}
