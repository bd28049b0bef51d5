/*
 * Carries one play of a prize level: which prize, level and user, the image and token to play
 * with, and the tiles and time it produced. It is a plain bean with no derived values, and each
 * getter returns what its setter stored.
 */
package com.albetra.models;

/**
 * One play of a prize level: the picture to reveal, the answer token and the result.
 */
public class Game {

	/**
	 * With level, names the level played, the same pair that Contest rows are keyed by.
	 */
	private long prizeId;
	private int level;
	private long userId;
	private String image;
	private String token;
	private int tiles;
	private long time;

	public long getPrizeId() {
		return prizeId;
	}

	public void setPrizeId(long prizeId) {
		this.prizeId = prizeId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getTiles() {
		return tiles;
	}

	public void setTiles(int tiles) {
		this.tiles = tiles;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
