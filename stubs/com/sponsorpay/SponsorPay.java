/*
 * Stand-in for the SponsorPay (Fyber) SDK's SponsorPay: start keeps the credentials it is given in
 * plain fields, at once and with no network.
 */
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {

	private static String appId;
	private static String userId;
	private static String securityToken;

	private SponsorPay() {
	}

	/**
	 * Keeps the credentials and returns their token, made of the app id and the user id.
	 */
	public static String start(String appId, String userId, String securityToken, Activity activity) {
		SponsorPay.appId = appId;
		SponsorPay.userId = userId;
		SponsorPay.securityToken = securityToken;
		return appId + "-" + userId;
	}

	/**
	 * The user id of the last start; null before any start. Read by SponsorPayPublisher.
	 */
	public static String getUserId() {
		return userId;
	}
}
