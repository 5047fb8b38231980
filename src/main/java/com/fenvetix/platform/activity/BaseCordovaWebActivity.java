/*
 * Base screen that hosts a Cordova web view for a business page and passes card-swipe events on to
 * a JavaScript plugin listener. Except in ThirdPartyWebActivity, initData picks the start page
 * from the BUSINESS_TYPE_KEY extra. A key containing "entry:" loads webapp/index-android.html with
 * the entry as the URL fragment, and any other key is split into a business type and a sub-page
 * and loads android.html; PropertiesUtil flags choose between a local file and a remote Sencha
 * URL. The bundle's data extra is tagged and returned by getData, while handleData returns the
 * entry key and request code. Swipe callbacks reach pluginListener when it is set, and the swipe
 * is stopped on destroy.
 */
package com.fenvetix.platform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.common.ThirdPartyWebActivity;
import com.fenvetix.platform.bean.PluginObj;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.platform.cordovaplugin.SwipePluginListener;
import com.fenvetix.platform.swiper.CardInfo;
import com.fenvetix.platform.swiper.SwipeDefine;
import com.fenvetix.platform.swiper.SwipeLauncher;
import com.fenvetix.platform.swiper.SwipeListener;

import org.json.JSONObject;

/**
 * cordova引入的基本activity
 */
