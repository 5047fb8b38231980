/*
 * dipToPx multiplies by screen density and adds 0.5 before truncating, so it rounds to nearest,
 * e.g. 11 dp at density 1.5 is 16.5, plus 0.5 gives 17.
 */
package com.fenvetix.ui.common;

import android.content.Context;

/**
 * Unit conversions.
 */
public class Dimension {

    /** dp to pixels, rounded. */
    public static int dipToPx(float dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
