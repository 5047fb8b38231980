/*
 * Tells a step change whether it moves on to the following page or back to the one before.
 */
package com.fenvetix.platform.activity.login;

/**
 * The direction of a step change.
 */
public enum LoginModuleBaseActivity$Action {
    Next, Previous
}
