/*
 * Stores a prize contest as a row of the prizes table, keyed by the server's id, with its slots,
 * levels, coins, details, and the prize's and the user's one-letter status. Beyond plain
 * accessors, it turns the seconds left into day, hour and minute text through formatTime, which
 * Fixture also uses. It also turns the user status into a word.
 */
package com.albetra.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A prize contest. Status is N (enrolling), P (playing) or C (closed); user status is N (not
 * joined), P (playing), W (won) or L (lost). Closed prizes are kept in the database by id.
 */
@DatabaseTable(tableName = "prizes")
public class Prize implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the caller rather than generated, so DatabaseHelper.createPrize replaces any stored
	 * row with the same id instead of adding one.
	 */
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String name;
	@DatabaseField
	private int slots;
	@DatabaseField
	private int slotsLeft;
	@DatabaseField
	private int totalLevels;
	@DatabaseField
	private int currentLevel;
	@DatabaseField
	private int coins;
	@DatabaseField
	private String image;
	/**
	 * Only written here; no getter reads it back.
	 */
	@DatabaseField
	private String price;
	@DatabaseField
	private String enrollType;
	/**
	 * Seconds left, as formatTime reads it.
	 */
	@DatabaseField
	private int timeLeft;
	@DatabaseField
	private String productDetails;
	@DatabaseField
	private String gameDetails;
	@DatabaseField
	private String status;
	@DatabaseField
	private String userStatus;
	@DatabaseField
	private int userLevel;

	/**
	 * Time left as days, hours and minutes, e.g. "1d 2h 5m"; leading zero parts are left out.
	 */
	public String getFullTimeLeft() {
		return formatTime(timeLeft);
	}

	public String getFullUserStatus() {
		// Only W gives "Won"; every other value, including null, N and P, gives "Lost".
		return "W".equals(userStatus) ? "Won" : "Lost";
	}

	// Fixture formats its contests' time left the same way.
	static String formatTime(int seconds) {
		// For example, 93900 s gives 1 day, (93900 % 86400) / 3600 = 2 hours and (93900 % 3600) /
		// 60 = 5 minutes, so the result is "1d 2h 5m".
		int days = seconds / 86400;
		int hours = (seconds % 86400) / 3600;
		// Taking the remainder mod 3600 ignores whole days as well as hours, because 86400 is a
		// multiple of 3600.
		int minutes = (seconds % 3600) / 60;
		// Inner zero parts stay once a larger part is shown, so 86400 s gives "1d 0h 0m"; leftover
		// seconds are dropped, so 59 s gives "0m".
		if (days > 0) {
			return days + "d " + hours + "h " + minutes + "m";
		} else if (hours > 0) {
			return hours + "h " + minutes + "m";
		}
		return minutes + "m";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSlots() {
		return slots;
	}

	public void setSlots(int slots) {
		this.slots = slots;
	}

	public int getSlotsLeft() {
		return slotsLeft;
	}

	public void setSlotsLeft(int slotsLeft) {
		this.slotsLeft = slotsLeft;
	}

	public int getTotalLevels() {
		return totalLevels;
	}

	public void setTotalLevels(int totalLevels) {
		this.totalLevels = totalLevels;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getEnrollType() {
		return enrollType;
	}

	public void setEnrollType(String enrollType) {
		this.enrollType = enrollType;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	public String getProductDetails() {
		return productDetails;
	}

	public void setProductDetails(String productDetails) {
		this.productDetails = productDetails;
	}

	public String getGameDetails() {
		return gameDetails;
	}

	public void setGameDetails(String gameDetails) {
		this.gameDetails = gameDetails;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}
}
