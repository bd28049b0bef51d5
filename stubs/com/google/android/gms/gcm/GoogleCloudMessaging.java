/*
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging: register gives a registration id
 * made for this install, the same for every call while the process lives. No message is received.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String REGISTRATION_ID = "standin-" + UUID.randomUUID().toString();

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/**
	 * Answers at once; the app calls it off the main thread.
	 */
	public String register(String... senderIds) throws IOException {
		return REGISTRATION_ID;
	}
}
