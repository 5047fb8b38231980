/*
 * One colour id for platform code; renaming the resource means renaming this reference too.
 */
package com.fenvetix.platform;

/**
 * The color resources that the platform screens name through this class; each value is the one aapt
 * gives in the generated com.fenvetix.dongsheng.R, so no number is written twice.
 */
public final class R$color
{
    public static final int blue_006BB1 = com.fenvetix.dongsheng.R.color.blue_006BB1;
}
