/*
 * Stand-in for the NativeX SDK's NativeXAdPlacement: where in the app an ad is asked for.
 */
package com.nativex.monetization.enums;

public enum NativeXAdPlacement {
	Store_Open
}
