/*
 * Builds the signed requests for the contest calls, posts them through NetworkHelper and turns the
 * server's JSON into Response fields. Each call adds its fields in a fixed order, appends a hash
 * of those values plus the secret key, and posts to a path under the base URL. A transport result
 * of OK is then replaced by the status_code and status_message from the JSON. get goes on to parse
 * contests only when that code is also OK, and transport errors are returned just as NetworkHelper
 * set them.
 */
package com.albetra.wsclient;

import android.content.Context;

import com.albetra.models.Contest;
import com.albetra.models.Game;
import com.albetra.models.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contests of a prize level: the list of pairs, and the play and score calls of one game. Any
 * exception yields a fresh Response with code 100.
 */
public class WSContestsAdapter extends WSBaseAdpter {
		
	private static final String TAG = WSContestsAdapter.class.getName();
	
	public static Response get(Context context, final long prizeId, final int level, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("prize_id", "" + prizeId));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			// The hash pair is added last, so generateHash sees only prize_id and level. With
			// prize id 7, level 2 and key K, it is the MD5 of "72" followed by K. Reordering these
			// adds changes the hash that the server must reproduce.
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("contests/get/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				// The server's own code overwrites the transport status, so a 200 reply can still
				// come back as an error code with its message.
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					parseContestData(jsonResponse, response, prizeId, level);
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			// Malformed JSON, a missing status field or a failure while parsing contests all land
			// here. The partly filled response is dropped, and a new one with SYSTEM_ERROR is
			// returned instead.
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;

	}
	
	/**
	 * Sends the tiles opened and the time taken (ms) that the caller stored in the game.
	 */
	public static Response update(Context context, final Game game, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + game.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("prize_id", "" + game.getPrizeId()));
			nameValuePairs.add(new BasicNameValuePair("level", "" + game.getLevel()));
			nameValuePairs.add(new BasicNameValuePair("tiles", "" + game.getTiles()));
			nameValuePairs.add(new BasicNameValuePair("time", "" + game.getTime()));
			// The hash covers user, prize, level, tiles and time, in the order added above.
			// Numbers enter it in their decimal string form, the same text that is sent.
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("contests/update/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
			}
		} catch (Exception e) {			
			e.printStackTrace();
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;

	}
	
	/**
	 * Marks the user's contest at the game's level as started. The server allows this once.
	 */
	public static Response play(Context context, final Game game, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + game.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("prize_id", "" + game.getPrizeId()));
			nameValuePairs.add(new BasicNameValuePair("level", "" + game.getLevel()));
			// The fields are those of update without tiles and time, so the hash covers only user,
			// prize and level.
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("contests/play/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			// Nothing beyond the status is read from the reply, so the outcome, including a
			// refused second start, is carried only by the code and message.
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
			}
		} catch (Exception e) {			
			e.printStackTrace();
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;

	}
	
	/**
	 * The contests come in pair order, and each one gets the requested prize id and level. A
	 * contest not yet played has no tiles or time, which are read as 0.
	 */
	private static void parseContestData(final JSONObject jsonResponse, Response response, final long prizeId, final int level) throws JSONException {
		
		List<Contest> contests = new ArrayList<Contest>();
		// getJSONArray throws when contests is absent, and each getString throws when its field is
		// absent. One incomplete entry therefore fails the whole call, and setContests runs only
		// after every entry has parsed.
		JSONArray jsonContests = jsonResponse.getJSONArray("contests");
		for (int i = 0; i < jsonContests.length(); i++) {
			JSONObject jsonContest = jsonContests.getJSONObject(i);
			Contest contest = new Contest();
			// Prize id and level come from the request arguments, not from the reply.
			contest.setPrizeId(prizeId);
			contest.setLevel(level);
			contest.setFirstName(jsonContest.getString("first_name"));
			contest.setLastName(jsonContest.getString("last_name"));
			contest.setImage(jsonContest.getString("image"));
			contest.setStatus(jsonContest.getString("status"));
			contest.setTiles(jsonContest.optInt("tiles"));
			contest.setTime(jsonContest.optLong("time"));
			contest.setGroupName(jsonContest.getString("group_name"));
			contests.add(contest);
		}
		response.setContests(contests);
		
	}

}
