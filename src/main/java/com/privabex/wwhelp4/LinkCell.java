package com.privabex.wwhelp4;

/**
 * One cell of the search results table: the text it shows and the search hit it opens (null for
 * status rows and the book column).
 */
public class LinkCell {
	String mText;
	WWHLinkSearch mLink;

	public LinkCell(SearchList list, String text, WWHLinkSearch link) {
		mText = text;
		mLink = link;
	}
	public WWHLinkSearch getLink() {
		return mLink;
	}
	public String getText() {
		return mText;
	}
}
