/*
 * The index is the option's position in the list given to NavSubMenu.
 */
package com.fenvetix.ui.component;

/**
 * Called with the index of the chosen option.
 */
public interface NavSubMenu$OnSubMenuOptionClickListener {
    void onOptionClick(int index);
}
