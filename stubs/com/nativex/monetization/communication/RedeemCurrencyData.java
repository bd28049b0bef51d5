/*
 * Stand-in for the NativeX SDK's RedeemCurrencyData: the balances redeemed at once, each with the
 * receipt at the same index.
 */
package com.nativex.monetization.communication;

import com.nativex.monetization.business.Balance;

import java.util.List;

public class RedeemCurrencyData {

	private List<Balance> balances;
	private List<String> receipts;

	public RedeemCurrencyData(List<Balance> balances, List<String> receipts) {
		this.balances = balances;
		this.receipts = receipts;
	}

	public List<Balance> getBalances() {
		return balances;
	}

	public List<String> getReceipts() {
		return receipts;
	}
}
