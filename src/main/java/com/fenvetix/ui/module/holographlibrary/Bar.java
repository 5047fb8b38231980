package com.fenvetix.ui.module.holographlibrary;

/**
 * One bar of a BarGraph: a = colour, b = the label under it, c = its value.
 */
public class Bar {
    public int a;
    public String b;
    public float c;
}
