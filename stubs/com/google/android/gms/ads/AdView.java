/*
 * Stand-in for the Google Mobile Ads AdView: an empty View that takes the banner calls and the
 * room of its ad size; loadAd loads at once and shows nothing.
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

	/**
	 * As big as its ad size (nothing before one is set), within what the parent allows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize == null ? 0 : Math.round(adSize.width * density);
		int height = adSize == null ? 0 : Math.round(adSize.height * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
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
