package com.privabex.wwhelp4;

/**
 * A favorite: the document's title and its link.
 */
public class WWHFavorite {
	public String mTitle;
	public WWHLinkFavorite mLink;

	public WWHFavorite(String title, WWHLinkFavorite link) {
		mTitle = title;
		mLink = link;
	}
}
