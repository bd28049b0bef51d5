/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper: takes the host's lifecycle calls and makes
 * sure an active Session exists. The login needs no other screen, so the other calls have nothing
 * to do.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private Activity activity;
	private Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Creates the active session (state CREATED) when there is none.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session());
		}
	}

	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
