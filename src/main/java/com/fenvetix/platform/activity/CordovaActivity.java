/*
 * setupView configures the WebView and attaches the native bridge unless isExternalPage returns
 * true. loadUrl starts the plugin filter for the page's file name before loading, and exec moves
 * each bridge call onto the UI thread, where dispatch checks the filter. A call that passes goes
 * either to the built-in App service or to a plugin created by reflection from the asset config's
 * plugins map. The parsed config sits in a static field shared by every instance, and only one
 * plugin at a time can wait for an activity result.
 */
package com.fenvetix.platform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvetix.core.cordova.cordova.CallbackContext;
import com.fenvetix.core.cordova.cordova.CordovaInterface;
import com.fenvetix.core.cordova.cordova.CordovaPlugin;
import com.fenvetix.core.cordova.cordova.CordovaWebView;
import com.fenvetix.core.cordova.cordova.PluginResult;
import com.fenvetix.core.cordova.pluginfilter.PluginFilterManager;
import com.fenvetix.dongsheng.R;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网页容器：承载CordovaWebView，加载页面，把页面的插件调用按assets中的插件配置
 * (cordova_plugins.json) 分派给插件（先经插件白名单），并把结果和消息交回页面
 */
public abstract class CordovaActivity extends BaseActivity implements CordovaInterface,
        CordovaWebView.Dispatcher {
    /** 消息：以toast显示data */
    public static final String SHOW_TOAST = "showToast";
    /** 容器自带的服务：页面取原生数据、交回结果 */
    private static final String APP_SERVICE = "App";
    private static final String PLUGIN_CONFIG = "cordova_plugins.json";
    /**
     * Parsed once per process and shared across instances. A failed read or parse is not stored,
     * so the next call tries the asset again.
     */
    private static JSONObject pluginConfig;

    public CordovaWebView appView;
    /**
     * The single plugin waiting for an activity result; a later request overwrites it.
     */
    private CordovaPlugin activityResultCallback;

    /**
     * Both values are sent to the page in the getData reply, as businessType and subPage.
     */
    protected abstract String getBusinessType();

    protected abstract String getSubPage();

    /** 第三方页面：不开放原生桥 */
    protected boolean isExternalPage() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initData only inflates the layout and finds the web view. setupView and loadUrl are not
        // called here, so a subclass calls them afterwards.
        setContentView(R.layout.plat_activity_cordova);
        appView = (CordovaWebView) findViewById(R.id.cordova_web_view);
    }

    /**
     * 配置WebView，开放原生桥
     */
    protected void setupView() {
        WebSettings settings = appView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        appView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Keeps the current URL equal to the page that actually finished loading, which
                // after a redirect can differ from the one requested.
                setCurrentUrl(url);
            }
        });
        // External pages get no bridge, but appView.cordova is still set so the view can reach
        // this activity.
        if (!isExternalPage()) {
            appView.attachBridge(this, this);
        } else {
            appView.cordova = this;
        }
    }

    /** 显示导航栏右键（关闭网页容器） */
    protected void showRightButton() {
        navigationBar.setActionBtnText(R.string.web_close);
        navigationBar.setActionButtonVisibility(View.VISIBLE);
    }

    public void loadUrl(String url) {
        setCurrentUrl(url);
        // The filter is started before the page loads, keyed by the page's file name. A config
        // without a "filter" section passes null.
        PluginFilterManager.getInstance(this).startFilter(pageName(url),
                loadPluginConfig().optJSONObject("filter"));
        appView.loadUrl(url);
    }

    public Object postMessage(String id, Object data) {
        return appView.postMessage(id, data);
    }

    protected void showLoadingDialog(String title, String message) {
        DialogController.getInstance().showProgress(this, message);
    }

    private static String pageName(String url) {
        String path = url;
        int end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private JSONObject loadPluginConfig() {
        if (pluginConfig == null) {
            try {
                InputStream in = getAssets().open(PLUGIN_CONFIG);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // The bytes are decoded as UTF-8 explicitly rather than with the platform default.
                pluginConfig = new JSONObject(out.toString("UTF-8"));
            } catch (IOException e) {
                LogUtil.log(e);
                return new JSONObject();
            } catch (JSONException e) {
                LogUtil.log(e);
                return new JSONObject();
            }
        }
        return pluginConfig;
    }

    /**
     * 页面经由桥发起的插件调用，在主线程执行
     */
    @Override
    public void exec(final String service, final String action, final String callbackId, final String args) {
        // Bridge calls can arrive off the main thread; posting them keeps plugin code and the
        // WebView on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                dispatch(service, action, new CallbackContext(callbackId, appView), args);
            }
        });
    }

    private void dispatch(String service, String action, CallbackContext callbackContext, String args) {
        // The whitelist is checked before the arguments are parsed, so a refused call gets its
        // error even when its args are malformed.
        if (!PluginFilterManager.getInstance(this).canUseOfPlugin(service, action)) {
            callbackContext.error("plugin not allowed: " + service + "." + action);
            return;
        }
        try {
            // Null or empty args become an empty array. Any other text must be a JSON array, or
            // the call ends in a "json error" reply, as does a JSONException from a plugin.
            JSONArray arguments = new JSONArray(args == null || args.length() == 0 ? "[]" : args);
            // App is answered here and never looked up in the plugin map, so a config entry named
            // App is not used.
            if (APP_SERVICE.equals(service)) {
                if (!execApp(action, arguments, callbackContext)) {
                    callbackContext.error("invalid action: " + action);
                }
                return;
            }
            CordovaPlugin plugin = getPlugin(service);
            if (plugin == null) {
                callbackContext.error("class not found: " + service);
            } else if (!plugin.execute(action, arguments, callbackContext)) {
                callbackContext.error("invalid action: " + action);
            }
        } catch (JSONException e) {
            callbackContext.error("json error: " + e.getMessage());
        }
    }

    private CordovaPlugin getPlugin(String service) {
        // Plugins are created on first use and cached in appView.plugins by service name, so later
        // calls reuse the same instance.
        CordovaPlugin plugin = appView.plugins.get(service);
        if (plugin == null) {
            JSONObject plugins = loadPluginConfig().optJSONObject("plugins");
            // An unknown service yields className "", and Class.forName throws. getPlugin then
            // returns null and dispatch replies "class not found". A class that is not a
            // CordovaPlugin fails the cast and ends the same way.
            String className = plugins == null ? "" : plugins.optString(service);
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                LogUtil.log(e);
                return null;
            }
            // Every plugin this method caches has been initialized, because initialize runs before
            // put.
            plugin.initialize(this, appView);
            appView.plugins.put(service, plugin);
        }
        return plugin;
    }

    /**
     * 容器自带服务：getData 给页面原生数据；setResult 以 result_bundle 结束本页
     */
    private boolean execApp(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("getData".equals(action)) {
            JSONObject data = new JSONObject();
            data.put("data", getData());
            // action and requestCode are whatever handleData returns for send_action and
            // send_request_code.
            data.put("action", handleData("send_action"));
            data.put("requestCode", handleData("send_request_code"));
            data.put("businessType", getBusinessType());
            data.put("subPage", getSubPage());
            callbackContext.success(data);
            return true;
        }
        if ("setResult".equals(action)) {
            Intent intent = new Intent();
            // args[0] is the result text and args[1] the result code. The code falls back to
            // RESULT_OK (-1) when it is missing or not a number.
            intent.putExtra("result_bundle", args.optString(0));
            setResult(args.optInt(1, Activity.RESULT_OK), intent);
            // The reply is sent before finish tears the screen down.
            callbackContext.success("");
            finish();
            return true;
        }
        return false;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if (SHOW_TOAST.equals(id)) {
            // String.valueOf turns null data into the text "null", which is then shown.
            ToastUtil.showToast(this, String.valueOf(data));
        } else if ("spinner".equals(id) && "stop".equals(data)) {
            DialogController.getInstance().dismiss();
        } else if ("loginInvalid".equals(id) && data instanceof TradeException) {
            ToastUtil.showToast(this, ((TradeException) data).getErrorMessage());
            LoginUtil.startLogin(this);
        }
        // Every id, handled or not, returns null.
        return null;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            // The field is cleared before the call, so a plugin that starts another activity from
            // its handler stays registered. Every result goes to the waiting plugin, whatever its
            // request code.
            activityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 返回：网页可后退时后退；右键：关闭 */
    @Override
    public void onNavigationItemClick(NavigationBar$NavigationBarItem item) {
        // Back walks the web history first and leaves the screen only when there is none; the
        // action button always closes the screen.
        if (item == NavigationBar$NavigationBarItem.back && appView != null && appView.canGoBack()) {
            appView.goBack();
        } else if (item == NavigationBar$NavigationBarItem.action) {
            finish();
        } else {
            super.onNavigationItemClick(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the navigation bar's back item.
        if (keyCode == KeyEvent.KEYCODE_BACK && appView != null && appView.canGoBack()) {
            appView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Destroys the web view before the base screen's teardown; appView is null if initData
        // never set it.
        if (appView != null) {
            appView.destroy();
        }
        super.onDestroy();
    }
}
