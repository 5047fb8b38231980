/*
 * Holds the app's current user and login flag. clearLoginState keeps the user, while clear resets
 * all three fields.
 */
package com.fenvetix.platform.bean;

/**
 * The login state of the running app: the current user and whether the login is confirmed.
 */
public class Session {

	public User currentUser;

	public boolean loggedIn;

	public long lastActiveTime;

	/**
	 * The login has to be confirmed again (gesture lock); the user stays.
	 */
	public void clearLoginState() {
		loggedIn = false;
	}

	/**
	 * Forgets the user and the login.
	 */
	public void clear() {
		currentUser = null;
		loggedIn = false;
		lastActiveTime = 0;
	}
}
