package com.privabex.wwhelp4;

/**
 * A search hit: a document and its score. Hits are equal when book and file are, whatever the
 * score.
 */
public class WWHLinkSearch extends WWHLinkBase {
	public int mScore;
	/** "book,file", the key of WWHBook.mDocuments. */
	public String mBookFileIndex;

	public WWHLinkSearch(int bookIndex, int fileIndex, int score) {
		super(bookIndex, fileIndex, "");
		mScore = score;
		mBookFileIndex = bookIndex + "," + fileIndex;
	}

	public boolean equals(Object o) {
		return o instanceof WWHLinkSearch && ((WWHLinkSearch)o).mBookIndex == mBookIndex
			&& ((WWHLinkSearch)o).mFileIndex == mFileIndex;
	}

	public int hashCode() {
		return mBookFileIndex.hashCode();
	}
}
