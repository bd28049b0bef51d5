/*
 * Wraps three game endpoints of the web service, each as a static call that builds form pairs,
 * appends a hash made with the secret key, posts them, and maps the JSON reply onto a Response.
 * The transport status from NetworkHelper is overwritten by the server's own status_code, and a
 * game payload is read only when both are OK. Any exception in the block, such as a missing JSON
 * key, discards the partial result and returns a fresh Response with SYSTEM_ERROR. getGame writes
 * into the Game passed in, while the coin-game calls build a new NumberGame.
 */
package com.albetra.wsclient;

import android.content.Context;

import com.albetra.models.Game;
import com.albetra.models.NumberGame;
import com.albetra.models.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WSGamesAdapter extends WSBaseAdpter {
		
	private static final String TAG = WSGamesAdapter.class.getName();
	
	/**
	 * Sends the game's user, prize and level. On success it sets image and token on the caller's
	 * own game object and attaches that same object to the response.
	 */
	public static Response getGame(Context context, final Game game, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + game.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("prize_id", "" + game.getPrizeId()));
			nameValuePairs.add(new BasicNameValuePair("level", "" + game.getLevel()));
			// generateHash receives the list as filled so far, so the hash pair goes last; a pair
			// added after this line would not be passed to it.
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("games/get/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				// From here the status is the server's verdict in the body, not the HTTP-level
				// one. An OK transport whose body carries an error code leaves no game attached.
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					JSONObject jsonGame = jsonResponse.getJSONObject("game");
					game.setImage(jsonGame.getString("image"));
					game.setToken(jsonGame.getString("token"));
					response.setGame(game);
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
	 * On success returns a new NumberGame whose time_left and min_required come from the top level
	 * of the reply, not from a nested object.
	 */
	public static Response getCoinGames(Context context, final long userId, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("games/get_coin_games/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					NumberGame numberGame = new NumberGame();
					numberGame.setTimeLeft(jsonResponse.getInt("time_left"));
					numberGame.setTimeRequired(jsonResponse.getInt("min_required"));
					response.setNumberGame(numberGame);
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
	 * Posts the time value with the user id and, on success, returns a NumberGame with only the
	 * coins count set.
	 */
	public static Response playCoinGame(Context context, final long userId, final long time, final String secretKey) {
		
		Response response = null;
		String url;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
			nameValuePairs.add(new BasicNameValuePair("time", "" + time));
			nameValuePairs.add(new BasicNameValuePair("hash", generateHash(nameValuePairs, secretKey)));
			url = constructUrl("games/play_coin_game/", null);
			response = NetworkHelper.postRequest(context, url, nameValuePairs);
			if (response.getStatusCode() == WSResponse.OK) {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				response.setStatusCode(jsonResponse.getInt("status_code"));
				response.setStatusMessage(jsonResponse.getString("status_message"));
				if (response.getStatusCode() == WSResponse.OK) {
					NumberGame numberGame = new NumberGame();
					numberGame.setCoins(jsonResponse.getInt("coins"));
					response.setNumberGame(numberGame);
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
