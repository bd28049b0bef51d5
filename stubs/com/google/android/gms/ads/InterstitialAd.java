/*
 * Stand-in for the Google Mobile Ads InterstitialAd: loadAd loads at once, and show uses the
 * loaded ad up without opening a screen.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * A loaded ad is shown once; another loadAd is needed before the next show.
	 */
	public void show() {
		loaded = false;
	}
}
