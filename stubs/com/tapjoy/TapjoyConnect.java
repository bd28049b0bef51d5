/*
 * Stand-in for the Tapjoy SDK's TapjoyConnect: the connection is made at once on the calling
 * (main) thread, and the offer wall opens nothing.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {

	private static TapjoyConnect instance;

	private String userId;
	private TapjoyViewNotifier viewNotifier;

	private TapjoyConnect() {
	}

	/**
	 * Creates the instance, then calls notifier.connectSuccess() at once.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> connectFlags, TapjoyConnectNotifier notifier) {
		instance = new TapjoyConnect();
		notifier.connectSuccess();
	}

	/**
	 * Null until requestTapjoyConnect has run.
	 */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	/**
	 * There is no offer wall to open, so no view opens and the view notifier is not called.
	 */
	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		this.viewNotifier = notifier;
	}
}
