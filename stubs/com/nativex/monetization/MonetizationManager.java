/*
 * Stand-in for the NativeX SDK's MonetizationManager: a session is made at once on the calling
 * (main) thread, no ad is shown, and redeemCurrency hands the pending balances to the currency
 * listener. Nothing earns currency in the stand-in, so a caller adds pending balances with
 * addPendingBalance.
 */
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.business.Balance;
import com.nativex.monetization.communication.RedeemCurrencyData;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.SessionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MonetizationManager {

	private static boolean loggingEnabled;
	private static String sessionId;
	private static CurrencyListenerBase currencyListener;
	/** Balances not yet redeemed, each with the receipt at the same index. */
	private static List<Balance> pendingBalances = new ArrayList<Balance>();
	private static List<String> pendingReceipts = new ArrayList<String>();

	private MonetizationManager() {
	}

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}

	/**
	 * Starts a new session and reports success at once; the stand-in has no offer wall.
	 */
	public static void createSession(Context context, String appId, SessionListener listener) {
		sessionId = UUID.randomUUID().toString();
		listener.createSessionCompleted(true, false, sessionId);
	}

	public static void setCurrencyListener(CurrencyListenerBase listener) {
		currencyListener = listener;
	}

	/**
	 * Adds a balance to be handed over by the next redeemCurrency, e.g. addPendingBalance("25",
	 * "receipt-1").
	 */
	public static void addPendingBalance(String amount, String receipt) {
		pendingBalances.add(new Balance(amount));
		pendingReceipts.add(receipt);
	}

	/**
	 * Hands the pending balances and their receipts to the currency listener and clears them; does
	 * nothing when none are pending.
	 */
	public static void redeemCurrency() {
		if (pendingBalances.isEmpty()) {
			return;
		}
		RedeemCurrencyData data = new RedeemCurrencyData(new ArrayList<Balance>(pendingBalances),
				new ArrayList<String>(pendingReceipts));
		pendingBalances.clear();
		pendingReceipts.clear();
		currencyListener.onRedeem(data);
	}

	/**
	 * There is no ad to show, so nothing opens.
	 */
	public static void showAd(Activity activity, NativeXAdPlacement placement) {
	}
}
