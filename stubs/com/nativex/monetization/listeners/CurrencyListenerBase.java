/*
 * Stand-in for the NativeX SDK's CurrencyListenerBase: receives the currency that
 * MonetizationManager.redeemCurrency hands over.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.communication.RedeemCurrencyData;

public interface CurrencyListenerBase {

	void onRedeem(RedeemCurrencyData data);
}
