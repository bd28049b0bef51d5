/*
 * Collects what one web call yields: the status code, the message and the message id, the raw body
 * text, and whichever parsed objects a caller sets. The status code setter also looks up the
 * matching message id through WSResponse, so the two stay consistent. Every other field is a plain
 * slot that stays null or 0 until it is set.
 */
package com.albetra.models;

import com.albetra.wsclient.WSResponse;

import java.util.List;

/**
 * The result of one web call: its status, the body text and whatever the adapter parsed from it.
 */
public class Response {

	private int statusCode;
	private String statusMessage;
	/**
	 * Has no setter of its own; it changes only through setStatusCode and stays 0 until a code is
	 * set.
	 */
	private int messageId;
	/**
	 * The unparsed body text of the call.
	 */
	private String response;
	/**
	 * These parsed results stay null unless a caller sets them, so a reader must allow for null.
	 */
	private User user;
	private List<Prize> prizes;
	private List<Fixture> fixtures;
	private List<Offer> offers;
	private List<Product> products;
	private List<Contest> contests;
	private Game game;
	private NumberGame numberGame;

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Also sets the message id, so a local failure code carries the string screens show for it.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
		// Runs on every status change, so setting a new code always replaces the previous message
		// id.
		this.messageId = WSResponse.getMessageId(statusCode);
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Prize> getPrizes() {
		return prizes;
	}

	public void setPrizes(List<Prize> prizes) {
		this.prizes = prizes;
	}

	public List<Fixture> getFixtures() {
		return fixtures;
	}

	public void setFixtures(List<Fixture> fixtures) {
		this.fixtures = fixtures;
	}

	public List<Offer> getOffers() {
		return offers;
	}

	public void setOffers(List<Offer> offers) {
		this.offers = offers;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public List<Contest> getContests() {
		return contests;
	}

	public void setContests(List<Contest> contests) {
		this.contests = contests;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public NumberGame getNumberGame() {
		return numberGame;
	}

	public void setNumberGame(NumberGame numberGame) {
		this.numberGame = numberGame;
	}
}
