/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are always
 * available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * No error can be mended by the user, as the stand-in never fails.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/**
	 * A plain dialog; the stand-in has no error to explain.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new Dialog(activity);
	}
}
