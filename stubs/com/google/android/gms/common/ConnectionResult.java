/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of a connection, by error code.
 * The stand-in's connections always succeed, so it offers no resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	private int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	/**
	 * There is no resolution to start, so nothing opens.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) {
	}
}
