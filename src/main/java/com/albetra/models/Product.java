/*
 * Holds an item bought with coins: its id, image, name and coin cost. It is a plain bean, and each
 * getter returns what its setter stored.
 */
package com.albetra.models;

/**
 * An item the user can buy with coins.
 */
public class Product {

	private int id;
	private String image;
	private String name;
	private int coins;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}
}
