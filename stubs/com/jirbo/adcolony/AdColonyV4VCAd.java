/*
 * Stand-in for the AdColony SDK's AdColonyV4VCAd: a rewarded video ad of a zone. No video is
 * available, so show plays nothing.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd {

	private String zoneId;
	private boolean confirmationDialog;
	private boolean resultsDialog;

	public AdColonyV4VCAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public AdColonyV4VCAd withConfirmationDialog() {
		confirmationDialog = true;
		return this;
	}

	public AdColonyV4VCAd withResultsDialog() {
		resultsDialog = true;
		return this;
	}

	/**
	 * No video is available, so nothing plays and no dialog opens.
	 */
	public void show() {
	}
}
