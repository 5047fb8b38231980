/*
 * The list passed holds LockPatternView$Cell items and is a copy, so the listener may keep it.
 */
package com.fenvetix.ui.module.lockpattern;

import java.util.List;

/**
 * Told when the finger leaves the grid with the cells it has drawn.
 */
public interface LockPatternView$OnPatternListener {
    void onPatternDetected(List pattern);
}
