/*
 * Stand-in for the Facebook SDK 3.x GraphUser: the user a "me" request returns.
 */
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getFirstName();

	String getLastName();

	/**
	 * A field of the user by its Graph name, e.g. "email"; null when the user has no such field.
	 */
	Object getProperty(String name);
}
