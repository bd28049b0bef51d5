/*
 * Stand-in for the SponsorPay (Fyber) SDK's SponsorPayPublisher: the offer wall intent names an
 * action no screen of the stand-in handles, so no wall is shown.
 */
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;

public class SponsorPayPublisher {

	public static final String ACTION_OFFER_WALL = "com.sponsorpay.OFFER_WALL";

	public static final String EXTRA_USER_ID = "user_id";

	private SponsorPayPublisher() {
	}

	/**
	 * An intent with action ACTION_OFFER_WALL carrying the user id of SponsorPay.start as
	 * EXTRA_USER_ID.
	 */
	public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
		Intent intent = new Intent(ACTION_OFFER_WALL);
		intent.putExtra(EXTRA_USER_ID, SponsorPay.getUserId());
		return intent;
	}
}
