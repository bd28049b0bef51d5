/*
 * Stand-in for the Google+ Plus entry point: the Api and Scope a GoogleApiClient is built with,
 * and the account and people APIs.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Plus {

	public static final Api API = new Api();

	public static final Scope SCOPE_PLUS_LOGIN = new Scope();

	public static final Account AccountApi = new Account();

	public static final People PeopleApi = new People();

	private Plus() {
	}
}
