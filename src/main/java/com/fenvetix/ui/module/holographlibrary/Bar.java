/*
 * A plain holder with public fields that BarGraph reads each time it draws.
 */
package com.fenvetix.ui.module.holographlibrary;

/**
 * One bar of a BarGraph: its colour, the label under it and its value.
 */
public class Bar {
    public int color;
    public String label;
    public float value;
}
