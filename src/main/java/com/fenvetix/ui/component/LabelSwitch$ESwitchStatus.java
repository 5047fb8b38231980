/*
 * The two states a LabelSwitch can be in; OFF is its starting state.
 */
package com.fenvetix.ui.component;

/**
 * 开关状态
 */
public enum LabelSwitch$ESwitchStatus {
    ON, OFF
}
