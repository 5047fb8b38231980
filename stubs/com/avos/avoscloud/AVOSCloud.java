/*
 * Stand-in for the AVOS Cloud SDK set-up (com.avos.avoscloud). Plain, no network: it keeps the keys
 * and servers it is given and contacts nothing.
 */
package com.avos.avoscloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AVOSCloud {

	static Context applicationContext;
	static String applicationId;
	static final Map<AVOSServices, String> servers = new HashMap<AVOSServices, String>();

	public static void useAVCloudCN() {
	}

	public static void initialize(Context context, String appId, String clientKey) {
		applicationContext = context.getApplicationContext();
		applicationId = appId;
	}

	public static void setModuleServers(AVOSServices service, String url) {
		servers.put(service, url);
	}
}
