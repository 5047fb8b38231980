/*
 * Starts a business screen from its identifier, using the "business_launcher" config loaded once
 * at class load. Each launch path first checks BusinessStateManager and shows a dialog if the
 * business is restricted. resolveBusinessId may then switch to an "st_" id, and buildIntent maps
 * the entry's type to an Activity class from BusinessManager. The path then starts that class
 * plainly, for result 2000, or through Cordova with the caller's request code. An id with no
 * usable config shows a toast instead.
 */
package com.fenvetix.dongsheng.bll.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.core.cordova.cordova.CordovaInterface;
import com.fenvetix.core.cordova.cordova.CordovaPlugin;
import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.PropertiesUtil;

import org.json.JSONObject;

/**
 * 业务启动器
 *
 * @see {@link BusinessManager}
 */
public class BusinessLauncher
{
    /**
     * 业务启动配置
     */
    private static JSONObject config;

    static
    {
        try
        {
            JSONObject rootConfig;
            rootConfig = ConfigFileManager.getInstance().loadConfig("business_launcher");
            // If loading fails, config stays null; buildIntent then always returns null, and each
            // available business shows the "not configured" toast.
            config = rootConfig.optJSONObject("config");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 启动业务
     *
     * @param context
     * @param identifier
     */
    public static void launchWithContext(Context context, String identifier)
    {
        // Passes a null bundle, so the extras come only from the config entry.
        launchWithBundle(context, identifier, null);
    }

    /**
     * 启动业务,同时传递一个Bundle
     *
     * @param context
     * @param identifier
     * @param bundle
     */
    public static void launchWithBundle(Context context, String identifier, Bundle bundle)
    {
        if (isBusinessAvailable(identifier, context))
        {
            String targetId = resolveBusinessId(identifier);
            // Request code 0 is only written to the extras; startActivity returns no result.
            Intent targetIntent = buildIntent(context, targetId, bundle, 0);
            if(targetIntent == null)
            {
                ToastUtil.showToast(context, "业务Id未配置");
            }else{
                context.startActivity(targetIntent);
            }
        }
    }

    /**
     * 从Activity启动业务,同时传递一个Bundle
     *
     * @param activity
     * @param identifier
     * @param bundle
     */
    public static void launchFromActivity(Activity activity,
                                          String identifier, Bundle bundle)
    {
        if (isBusinessAvailable(identifier, activity))
        {
            String targetId = resolveBusinessId(identifier);
            Intent targetIntent =
                    buildIntent(activity, targetId, bundle, 2000);
            if(targetIntent == null)
            {
                ToastUtil.showToast(activity, "业务Id未配置");
            }else{
                // 2000 is both the request code and the BUSINESS_REQUEST_CODE_KEY extra, so the
                // result carries the same code the screen received.
                activity.startActivityForResult(targetIntent, 2000);
            }
        }
    }

    /**
     * 从cordova体系中启动Activity,$CordovaPlugin 中使用
     *
     * @param sender            发起调用的 CordovaPlugin
     * @param cordova           调用者的$CordovaInterface
     * @param identifier        业务id
     * @param bundle            业务将要带的参数
     * @param cordovaRequestIdp cordova 流程中的$requestIdp
     */
    public static void launchFromCordova(CordovaPlugin sender,
                                         CordovaInterface cordova, String identifier, Bundle bundle,
                                         int cordovaRequestIdp)
    {

        if (isBusinessAvailable(identifier,cordova.getActivity()))
        {
            String targetId = resolveBusinessId(identifier);
            Intent targetIntent = buildIntent(cordova.getActivity(), targetId, bundle, cordovaRequestIdp);
            if(targetIntent == null)
            {
                ToastUtil.showToast(cordova.getActivity(), "业务Id未配置");
            }else{
                // The Cordova request code is used both for the result and in the extras, so the
                // result is routed back to sender.
                cordova.startActivityForResult(sender, targetIntent, cordovaRequestIdp);
            }
        }
    }

    /**
     * 根据业务id的配置,创建Intent
     *
     * @param context
     * @param targetId
     * @param bundle
     * @param requestCode
     * @return 未配置时为 null
     */
    private static Intent buildIntent(Context context, String targetId, Bundle bundle, int requestCode)
    {
        // Stays null when config is missing, targetId has no entry, the type is not WebApp,
        // Native, WebView or Cashier, or a Native action has no class.
        Intent intent = null;
        if (config != null)
        {
            JSONObject targetConfig = config.optJSONObject(targetId);
            if (targetConfig != null)
            {
                Class target = null;
                // With no action in the entry, optString gives "", and the bundle's "action" is
                // used below if a bundle was passed.
                String businessAction = targetConfig.optString("action");
                String title = targetConfig.optString("title");
                if (config != null)
                {
                    JSONObject entry = config.optJSONObject(targetId);
                    // entry is the same object as targetConfig.
                    String type = entry.optString("type");
                    String action = entry.optString("action");
                    if ("WebApp".equals(type))
                    {
                        target = BusinessManager.getWebAppClass();
                    }
                    else if ("Native".equals(type))
                    {
                        // Example: {"type":"Native","action":"CheckBalance"} maps to
                        // YuEChaXunActivity, gets CLEAR_TOP and SINGLE_TOP, and carries
                        // "CheckBalance" as BUSINESS_TYPE_KEY.
                        target = BusinessManager.getActivityClass(action);
                    }
                    else if ("WebView".equals(type))
                    {
                        target = BusinessManager.getWebViewClass();
                    }
                    else if ("Cashier".equals(type))
                    {
                        target = BusinessManager.getCashierClass();
                    }
                }
                if (target != null)
                {
                    intent = new Intent(context, target);
                    if (bundle != null)
                    {
                        intent.putExtra("BUSINESS_BUNDLE_KEY", bundle);
                        if ("".equals(businessAction))
                        {
                            businessAction = bundle.getString("action");
                        }
                    }

                    String type = targetConfig.optString("type");
                    // A WebView business launched without a bundle gets its whole config entry as
                    // a JSON string under "data".
                    if (type.equals("WebView") && bundle == null)
                    {
                        Bundle dataBundle = new Bundle();
                        if (config != null)
                        {
                            JSONObject entry = config.optJSONObject(targetId);
                            dataBundle.putString("data", entry.toString());
                        }
                        intent.putExtra("BUSINESS_BUNDLE_KEY", dataBundle);
                    }

                    if (type.equals("Native"))
                    {
                        // setFlags replaces any existing flags; WebApp and Cashier intents get
                        // none.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    else if (type.equals("WebView"))
                    {
                        // NEW_TASK also allows this intent to start from a Context that is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // These three extras are set on every built intent, even when action or title
                    // is "".
                    intent.putExtra("BUSINESS_TYPE_KEY", businessAction);
                    intent.putExtra("BUSINESS_TITLE_KEY", title);
                    intent.putExtra("BUSINESS_REQUEST_CODE_KEY", requestCode);
                }
            }
        }
        return intent;
    }

    private static boolean isBusinessAvailable(String identifier, Context context)
    {
        BusinessStateManager stateManager = BusinessStateManager.getInstance();
        // A business is unavailable exactly when its id is registered in stateMap.
        if (!BusinessStateManager.isAvailable(identifier))
        {
            // When the business is unavailable, this cast requires the caller's context to be a
            // FragmentActivity.
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            int id;
            // funcState "0" selects the shutdown message, and any other stored state selects the
            // pause message; "2" is never stored.
            id = ((BusinessStateManager$Business)BusinessStateManager.stateMap.get(identifier))
                        .funcState.equals("0") ? R.string.business_shutdown: R.string.business_pause;

            DialogController dialogController = DialogController.getInstance();
            dialogController.showMessageDialog(fragmentActivity
                    , fragmentActivity.getString(R.string.alert)
                    , fragmentActivity.getString(id)
                    , fragmentActivity.getString(R.string.com_confirm)
                    , new BusinessStateManager$1(stateManager ,dialogController));
            // The dialog's button only dismisses it, and the launch is not retried.
            return false;
        }
        return true;
    }

    /**
     * WebApp 业务在满足条件时改用 "st_" 前缀的业务id
     */
    private static String resolveBusinessId(String identifier)
    {

        JSONObject businessConfig = null;
        if (config != null)
        {
            // The plain id is looked up first and then the "st_" id, so a WebApp type on either
            // entry can enable the switch.
            businessConfig = config.optJSONObject(identifier);
            if (businessConfig == null)
            {
                businessConfig = config.optJSONObject("st_" + identifier);
            }
        }
        boolean hasSpecialVersion = businessConfig != null && "WebApp".equals(businessConfig.optString("type"));
        // contains, not startsWith: an id with "st_" anywhere in it is returned unchanged.
        if (hasSpecialVersion && !identifier.contains("st_"))
        {

            // Example: "pay" with a WebApp entry becomes "st_pay" when st is enabled. Otherwise it
            // becomes "st_pay" only if that entry has canUse true, and stays "pay" if not.
            if (PropertiesUtil.isStEnabled())
            {
                return "st_" + identifier;
            }
            else
            {
                JSONObject stConfig = null;
                if (config != null)
                {
                    stConfig = config.optJSONObject("st_" + identifier);
                }
                if (stConfig != null && stConfig.optBoolean("canUse", false))
                {
                    return "st_" + identifier;
                }
            }
        }
        return identifier;
    }
}
