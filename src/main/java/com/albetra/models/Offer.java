/*
 * Describes an app offer: name, image, package name, the coins it pays, its text, and a one-letter
 * status. It is a plain bean, and nothing here checks the status value or derives anything from
 * the fields.
 */
package com.albetra.models;

/**
 * An app to install for coins. Status is N (new) or S (started).
 */
public class Offer {

	private String name;
	private String image;
	/**
	 * The package name of the app that the offer asks the user to install.
	 */
	private String packageName;
	private int coins;
	private String text;
	private String status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
