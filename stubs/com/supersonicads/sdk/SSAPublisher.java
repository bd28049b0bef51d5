/*
 * Stand-in for the Supersonic SDK's SSAPublisher: answers at once on the calling (main) thread.
 * The offer wall "shows" without opening a screen, and there are no rewarded videos.
 */
package com.supersonicads.sdk;

import android.app.Activity;

import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.Map;

public class SSAPublisher {

	SSAPublisher() {
	}

	/**
	 * Calls listener.onOWShowSuccess() at once.
	 */
	public void showOfferWall(String appKey, String userId, Map<String, String> extraParameters,
			OnOfferWallListener listener) {
		listener.onOWShowSuccess();
	}

	/**
	 * Calls listener.onRVInitSuccess at once with no ad units ready.
	 */
	public void initRewardedVideo(String appKey, String userId, Map<String, String> extraParameters,
			OnRewardedVideoListener listener) {
		listener.onRVInitSuccess(new AdUnitsReady("0"));
	}

	/**
	 * There is no video to show.
	 */
	public void showRewardedVideo() {
	}

	public void release(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}
}
