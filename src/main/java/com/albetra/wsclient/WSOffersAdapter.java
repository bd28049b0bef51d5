/*
 * Client calls for the offers endpoints, following the same pattern as the other adapters: form
 * pairs with a hash appended last, a POST through NetworkHelper, then the server's status_code
 * replacing the transport status. Every request sends the user id and a fixed device value. get is
 * the only call that reads a payload; it hands the reply to parseOffersData, which merges two
 * arrays into one list of Offer objects. The three package calls report a package name for the
 * user and return only the status code and message. Any exception inside a call yields a new
 * Response with SYSTEM_ERROR instead of partial data.
 */
package com.albetra.wsclient;

import android.content.Context;

import com.albetra.models.Offer;
import com.albetra.models.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSOffersAdapter extends WSBaseAdpter {
		
	private static final String TAG = WSOffersAdapter.class.getName();
	
	public static Response get(Context context, final long userId, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
			// The fixed device value is added before the hash, so it is among the pairs
			// generateHash receives.
			nameValuePairs.add(new BasicNameValuePair("device", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("offers/get/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);

			// The body is parsed as JSON only after the transport reports OK; otherwise the
			// Response from NetworkHelper is returned as is.
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					// Runs only when the server's status_code is also OK, so offers are attached
					// to successful replies only.
					parseOffersData(jsonResponse, response);					
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;
		
	}
	
	/**
	 * Reports a package for the user. This call, notInstalled and installing send the same four
	 * pairs and differ only in the endpoint path.
	 */
	public static Response installed(Context context, final long userId, final String packageName, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
			nameValuePairs.add(new BasicNameValuePair("device", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("package", packageName));
			// The package name is added before the hash, so it is part of the hash input as well.
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("offers/installed/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				// On success nothing beyond the server's status code and message is copied into
				// the response.
				if (response.getStatusCode() == WSResponse.OK) {
					
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;
		
	}
	
	/**
	 * Same request as installed, posted to the not_installed endpoint; only status code and
	 * message come back.
	 */
	public static Response notInstalled(Context context, final long userId, final String packageName, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
			nameValuePairs.add(new BasicNameValuePair("device", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("package", packageName));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("offers/not_installed/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;
		
	}
	
	/**
	 * Same request as installed, posted to the installing endpoint; only status code and message
	 * come back.
	 */
	public static Response installing(Context context, final long userId, final String packageName, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
			nameValuePairs.add(new BasicNameValuePair("device", "ANDROID"));
			nameValuePairs.add(new BasicNameValuePair("package", packageName));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("offers/installing/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;
		
	}
	
	/**
	 * Merges two required arrays into one list. Entries of new_apps come first, with status N and
	 * a fixed instruction text; entries of installing follow, with status S and no text set. With
	 * 2 new apps and 1 installing, indexes 0 and 1 are N and index 2 is S. If either array or any
	 * field is missing, a JSONException is thrown, which the caller turns into SYSTEM_ERROR.
	 */
	private static void parseOffersData(final JSONObject jsonResponse, Response response) throws JSONException {
		
		JSONArray jsonApps = jsonResponse.getJSONArray("new_apps");
		JSONArray jsonInstalledApps = jsonResponse.getJSONArray("installing");
		List<Offer> offers = new ArrayList<Offer>();
		for (int i = 0; i < jsonApps.length(); i++) {
			JSONObject jsonApp = jsonApps.getJSONObject(i);
			Offer offer = new Offer();
			offer.setName(jsonApp.getString("name"));
			offer.setImage(jsonApp.getString("image"));
			offer.setPackageName(jsonApp.getString("package"));
			offer.setCoins(jsonApp.getInt("coins"));
			offer.setText("Install and run this app.");
			offer.setStatus("N");
			offers.add(offer);
		}
		for (int i = 0; i < jsonInstalledApps.length(); i++) {
			JSONObject jsonApp = jsonInstalledApps.getJSONObject(i);
			Offer offer = new Offer();
			offer.setName(jsonApp.getString("name"));
			offer.setImage(jsonApp.getString("image"));
			offer.setPackageName(jsonApp.getString("package"));
			offer.setCoins(jsonApp.getInt("coins"));
			offer.setStatus("S");
			offers.add(offer);
		}
		// Empty arrays still produce an empty, non-null list on the response.
		response.setOffers(offers);
		
	}

}
