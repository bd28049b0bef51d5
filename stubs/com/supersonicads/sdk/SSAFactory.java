/*
 * Stand-in for the Supersonic SDK's SSAFactory: gives the one SSAPublisher of the process.
 */
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {

	private static SSAPublisher publisher;

	private SSAFactory() {
	}

	public static SSAPublisher getPublisherInstance(Activity activity) {
		if (publisher == null) {
			publisher = new SSAPublisher();
		}
		return publisher;
	}
}
