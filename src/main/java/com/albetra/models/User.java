/*
 * Holds the signed-in user as a row of the users table, keyed by the server's id: login details,
 * profile fields, coin balances, time left, sharing rewards and invite data. DatabaseHelper saves
 * it with createOrUpdate and reads back the first row as the session. Every field except the
 * password is mapped to a column. The password therefore exists only on objects built in memory,
 * not on one loaded from the database.
 */
package com.albetra.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The signed-in user as the server sends it; id is the server's id. The one stored row is the
 * session. The password only travels to the login call and is not stored.
 */
@DatabaseTable(tableName = "users")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not generated; createOrUpdate in DatabaseHelper matches a stored row by this value, so
	 * saving the same id again updates that row.
	 */
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String loginType;
	@DatabaseField
	private String loginId;
	@DatabaseField
	private String firstName;
	@DatabaseField
	private String lastName;
	@DatabaseField
	private String emailId;
	private String password;
	/**
	 * Kept as the string the server sends; nothing here parses or checks it.
	 */
	@DatabaseField
	private String dob;
	@DatabaseField
	private String address;
	@DatabaseField
	private String city;
	@DatabaseField
	private String state;
	@DatabaseField
	private String country;
	@DatabaseField
	private String zip;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String image;
	@DatabaseField
	private int coins;
	/**
	 * Only written here; no getter reads it back.
	 */
	@DatabaseField
	private int totalCoins;
	@DatabaseField
	private int timeLeft;
	/**
	 * Stored as a column through ORMLite's boolean mapping; its getter is canShareFb rather than a
	 * get-prefixed name.
	 */
	@DatabaseField
	private boolean canShareFb;
	/**
	 * These three coin amounts are stored as given; nothing here combines them with coins.
	 */
	@DatabaseField
	private int fbShareCoins;
	@DatabaseField
	private int fbNewUserCoins;
	@DatabaseField
	private int fbOldUserCoins;
	@DatabaseField
	private String inviteCode;
	/**
	 * Only written here; no getter reads it back.
	 */
	@DatabaseField
	private long invitedBy;

	/**
	 * Joins the two names with one space and no trimming.
	 */
	public String getFullName() {
		return firstName + " " + lastName;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public void setTotalCoins(int totalCoins) {
		this.totalCoins = totalCoins;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	public boolean canShareFb() {
		return canShareFb;
	}

	public void setCanShareFb(boolean canShareFb) {
		this.canShareFb = canShareFb;
	}

	public int getFbShareCoins() {
		return fbShareCoins;
	}

	public void setFbShareCoins(int fbShareCoins) {
		this.fbShareCoins = fbShareCoins;
	}

	public int getFbNewUserCoins() {
		return fbNewUserCoins;
	}

	public void setFbNewUserCoins(int fbNewUserCoins) {
		this.fbNewUserCoins = fbNewUserCoins;
	}

	public int getFbOldUserCoins() {
		return fbOldUserCoins;
	}

	public void setFbOldUserCoins(int fbOldUserCoins) {
		this.fbOldUserCoins = fbOldUserCoins;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public void setInvitedBy(long invitedBy) {
		this.invitedBy = invitedBy;
	}
}
