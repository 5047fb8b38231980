/*
 * LabelSwitch calls this only from a tap, after the new state is applied.
 */
package com.fenvetix.ui.component;

/**
 * Told when the user flips a LabelSwitch.
 */
public interface LabelSwitch$OnSwitchListener {
    void onSwitchChanged(LabelSwitch$ESwitchStatus switchStatus);
}
