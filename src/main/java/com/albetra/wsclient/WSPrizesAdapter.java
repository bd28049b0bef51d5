/*
 * Client calls for the prize endpoints. Each call posts the user id with a hash, lets the server's
 * status_code replace the transport status, and on success hands the JSON to one parser that
 * builds model objects. The parsers fill status codes differently: single-prize data maps the
 * server's player status onto the client's own letters, new prizes are fixed to N, history entries
 * to C, and playing entries to P. getPlaying pairs each prize into a Fixture of two Contest
 * objects, one built from the local User and one from the opponent in the reply. get also stores a
 * closed prize locally through the ORM helper.
 */
package com.albetra.wsclient;

import android.content.Context;

import com.albetra.models.Contest;
import com.albetra.models.Fixture;
import com.albetra.models.Prize;
import com.albetra.models.Response;
import com.albetra.models.User;
import com.albetra.orm.DatabaseHelper;
import com.albetra.orm.OrmHelperManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSPrizesAdapter extends WSBaseAdpter {
		
	private static final String TAG = WSPrizesAdapter.class.getName();
	
	public WSPrizesAdapter() {}
	
	/**
	 * The prize id goes into the URL path through constructUrl rather than into the pairs, so only
	 * the user id reaches generateHash.
	 */
	public static Response get(Context context, final long userId, final long prizeId, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("prizes/get/", "" + prizeId);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);

			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					parsePrizeData(jsonResponse, response);
					// parsePrizeData always sets a one-element list, so index 0 is the prize just
					// parsed. Only a prize with status C is written to the database.
					if (response.getPrizes().get(0).getStatus().equals("C")) {
						updateDatabase(context, response.getPrizes().get(0));
					}
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;
		
	}
	
	public static Response getNew(Context context, final long userId, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("prizes/get_new/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					parseNewPrizeData(jsonResponse, response);					
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;

	}
	
	public static Response getHistory(Context context, final long userId, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("prizes/get_history/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					parseClosePrizeData(jsonResponse, response);					
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			response = new Response();
			response.setStatusCode(WSResponse.SYSTEM_ERROR);
		}
		
		return response;

	}
	
	public static Response getPlaying(Context context, User user, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + user.getId()));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("prizes/get_playing/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					parsePlayingPrizeData(jsonResponse, response, user);					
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
	 * Builds the single prize from the nested prize object and derives the user's standing from
	 * the top-level player object.
	 */
	private static void parsePrizeData(final JSONObject jsonResponse, Response response) throws JSONException {
		
		JSONObject jsonPrize = jsonResponse.getJSONObject("prize");
		Prize prize = new Prize();
		prize.setId(jsonPrize.getLong("id"));
		prize.setName(jsonPrize.getString("name"));
		prize.setSlots(jsonPrize.getInt("slots"));
		int slotsFilled = jsonPrize.getInt("slots_filled");
		// Left slots are derived, not sent: 10 slots with 7 filled gives 3.
		prize.setSlotsLeft(prize.getSlots() - slotsFilled);
		prize.setTotalLevels(jsonPrize.getInt("levels"));
		prize.setCurrentLevel(jsonPrize.getInt("current_level"));
		prize.setCoins(jsonPrize.getInt("coins"));
		prize.setImage(jsonPrize.getString("image"));
		prize.setPrice(jsonPrize.getString("price"));
		prize.setEnrollType(jsonPrize.getString("enroll_type"));
		// enroll_ends is read only for enroll type T. For other types timeLeft is left at whatever
		// Prize starts with, and the key may be absent.
		if (prize.getEnrollType().equals("T")) {
			prize.setTimeLeft(jsonPrize.getInt("enroll_ends"));
		}
		prize.setProductDetails(jsonPrize.getString("product_details"));
		prize.setGameDetails(jsonPrize.getString("game_details"));
		prize.setStatus(jsonPrize.getString("status"));
		
		// isNull is true both for a missing player key and for an explicit JSON null; either case
		// means N.
		if (jsonResponse.isNull("player")) {
			prize.setUserStatus("N");
		}
		else {
			JSONObject jsonPlayer = jsonResponse.getJSONObject("player");
			String status = jsonPlayer.getString("status");
			// Server statuses N, P and Y all collapse to P, while L and W pass through. Any other
			// value leaves the user status unset, but the level is still read.
			if (status.equals("N") || status.equals("P") || status.equals("Y")) {
				prize.setUserStatus("P");
			}
			else if (status.equals("L")) {
				prize.setUserStatus("L");
			}
			else if (status.equals("W")) {
				prize.setUserStatus("W");
			}
			// The user's level comes from the player object, separate from the prize's
			// current_level read above.
			prize.setUserLevel(jsonPlayer.getInt("current_level"));
		}
		List<Prize> prizes = new ArrayList<Prize>();
		prizes.add(prize);
		response.setPrizes(prizes);
		
	}
	
	/**
	 * Each entry of the prizes array becomes a Prize with status fixed to N. Level fields are not
	 * read here.
	 */
	private static void parseNewPrizeData(final JSONObject jsonResponse, Response response) throws JSONException {
		
		List<Prize> prizes = new ArrayList<Prize>();
		JSONArray jsonPrizes = jsonResponse.getJSONArray("prizes");
		for (int i = 0; i < jsonPrizes.length(); i++) {
			JSONObject jsonPrize = jsonPrizes.getJSONObject(i);
			Prize prize = new Prize();
			prize.setId(jsonPrize.getLong("id"));
			prize.setName(jsonPrize.getString("name"));
			prize.setSlots(jsonPrize.getInt("slots"));
			int slotsFilled = jsonPrize.getInt("slots_filled");
			prize.setSlotsLeft(prize.getSlots() - slotsFilled);
			prize.setCoins(jsonPrize.getInt("coins"));
			prize.setImage(jsonPrize.getString("image"));
			prize.setPrice(jsonPrize.getString("price"));
			prize.setEnrollType(jsonPrize.getString("enroll_type"));
			if (prize.getEnrollType().equals("T")) {
				prize.setTimeLeft(jsonPrize.getInt("enroll_ends"));				
			}
			prize.setStatus("N");
			// joined true maps to P and false to N; a missing key throws and the whole call
			// becomes SYSTEM_ERROR.
			if (jsonPrize.getBoolean("joined")) {
				prize.setUserStatus("P");
			}
			else {
				prize.setUserStatus("N");
			}
			prizes.add(prize);
		}
		response.setPrizes(prizes);
		
	}
	
	/**
	 * History entries get status C. The user's result string is copied unmapped, and levels_played
	 * becomes the user level.
	 */
	private static void parseClosePrizeData(final JSONObject jsonResponse, Response response) throws JSONException {
		
		List<Prize> prizes = new ArrayList<Prize>();
		JSONArray jsonPrizes = jsonResponse.getJSONArray("prizes");
		for (int i = 0; i < jsonPrizes.length(); i++) {
			JSONObject jsonPrize = jsonPrizes.getJSONObject(i);
			Prize prize = new Prize();
			prize.setId(jsonPrize.getLong("id"));
			prize.setName(jsonPrize.getString("name"));
			prize.setImage(jsonPrize.getString("image"));
			prize.setPrice(jsonPrize.getString("price"));
			prize.setTotalLevels(jsonPrize.getInt("levels"));
			prize.setUserLevel(jsonPrize.getInt("levels_played"));
			prize.setStatus("C");
			prize.setUserStatus(jsonPrize.getString("result"));
			prizes.add(prize);
		}
		response.setPrizes(prizes);
		
	}
	
	/**
	 * Each entry yields a Fixture with a Prize fixed to status P and two Contests. Both contests
	 * share the prize's id, its current level and the same level_ends_in value. The user must be
	 * non-null, since its names and image fill the first contest.
	 */
	private static void parsePlayingPrizeData(final JSONObject jsonResponse, Response response, User user) throws JSONException {
		
		List<Fixture> fixtures = new ArrayList<Fixture>();
		JSONArray jsonPrizes = jsonResponse.getJSONArray("prizes");
		for (int i = 0; i < jsonPrizes.length(); i++) {
			JSONObject jsonPrize = jsonPrizes.getJSONObject(i);
			JSONObject jsonAgainstUser = jsonPrize.getJSONObject("against");
			Fixture fixture = new Fixture();
			
			Prize prize = new Prize();
			prize.setId(jsonPrize.getLong("id"));
			prize.setName(jsonPrize.getString("name"));
			prize.setImage(jsonPrize.getString("image"));
			prize.setPrice(jsonPrize.getString("price"));
			prize.setTotalLevels(jsonPrize.getInt("levels"));
			prize.setCurrentLevel(jsonPrize.getInt("current_level"));
			prize.setStatus("P");
			
			// The first contest is the local user: identity comes from the User argument, while
			// its status is the entry's level_status.
			Contest c1 = new Contest();
			c1.setFirstName(user.getFirstName());
			c1.setLastName(user.getLastName());
			c1.setImage(user.getImage());
			c1.setLevel(prize.getCurrentLevel());
			c1.setPrizeId(prize.getId());
			c1.setStatus(jsonPrize.getString("level_status"));
			c1.setTimeLeft(jsonPrize.getInt("level_ends_in"));
			
			// The second contest is the opponent, with name, image and status all read from the
			// against object.
			Contest c2 = new Contest();
			c2.setFirstName(jsonAgainstUser.getString("first_name"));
			c2.setLastName(jsonAgainstUser.getString("last_name"));
			c2.setImage(jsonAgainstUser.getString("image"));
			c2.setLevel(prize.getCurrentLevel());
			c2.setPrizeId(prize.getId());
			c2.setStatus(jsonAgainstUser.getString("status"));
			c2.setTimeLeft(jsonPrize.getInt("level_ends_in"));
			
			fixture.setContest1(c1);
			fixture.setContest2(c2);
			fixture.setPrize(prize);
			fixtures.add(fixture);
		}
		response.setFixtures(fixtures);
		
	}
	
	/**
	 * Stores the prize through a helper obtained under this class's TAG. The helper is released
	 * under the same TAG after createPrize returns, so the get and release must pair.
	 */
	private static void updateDatabase(Context context, Prize prize) {

		DatabaseHelper helper = OrmHelperManager.getHelper(TAG, context, DatabaseHelper.class);
		
		helper.createPrize(prize);
		
		OrmHelperManager.releaseHelper(TAG);

	}

}
