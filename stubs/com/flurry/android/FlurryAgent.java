/*
 * Stand-in for the Flurry SDK's FlurryAgent: records whether an analytics session is open; nothing
 * is sent.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	private static String apiKey;
	private static boolean sessionOpen;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		FlurryAgent.apiKey = apiKey;
		sessionOpen = true;
	}

	public static void onEndSession(Context context) {
		sessionOpen = false;
	}
}
