/*
 * Stand-in for the Supersonic SDK's OnOfferWallListener: told how showing the offer wall went.
 */
package com.supersonicads.sdk.listeners;

public interface OnOfferWallListener {

	void onOWShowSuccess();

	void onOWShowFail(String error);

	boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

	void onGetOWCreditsFailed(String error);

	void onOWGeneric(String eventName, String eventData);
}
