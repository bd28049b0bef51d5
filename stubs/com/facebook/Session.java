/*
 * Stand-in for the Facebook SDK 3.x Session: a login session that opens at once, with no login
 * screen, and reports SessionState.OPENED to the caller's StatusCallback on the main thread.
 */
package com.facebook;

import android.app.Activity;

import java.util.List;

public class Session {

	/**
	 * The session the app works with; UiLifecycleHelper.onCreate creates it when there is none.
	 */
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new active session and opens it at once; allowLoginUI has no effect, as there is no
	 * login screen.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session();
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	/**
	 * Opens this session at once with the request's permissions granted.
	 */
	public void openForRead(OpenRequest openRequest) {
		open(openRequest.callback);
	}

	private void open(StatusCallback callback) {
		state = SessionState.OPENED;
		if (callback != null) {
			callback.call(this, state, null);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * What an openForRead call asks for: the permissions and the callback told of the outcome.
	 */
	public static class OpenRequest {

		private List<String> permissions;
		private StatusCallback callback;

		public OpenRequest(android.support.v4.app.Fragment fragment) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
