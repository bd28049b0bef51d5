/*
 * Stand-in for the Flurry SDK's FlurryAdInterstitial: fetchAd makes the ad ready at once and tells
 * the listener; displayAd opens no screen, telling the listener it was displayed and closed. Both
 * answer on the calling (main) thread.
 */
package com.flurry.android.ads;

import android.content.Context;

public class FlurryAdInterstitial {

	private String adSpace;
	private FlurryAdTargeting targeting;
	private FlurryAdInterstitialListener listener;
	private boolean ready;

	public FlurryAdInterstitial(Context context, String adSpace) {
		this.adSpace = adSpace;
	}

	/**
	 * False until fetchAd, and again once the ad has been displayed.
	 */
	public boolean isReady() {
		return ready;
	}

	public void fetchAd() {
		ready = true;
		listener.onFetched(this);
	}

	public void displayAd() {
		ready = false;
		listener.onDisplay(this);
		listener.onClose(this);
	}

	public void setTargeting(FlurryAdTargeting targeting) {
		this.targeting = targeting;
	}

	public void setListener(FlurryAdInterstitialListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		ready = false;
	}
}
