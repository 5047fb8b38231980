/*
 * Declares the contract for a plugin filter: build it from a named file, then ask whether a given
 * service action may be used.
 */
package com.fenvetix.core.cordova.pluginfilter;

public interface PluginFilterInterface
{
	void makeFilterList(String filename);

	boolean canUseOfPlugin(String service, String actionType);
}
