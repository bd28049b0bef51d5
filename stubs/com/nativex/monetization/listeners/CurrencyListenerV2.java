/*
 * Stand-in for the NativeX SDK's CurrencyListenerV2: the currency listener the app implements.
 */
package com.nativex.monetization.listeners;

public interface CurrencyListenerV2 extends CurrencyListenerBase {
}
