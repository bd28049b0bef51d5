/*
 * Stand-in for the NativeX SDK's SessionListener: told how MonetizationManager.createSession
 * ended.
 */
package com.nativex.monetization.listeners;

public interface SessionListener {

	void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionId);
}
