/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it.
 */
package com.fenvetix.core;

import android.app.Application;
import android.content.Context;

/**
 * Base Application of the library layer: keeps the one instance, which the DAOs, the HTTP layer and
 * the file upgrade use as their Context.
 */
public class LibApplicationEx extends Application {

	private static LibApplicationEx instance;

	public static LibApplicationEx getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		// Throws NullPointerException if called before onCreate has set instance.
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
