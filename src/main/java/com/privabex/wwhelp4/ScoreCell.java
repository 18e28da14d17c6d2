package com.privabex.wwhelp4;

/**
 * The rank cell of a search result: shows the score and keeps it for CompareScoreCells; no link.
 */
public class ScoreCell extends LinkCell {
	Integer mScore;

	public ScoreCell(SearchList list, Integer score) {
		super(list, score.toString(), null);
		mScore = score;
	}
}
