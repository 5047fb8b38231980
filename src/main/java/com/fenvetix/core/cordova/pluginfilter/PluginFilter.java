/*
 * Decides which plugin actions a page may call. makeFilterList keeps the entries for that page or
 * for "*", and canUseOfPlugin checks a service and action against them, so makeFilterList has to
 * run first.
 */
package com.fenvetix.core.cordova.pluginfilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个页面可以调用的插件action
 */
public class PluginFilter implements PluginFilterInterface {
    private final List<String> entries;
    private final String filename;
    private final Set<String> allowed = new HashSet<String>();

    public PluginFilter(List<String> entries, String filename) {
        this.entries = entries;
        this.filename = filename;
    }

    /** 取出对该页面（或所有页面 "*"）放行的 "插件|action" */
    @Override
    public void makeFilterList(String filename) {
        allowed.clear();
        for (String entry : entries) {
            // Splits at the first bar only, so "service|action" stays whole; every entry needs a
            // bar, or substring fails.
            int split = entry.indexOf('|');
            String page = entry.substring(0, split);
            if (page.equals("*") || page.equals(filename)) {
                allowed.add(entry.substring(split + 1));
            }
        }
    }

    @Override
    public boolean canUseOfPlugin(String service, String actionType) {
        // A "*" action allows every action of that service; for example, the entry "*|Cam|*" lets
        // any page call any action of Cam.
        return allowed.contains(service + "|" + actionType) || allowed.contains(service + "|*");
    }
}
