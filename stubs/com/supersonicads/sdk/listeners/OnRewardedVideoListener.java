/*
 * Stand-in for the Supersonic SDK's OnRewardedVideoListener: told how the rewarded video set-up
 * went.
 */
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {

	void onRVInitSuccess(AdUnitsReady adUnitsReady);

	void onRVInitFail(String error);

	void onRVNoMoreOffers();

	void onRVAdCredited(int credits);

	void onRVGeneric(String eventName, String eventData);
}
