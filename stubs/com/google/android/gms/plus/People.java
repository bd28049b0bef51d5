/*
 * Stand-in for the Google+ People API (Plus.PeopleApi): the current person is the stand-in
 * account, with a picture URL that points nowhere real.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

	People() {
	}

	public Person getCurrentPerson(GoogleApiClient googleApiClient) {
		return new StandInPerson();
	}

	private static class StandInPerson implements Person, Person.Name, Person.Image {

		@Override
		public String getId() {
			return "100000000000000000001";
		}

		@Override
		public Name getName() {
			return this;
		}

		@Override
		public Image getImage() {
			return this;
		}

		@Override
		public String getGivenName() {
			return "Google";
		}

		@Override
		public String getFamilyName() {
			return "User";
		}

		@Override
		public String getUrl() {
			return "https://plus.example.com/stand-in/photo.jpg";
		}
	}
}
