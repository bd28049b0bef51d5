/*
 * Stand-in for the Flurry SDK's FlurryAdType: the kind of ad a FlurryAdListener is asked about.
 * The stand-in serves no ads, so it names none.
 */
package com.flurry.android;

public enum FlurryAdType {
}
