/*
 * Stand-in for the Flurry SDK's FlurryAdTargeting: the targeting values given with an ad
 * request.
 */
package com.flurry.android.ads;

import java.util.Map;

public class FlurryAdTargeting {

	private Map<String, String> userCookies;

	public FlurryAdTargeting() {
	}

	public void setUserCookies(Map<String, String> userCookies) {
		this.userCookies = userCookies;
	}
}
