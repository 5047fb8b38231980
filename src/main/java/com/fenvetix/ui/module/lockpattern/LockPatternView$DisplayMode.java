/*
 * Animate makes onDraw replay the pattern over time, and Wrong changes the lit colour to red.
 */
package com.fenvetix.ui.module.lockpattern;

/**
 * How the drawn pattern is shown: while drawing or accepted, replayed cell by cell, or refused.
 */
public enum LockPatternView$DisplayMode {
    Correct, Animate, Wrong
}
