/*
 * Stand-in for the NativeX SDK's Balance: an amount of currency to redeem, as a string.
 */
package com.nativex.monetization.business;

public class Balance {

	private String amount;

	public Balance(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}
}
