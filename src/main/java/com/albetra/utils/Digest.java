package com.albetra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Hashes for the web calls: MD5 of passwords and answers, and the app's key hash that signs every
 * request.
 */
public class Digest {

	/**
	 * The MD5 of the text's UTF-8 bytes as lower-case hex.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				sb.append(String.format("%02x", bytes[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Base64 of the SHA-1 of the app's first signing certificate; "" when there is none.
	 */
	public static String getKeyHash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(signatures[0].toByteArray());
			return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
