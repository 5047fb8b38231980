/*
 * Names the four slide animations, in and out, from the left and from the right. If a referenced
 * id is renamed or removed this class stops compiling, so it has to change with the resources.
 */
package com.fenvetix.platform;

/**
 * The anim resources that the platform screens name through this class; each value is the one aapt
 * gives in the generated com.fenvetix.dongsheng.R, so no number is written twice.
 */
public final class R$anim
{
    public static final int slide_in_from_right = com.fenvetix.dongsheng.R.anim.slide_in_from_right;
    public static final int slide_out_from_left = com.fenvetix.dongsheng.R.anim.slide_out_from_left;
    public static final int slide_in_from_left = com.fenvetix.dongsheng.R.anim.slide_in_from_left;
    public static final int slide_out_from_right = com.fenvetix.dongsheng.R.anim.slide_out_from_right;
}
