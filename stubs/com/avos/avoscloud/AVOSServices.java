/*
 * Stand-in for the AVOS Cloud SDK (com.avos.avoscloud): the services whose server can be set.
 */
package com.avos.avoscloud;

public enum AVOSServices {
	STATISTICS_SERVICE
}
