/*
 * Stand-in for the Google Mobile Ads AdView: an empty View that takes the banner calls; loadAd
 * loads at once and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdSize adSize;
	private String adUnitId;
	private boolean loaded;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		loaded = false;
	}
}
