/*
 * Stand-in for the Facebook SDK 3.x FacebookRequestError: the message of a failed stand-in
 * Request.
 */
package com.facebook;

public class FacebookRequestError {

	private String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
