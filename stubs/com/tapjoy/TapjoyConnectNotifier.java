/*
 * Stand-in for the Tapjoy SDK's TapjoyConnectNotifier: told how a TapjoyConnect request ended.
 */
package com.tapjoy;

public interface TapjoyConnectNotifier {

	void connectSuccess();

	void connectFail();
}
