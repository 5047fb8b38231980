/*
 * onOpen follows showing the popup; onClose comes from its dismiss callback.
 */
package com.fenvetix.ui.component;

/**
 * Called when the menu opens and when it closes.
 */
public interface NavSubMenu$OnSubMenuOpenOrCloseListener {
    void onOpen();

    void onClose();
}
