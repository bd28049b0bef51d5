package com.albetra.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;

public class Utilities {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A new, empty .jpg file in the temporary folder (the app's cache on a device), or null when
	 * it cannot be created.
	 */
	public static File getImageFile() {
		try {
			return File.createTempFile("IMG_", ".jpg");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
