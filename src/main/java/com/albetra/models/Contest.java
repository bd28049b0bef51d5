/*
 * Stores one player's game at one prize level as a row of the contests table, where prizeId and
 * level let DatabaseHelper store, fetch and delete a whole level's contests together. Besides
 * plain accessors, it derives display text from the stored fields: a full name, upper-case
 * initials, a phrase for the one-letter status, and the millisecond play time as a clock string.
 */
package com.albetra.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One player's game in a level of a prize. Status is N (yet to play), P or Y (waiting for the
 * result), W (won) or L (lost); time is the play time in milliseconds.
 */
@DatabaseTable(tableName = "contests")
public class Contest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database when the row is created; DatabaseHelper.getContests sorts on it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Together with level, the key that every DatabaseHelper contest query and delete matches on.
	 */
	@DatabaseField
	private long prizeId;
	@DatabaseField
	private int level;
	@DatabaseField
	private String firstName;
	@DatabaseField
	private String lastName;
	@DatabaseField
	private String image;
	@DatabaseField
	private String status;
	@DatabaseField
	private int timeLeft;
	@DatabaseField
	private int tiles;
	@DatabaseField
	private long time;
	@DatabaseField
	private String groupName;

	public String getFullName() {
		return firstName + " " + lastName;
	}

	/**
	 * Takes the first letter of each name that is non-null and non-empty; for example "ann" and
	 * "lee" give "AL", a missing last name gives "A", and two missing names give "".
	 */
	public String getInitials() {
		String initials = "";
		if (firstName != null && firstName.length() > 0) {
			initials += firstName.charAt(0);
		}
		if (lastName != null && lastName.length() > 0) {
			initials += lastName.charAt(0);
		}
		return initials.toUpperCase();
	}

	/**
	 * A null status or any code other than N, P, Y, W or L gives an empty string.
	 */
	public String getStatusFull() {
		if ("N".equals(status)) {
			return "Yet to play";
		} else if ("P".equals(status) || "Y".equals(status)) {
			return "Waiting for result";
		} else if ("W".equals(status)) {
			return "Won";
		} else if ("L".equals(status)) {
			return "Lost";
		}
		return "";
	}

	/**
	 * The play time as mm:ss:hh, the way the game's clock shows it.
	 */
	public String getFormattedTime() {
		// For example, 83456 ms gives hundredths (8345 % 100) = 45, seconds 83, minutes 1, seconds
		// 23, so the result is "01:23:45".
		int hundredths = (int) ((time / 10) % 100);
		int seconds = (int) (time / 1000);
		// Minutes are not capped, so 6000000 ms gives 100 minutes and the text "100:00:00".
		int minutes = seconds / 60;
		seconds = seconds % 60;

		String formatted = "";
		// Each part below 10 gets a leading zero, so that every part shows at least two digits.
		if (minutes < 10) formatted += "0" + minutes + ":";
		else formatted += minutes + ":";

		if (seconds < 10) formatted += "0" + seconds + ":";
		else formatted += seconds + ":";

		if (hundredths < 10) formatted += "0" + hundredths;
		else formatted += hundredths;

		return formatted;
	}

	public void setPrizeId(long prizeId) {
		this.prizeId = prizeId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	public int getTiles() {
		return tiles;
	}

	public void setTiles(int tiles) {
		this.tiles = tiles;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
