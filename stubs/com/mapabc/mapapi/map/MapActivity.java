/*
 * Stand-in for the map SDK's MapActivity (com.mapabc.mapapi): a plain Activity; this MapView
 * needs no special host.
 */
package com.mapabc.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
