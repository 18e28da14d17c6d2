package com.privabex.wwhelp4;

/**
 * The link of a favorite: a whole document.
 */
public class WWHLinkFavorite extends WWHLinkBase {
	/** "book,file", the key of WWHBook.mDocuments. */
	public String mBookFileIndex;

	public WWHLinkFavorite(int bookIndex, int fileIndex) {
		super(bookIndex, fileIndex, "");
		mBookFileIndex = bookIndex + "," + fileIndex;
	}
}
