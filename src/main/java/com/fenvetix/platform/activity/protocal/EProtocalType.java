/*
 * Lists the agreement and introduction pages the app can show, pairing each constant with the HTML
 * page file name stored in its url field.
 */
package com.fenvetix.platform.activity.protocal;

import java.io.Serializable;

/**
 * 服务协议类型
 * 
 */
public enum EProtocalType implements Serializable {
    NONE(""),
    /**
     * 服务协议
     */
    SERVICE_PROTOCAL("fenvetix_fwxy.html"),

    /**
     * 信用卡主动管理协议
     */
    ZDGL_PROTOCAL("fenvetix_xykzdyhxy.html"),

    /**
     * 办理手机号码业务协议
     */
    CHANGE_MOBILE_PROTOCAL("fenvetix_ghsjhsm.html"),

    /**
     * 手机刷卡器功能介绍
     */
    SWIPE_INTRODUCE("fenvetix_skqsm.html"),

    /**
     * 快捷支付协议
     */
    QUICK_PAYMENT("fenvetix_kjzfxy.html"),

    /**
     * 实名制认证协议
     */
    REAL_NAME_AUTH("identification.html");



    /**
     * Set once by the constructor; it holds only a page file name, with no host or path in front
     * of it.
     */
    String url;

    EProtocalType(String url) {
        this.url = url;
    }
}
