/*
 * Carries a show or hide request for a loading dialog, with its title, message and cancelable
 * flag.
 */
package com.fenvetix.platform.bean;

/**
 * 插件请求网页容器显示或关闭加载框的消息内容
 */
public class PluginObj {
    /** "show" 或 "hide" */
    public String action;
    public String title;
    public String message;
    public boolean cancelable;
}
