/*
 * One drawable id for platform code; any rename of the resource has to be followed here.
 */
package com.fenvetix.platform;

/**
 * The drawable resources that the platform screens name through this class; each value is the one aapt
 * gives in the generated com.fenvetix.dongsheng.R, so no number is written twice.
 */
public final class R$drawable
{
    public static final int realname_help = com.fenvetix.dongsheng.R.drawable.realname_help;
}
