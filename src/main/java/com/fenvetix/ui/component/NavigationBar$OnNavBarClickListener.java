/*
 * Receives the clicked item unless a sub-menu is bound to that item.
 */
package com.fenvetix.ui.component;

public interface NavigationBar$OnNavBarClickListener {
	void onNavigationItemClick(NavigationBar$NavigationBarItem item);
}
