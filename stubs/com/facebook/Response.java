/*
 * Stand-in for the Facebook SDK 3.x Response: the outcome of a stand-in Request, holding an error
 * only when it failed.
 */
package com.facebook;

public class Response {

	private FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	/**
	 * Null when the request succeeded.
	 */
	public FacebookRequestError getError() {
		return error;
	}
}
