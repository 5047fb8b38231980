/*
 * Declares four callbacks that take no arguments and return nothing.
 */
package com.fenvetix.ui.map;

/**
 * 定位回调: start, a named city (read from LKLMapabcMapManeger.cityName), a failed fix, and the
 * location service switched off.
 */
public interface ILocationCallback {
    void onLocationStart();

    void onLocationSuccess();

    void onLocationFailed();

    void onLocationError();
}
