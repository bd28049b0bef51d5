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

	public void setPrizeId(long prizeId) {
		this.prizeId = prizeId;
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
