/*
 * Stand-in for the Facebook SDK 3.x Request: the "me" request and the status update. Nothing goes
 * to Facebook; executeAsync answers at once on the calling (main) thread. The me request gives a
 * stand-in account, and both succeed only on an opened session.
 */
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

	private Session session;
	/** The status text; null for the me request. */
	private String message;
	private GraphUserCallback graphUserCallback;
	private Callback callback;

	private Request(Session session) {
		this.session = session;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session);
		request.graphUserCallback = callback;
		return request;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		Request request = new Request(session);
		request.message = message;
		request.callback = callback;
		return request;
	}

	public void executeAsync() {
		boolean opened = session != null && session.isOpened();
		Response response = new Response(opened ? null
				: new FacebookRequestError("The session is not open."));

		if (graphUserCallback != null) {
			graphUserCallback.onCompleted(opened ? new StandInUser() : null, response);
		} else if (callback != null) {
			callback.onCompleted(response);
		}
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	/**
	 * The stand-in account, with the fields the app reads.
	 */
	private static class StandInUser implements GraphUser {

		private Map<String, Object> properties = new HashMap<String, Object>();

		StandInUser() {
			properties.put("id", "100000000000001");
			properties.put("first_name", "Facebook");
			properties.put("last_name", "User");
			properties.put("email", "facebook.user@example.com");
		}

		@Override
		public String getId() {
			return (String) properties.get("id");
		}

		@Override
		public String getFirstName() {
			return (String) properties.get("first_name");
		}

		@Override
		public String getLastName() {
			return (String) properties.get("last_name");
		}

		@Override
		public Object getProperty(String name) {
			return properties.get(name);
		}
	}
}
