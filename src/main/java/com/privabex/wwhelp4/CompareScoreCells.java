package com.privabex.wwhelp4;

import com.objectspace.jgl.BinaryPredicate;

/**
 * The sorter of the search results' rank column: ScoreCells with the higher score first.
 */
public class CompareScoreCells implements BinaryPredicate {
	public boolean execute(Object first, Object second) {
		return ((ScoreCell)first).mScore.intValue() > ((ScoreCell)second).mScore.intValue();
	}
}