public abstract class BaseCordovaWebActivity extends CordovaActivity implements
        SwipeListener {

    /**
     * Set from outside; while it is null, swipe results, errors and state changes are dropped,
     * though onConnected and SET_SWIPE cancellation still act.
     */
    public SwipePluginListener pluginListener;
    private String businessType;
    private String subPage;
    private String action;// send_action
    private int requestCode = 0;// send_request_code
    private String data;//post请求参数
    private String currentUrl;

    /**
     * 原生要加载的URL
     *
     * @return 开始URL
     */
    protected abstract String getStartUrl(Intent intent);

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // The title is the start URL, or empty when getStartUrl returns an empty value.
        navigationBar.setTitle((StringUtil.isEmpty(getStartUrl(intent))) ? "" : getStartUrl(intent));
        super.setupView();
        super.postMessage("spinner", "stop");
        //显示后台指定是否显示右键
        super.showRightButton();

        // ThirdPartyWebActivity gets the common setup above but loads no page here.
        if (!(this instanceof ThirdPartyWebActivity)) {
            String channelName = intent.getStringExtra("BUSINESS_TYPE_KEY");
            //如果传入的tab中带有entry这个字段或者是一个总入口
            boolean ifEntry = (!StringUtil.isEmpty(channelName))
                    && channelName.contains("entry:");

            if (ifEntry) {
                // 解析zip或者file模式
                String channelKey = intent.getStringExtra("BUSINESS_TYPE_KEY");
                action = channelKey;
                // The entry key and the request code are both kept in fields for handleData and
                // posted to the web view under the same keys.
                appView.postMessage("send_action",channelKey);
                requestCode = intent.getIntExtra("BUSINESS_REQUEST_CODE_KEY", 0);
                appView.postMessage("send_request_code",requestCode);
                parseBundleData(intent);

                String entry = channelKey.substring(channelKey.indexOf(":") + 1);
                String fileUrl = "file://"
                        + PackageFileManager.getInstance()
                        .getWwwPath()
                        + "/webapp/index-android.html#" + entry;
                String serviceUrl = PropertiesUtil.getSenchaUrl()
                        + "/webapp/index-android.html#" + entry;
                String url = fileUrl;
                // isSenchaEnabled switches this branch to the remote address, while the h5 branch
                // checks isSenchaRemoteEnabled instead.
                if (PropertiesUtil.isSenchaEnabled())
                    url = serviceUrl;
                super.loadUrl(url);
            } else {
                // 解析h5方式
                String pageKey = intent.getStringExtra("BUSINESS_TYPE_KEY");
                // Example: "loan/detail" sets businessType to "loan" and subPage to "detail"; a
                // key with no slash or with more than one leaves subPage unset. The key must be
                // present, because split is called on it directly.
                String[] keys = pageKey.split("/");
                businessType = keys[0];
                if (keys.length == 2)
                    subPage = keys[1];
                parseBundleData(intent);

                String serviceUrl = PropertiesUtil.getSenchaUrl() + "android.html";
                String fileUrl = "file://"
                        + PackageFileManager.getInstance().getWwwPath()
                        + "/android.html";

                String url = fileUrl;
                if (PropertiesUtil.isSenchaRemoteEnabled())
                    url = serviceUrl;

                super.loadUrl(url);
            }
        }
    }

    /**
     * Stores the bundle's data string only when it is non-empty. If it parses as JSON, a _BusType
     * key with value "9" is added; if parsing fails, the raw string is kept.
     */
    private void parseBundleData(Intent intent) {
        boolean hasData = intent.getBundleExtra("BUSINESS_BUNDLE_KEY") != null
                && (!StringUtil.isEmpty(intent.getBundleExtra(
                "BUSINESS_BUNDLE_KEY")
                .getString("data")));
        if (hasData) {
            data = intent.getBundleExtra("BUSINESS_BUNDLE_KEY")
                    .getString("data");
            try {
                JSONObject json = new JSONObject(data);
                json.put("_BusType", "9");
                data = json.toString();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    @Override
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Keys are compared case-insensitively; requestCode is returned boxed as an Integer, and any
     * other key yields null.
     */
    @Override
    public Object handleData(String key) {
        if (key.equalsIgnoreCase("send_action"))
            return action;

        if (key.equalsIgnoreCase("send_request_code"))
            return requestCode;
        return null;
    }

    @Override
    public final void onCancelled(SwipeLauncher.CancelMode cancelMode) {
        // SET_SWIPE shows a progress dialog and dismisses it at once, without telling the plugin;
        // every other mode is sent as a JSON string of the form {"status":"<mode name>"}.
        if (cancelMode == SwipeLauncher.CancelMode.SET_SWIPE) {
            DialogController.getInstance().showProgress(BaseCordovaWebActivity.this,
                    "\u6b63\u5728\u8bc6\u522b\u8bbe\u5907...");
            DialogController.getInstance().dismiss();
        } else {
            String args = "{\"status\":\"" + cancelMode.toString() + "\"}";
            if (pluginListener != null)
                pluginListener.onCancelled(args);
        }
    }

    @Override
    public final void onConnected() {
        // On connect, stops the swipe and starts the login flow, whether or not a plugin listener
        // is set.
        SwipeLauncher.getInstance().stopSwipe();
        LoginUtil.startLogin(this);
    }

    @Override
    public final void onError(String errMsg) {
        if (pluginListener != null)
            pluginListener.onError(errMsg);
    }

    @Override
    public final void onCardRead(final CardInfo cardInfo,
                           final SwipeDefine.SwipeCardType cardType) {
        if (pluginListener != null)
            pluginListener.onCardRead(cardInfo, cardType);

    }

    @Override
    public final void onResponse(boolean success, JSONObject jsonObject) {
        if (pluginListener != null)
            pluginListener.onResponse(success, jsonObject);
    }

    @Override
    public final void onDisconnected() {
        if (pluginListener != null)
            pluginListener.onDisconnected();
    }

    @Override
    public final void onSwipeStart() {
        if (pluginListener != null)
            pluginListener.onSwipeStart();
    }

    @Override
    public final void onSwipeEnd() {
        if (pluginListener != null)
            pluginListener.onSwipeEnd();
    }

    @Override
    protected final String getBusinessType() {
        return businessType;
    }

    @Override
    public void onDestroy() {
        try {
            // The swipe is stopped before super.onDestroy; a failure is logged and does not
            // prevent that teardown.
            SwipeLauncher.getInstance().stopSwipe();
        } catch (Exception e) {
            LogUtil.log(e);
        }
        super.onDestroy();
    }

    @Override
    protected final String getSubPage() {
        return subPage;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // A PluginObj with action "show" opens a loading dialog with its title and message, and
        // "hide" dismisses the shared dialog; every message, handled or not, is still passed to
        // super.onMessage.
        if (id.equals("requestShowDialog")) {
            PluginObj obj = (PluginObj) data;
            if (obj.action.equals("show")) {
                super.showLoadingDialog(obj.title, obj.message);
            } else if (obj.action.equals("hide")) {
                DialogController.getInstance().dismiss();
            }
        }
        return super.onMessage(id, data);
    }

}
