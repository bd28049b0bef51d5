package com.albetra;

import android.app.Application;

import com.albetra.models.User;

/**
 * Holds the signed-in user for every screen, and a flag that tells the side menu to redraw after
 * the user changed.
 */
public class PlayWinApplication extends Application {

	private User user;
	private boolean userUpdated;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isUserUpdated() {
		return userUpdated;
	}

	public void setUserUpdated(boolean userUpdated) {
		this.userUpdated = userUpdated;
	}
}
