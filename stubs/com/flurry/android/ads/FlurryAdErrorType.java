/*
 * Stand-in for the Flurry SDK's FlurryAdErrorType: the step at which an interstitial failed. The
 * stand-in's interstitial never fails, so it names none.
 */
package com.flurry.android.ads;

public enum FlurryAdErrorType {
}
