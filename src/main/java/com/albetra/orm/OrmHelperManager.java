package com.albetra.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * ORMLite's OpenHelperManager with a count per caller tag, so a release is passed on only for a
 * tag that still holds a helper.
 */
public class OrmHelperManager {

	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	public static synchronized <T extends OrmLiteSqliteOpenHelper> T getHelper(String tag,
			Context context, Class<T> cls) {
		T helper = OpenHelperManager.getHelper(context, cls);
		Integer count = counts.get(tag);
		counts.put(tag, count == null ? 1 : count + 1);
		return helper;
	}

	public static synchronized void releaseHelper(String tag) {
		Integer count = counts.get(tag);
		if (count == null || count == 0) {
			return;
		}
		if (count == 1) {
			counts.remove(tag);
		} else {
			counts.put(tag, count - 1);
		}
		OpenHelperManager.releaseHelper();
	}
}
