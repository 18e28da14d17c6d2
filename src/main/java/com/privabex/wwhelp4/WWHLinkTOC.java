package com.privabex.wwhelp4;

/**
 * The link of a contents entry.
 */
public class WWHLinkTOC extends WWHLinkBase {
	public WWHLinkTOC(int bookIndex, int fileIndex, String anchor) {
		super(bookIndex, fileIndex, anchor);
	}
}
