/*
 * Stand-in for the AVOS Cloud SDK (com.avos.avoscloud): told when a save in the background ends.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
	public abstract void done(AVException e);
}
