package com.albetra.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Marks a level of a prize whose contests are kept in the database.
 */
@DatabaseTable(tableName = "levels")
public class Level {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private long prizeId;
	@DatabaseField
	private int level;
	@DatabaseField
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
