/*
 * Stand-in for the Google+ Person model: the signed-in person Plus.PeopleApi returns.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

	String getId();

	Name getName();

	Image getImage();

	interface Name {
		String getGivenName();

		String getFamilyName();
	}

	interface Image {
		String getUrl();
	}
}
