/*
 * Stand-in for the SuperRewards SDK's SuperRewards: the offer wall opens nothing.
 */
package com.playerize.superrewards;

import android.app.Activity;
import android.content.res.Resources;

public class SuperRewards {

	public SuperRewards(Resources resources, String packageName) {
	}

	/**
	 * There is no offer wall to open.
	 */
	public void showOffers(Activity activity, String appHash, String userId) {
	}
}
