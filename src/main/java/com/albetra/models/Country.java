package com.albetra.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A country the profile screens offer, kept in the database.
 */
@DatabaseTable(tableName = "countries")
public class Country {

	@DatabaseField
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
