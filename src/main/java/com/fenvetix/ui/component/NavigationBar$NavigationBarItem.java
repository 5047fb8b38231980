/*
 * Each value is also stored as the tag of its view in NavigationBar.
 */
package com.fenvetix.ui.component;

/**
 * The parts of the NavigationBar that can be clicked.
 */
public enum NavigationBar$NavigationBarItem {
	back, title, action
}
