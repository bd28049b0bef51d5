package com.albetra.models;

/**
 * The coins game: seconds left today, seconds needed to play, and coins won.
 */
public class NumberGame {

	private int timeLeft;
	private int timeRequired;
	private int coins;

	public int getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	public int getTimeRequired() {
		return timeRequired;
	}

	public void setTimeRequired(int timeRequired) {
		this.timeRequired = timeRequired;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}
}
