/*
 * Holds eight layout ids, so platform classes that read this package's R$layout get the values of
 * the app's generated R. Each field reads another constant, so a layout removed from the resources
 * breaks compilation here first. A new screen needs a line here before platform code can name its
 * layout through this class.
 */
package com.fenvetix.platform;

/**
 * The layout resources that the platform screens name through this class; each value is the one aapt
 * gives in the generated com.fenvetix.dongsheng.R, so no number is written twice.
 */
public final class R$layout
{
    public static final int plat_activity_register_lockpattern = com.fenvetix.dongsheng.R.layout.plat_activity_register_lockpattern;
    public static final int plat_activity_register_main = com.fenvetix.dongsheng.R.layout.plat_activity_register_main;
    public static final int activity_setting_accountsafe_realname = com.fenvetix.dongsheng.R.layout.activity_setting_accountsafe_realname;
    public static final int activity_setting_accountsafe_realname_input_bankcard = com.fenvetix.dongsheng.R.layout.activity_setting_accountsafe_realname_input_bankcard;
    public static final int activity_setting_realname_show_error = com.fenvetix.dongsheng.R.layout.activity_setting_realname_show_error;
    public static final int activity_setting_realname_bankcardinfo = com.fenvetix.dongsheng.R.layout.activity_setting_realname_bankcardinfo;
    public static final int activity_setting_realname_fillcheckcode = com.fenvetix.dongsheng.R.layout.activity_setting_realname_fillcheckcode;
    public static final int activity_setting_realname_explain = com.fenvetix.dongsheng.R.layout.activity_setting_realname_explain;
}
