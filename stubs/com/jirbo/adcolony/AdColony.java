/*
 * Stand-in for the AdColony SDK's AdColony: keeps its configuration in plain fields; it has no
 * videos.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

	private static String appId;
	private static String[] zoneIds;
	private static String customId;

	private AdColony() {
	}

	public static void configure(Activity activity, String clientOptions, String appId,
			String... zoneIds) {
		AdColony.appId = appId;
		AdColony.zoneIds = zoneIds;
	}

	public static void setCustomID(String customId) {
		AdColony.customId = customId;
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
