/*
 * Stand-in for the Supersonic SDK's AdUnitsReady: how many rewarded videos are ready, as a
 * string.
 */
package com.supersonicads.sdk.data;

public class AdUnitsReady {

	private String numOfAdUnits;

	public AdUnitsReady(String numOfAdUnits) {
		this.numOfAdUnits = numOfAdUnits;
	}

	public String getNumOfAdUnits() {
		return numOfAdUnits;
	}
}
