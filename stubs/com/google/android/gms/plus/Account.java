/*
 * Stand-in for the Google+ Account API (Plus.AccountApi): the stand-in account is the only
 * account, so there is no default choice to clear.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {

	Account() {
	}

	public void clearDefaultAccount(GoogleApiClient googleApiClient) {
	}

	/**
	 * The e-mail address of the stand-in account.
	 */
	public String getAccountName(GoogleApiClient googleApiClient) {
		return "google.user@example.com";
	}
}
