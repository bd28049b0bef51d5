/*
 * Stand-in for the Flurry SDK's FlurryAds: there are no ads, so displayAd adds nothing to the
 * layout.
 */
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

public class FlurryAds {

	private FlurryAds() {
	}

	public static void displayAd(Context context, String adSpace, ViewGroup viewGroup) {
	}
}
