/*
 * Sends an enroll request for a user and prize: the two ids plus a hash made with the secret key
 * are posted through NetworkHelper. The reply's status_code and status_message replace the
 * transport status when the transport is OK. Any exception returns a new Response with
 * SYSTEM_ERROR.
 */
package com.albetra.wsclient;

import android.content.Context;

import com.albetra.models.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WSPlayersAdapter extends WSBaseAdpter {
	
	private static final String TAG = WSPlayersAdapter.class.getName();
	
	/**
	 * The prize id travels as a form pair here, so unlike a URL segment it is part of the hash
	 * input. No payload is read on success.
	 */
	public static Response enroll(Context context, final long userId, final long prizeId, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));			
			nameValuePairs.add(new BasicNameValuePair("prize_id", "" + prizeId));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("players/enroll/", null);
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

}
