package com.albetra.wsclient;

import com.albetra.BuildConfig;
import com.albetra.utils.Digest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Helpers shared by the web service adapters: the request hash and the full URL of a call.
 */
public class WSBaseAdpter {

	/**
	 * MD5 of the values in the order they were added, followed by the key. Names are not part of
	 * the hash.
	 */
	protected static String generateHash(List<NameValuePair> nameValuePairs, String key) {
		StringBuilder values = new StringBuilder();
		for (NameValuePair pair : nameValuePairs) {
			values.append(pair.getValue());
		}
		values.append(key);
		return Digest.md5(values.toString());
	}

	/**
	 * The base URL, then the path, then param when there is one (for example the id of
	 * prizes/get/).
	 */
	protected static String constructUrl(String path, String param) {
		return BuildConfig.BASE_URL + path + (param == null ? "" : param);
	}

}
