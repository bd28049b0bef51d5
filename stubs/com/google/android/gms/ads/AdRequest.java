/*
 * Stand-in for the Google Mobile Ads AdRequest: a request with no options, made by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
