/*
 * Holds one filter for the whole process. startFilter has FilterFileManager turn the JSON into a
 * plugin list, then builds a PluginFilter from that list and the file name. canUseOfPlugin then
 * defers to that filter. Until a filter has been built, every query is refused.
 */
package com.fenvetix.core.cordova.pluginfilter;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

/**
 ****************************************************************
 * @Description:cordova插件代码可以访问的处理类
 */
public class PluginFilterManager {
    private Context context;
    private PluginFilter filter;
    private static PluginFilterManager instance;

    /**
     * Creates the single instance on first use. Only the first caller's context is kept; contexts
     * passed on later calls are ignored.
     */
    public static PluginFilterManager getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new PluginFilterManager(context);
        }

        return instance;
    }

    private PluginFilterManager(Context context)
    {
        this.context = context;
    }

    /**启动过滤*/
    public void startFilter(String filename, JSONObject jsonObject)
    {
        // A null list leaves any filter built by an earlier call in place, so the previous rules
        // stay in force.
        List<String> pluginList = FilterFileManager.parseFile(jsonObject);
        if(pluginList != null)
        {
            Log.e("startFilter", "-----pluginList==" + pluginList.size());
            filter = new PluginFilter(pluginList, filename);
            filter.makeFilterList(filename);
        }
    }

    /**某个插件里的某个action是否可以被调用*/
    public boolean canUseOfPlugin(String service, String action)
    {
        if (filter != null)
        {
            return filter.canUseOfPlugin(service, action);
        }
        // No filter has been built yet, so every service and action is denied.
        return false;
    }
}
