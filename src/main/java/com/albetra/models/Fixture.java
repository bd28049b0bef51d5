/*
 * Pairs a prize with the user's contest and the opponent's contest at one level. It builds the
 * header text and the time left for that pair.
 */
package com.albetra.models;

import java.io.Serializable;

/**
 * Two contests of one level of a prize: contest 1 is the user's side, contest 2 the opponent's.
 */
public class Fixture implements Serializable {

	private static final long serialVersionUID = 1L;

	private Prize prize;
	private Contest contest1;
	private Contest contest2;

	public String getNameAndLevel() {
		// Needs prize set; for example, name "Watch", current level 2 and 5 levels give "Watch
		// Level 2 / 5".
		return prize.getName() + " Level " + prize.getCurrentLevel() + " / " + prize.getTotalLevels();
	}

	public String getTimeLeft() {
		// Takes the time left only from contest1, so contest1 must be set, and formats it the same
		// way as a prize's time left.
		return Prize.formatTime(contest1.getTimeLeft());
	}

	public Prize getPrize() {
		return prize;
	}

	public void setPrize(Prize prize) {
		this.prize = prize;
	}

	public Contest getContest1() {
		return contest1;
	}

	public void setContest1(Contest contest1) {
		this.contest1 = contest1;
	}

	public Contest getContest2() {
		return contest2;
	}

	public void setContest2(Contest contest2) {
		this.contest2 = contest2;
	}
}
