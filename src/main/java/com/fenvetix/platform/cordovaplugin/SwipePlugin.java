/*
 * A Cordova plugin that runs a card swipe for a web page. "swipe" stores the callback context,
 * registers the plugin as the activity's pluginListener and starts SwipeLauncher; swiper events
 * then arrive through SwipePluginListener and go back on that one callback. Progress events and
 * card data keep the callback open, while an error, a cancel, a disconnect or swipeEnd closes it
 * and drops the context, after which later events are ignored. "cancel" stops the swipe and
 * answers its own callback at once.
 */
package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.core.cordova.cordova.CallbackContext;
import com.fenvetix.core.cordova.cordova.CordovaPlugin;
import com.fenvetix.core.cordova.cordova.PluginResult;
import com.fenvetix.platform.activity.BaseCordovaWebActivity;
import com.fenvetix.platform.swiper.CardInfo;
import com.fenvetix.platform.swiper.SwipeDefine;
import com.fenvetix.platform.swiper.SwipeLauncher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面刷卡插件 "Swipe"：action "swipe" 开始刷卡，过程中的事件 {"event":...} 与卡片数据
 * 经同一回调交给页面；"cancel" 取消
 */
public class SwipePlugin extends CordovaPlugin implements SwipePluginListener {
    /**
     * The page callback of the running swipe, or null when no swipe is running or its last result
     * has been sent.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The cast is needed because the activity holds pluginListener and is passed to
        // startSwipe.
        BaseCordovaWebActivity activity = (BaseCordovaWebActivity) cordova.getActivity();
        if ("swipe".equals(action)) {
            // A second "swipe" replaces the stored context, so events go only to the latest page
            // callback.
            this.callbackContext = callbackContext;
            activity.pluginListener = this;
            SwipeLauncher.getInstance().startSwipe(activity, activity);
            return true;
        }
        if ("cancel".equals(action)) {
            SwipeLauncher.getInstance().stopSwipe();
            // Answers the cancel call's own callback at once; the stored swipe callback is left as
            // it is here.
            callbackContext.success("");
            return true;
        }
        // Returning false tells Cordova that the action is unknown.
        return false;
    }

    private void send(PluginResult.Status status, JSONObject message, boolean keep) {
        if (callbackContext == null) {
            return;
        }
        PluginResult result = new PluginResult(status, message);
        // keep set to true lets the page receive further results on the same callback; false makes
        // this the last one.
        result.setKeepCallback(keep);
        callbackContext.sendPluginResult(result);
    }

    private void sendEvent(String event) {
        send(PluginResult.Status.OK, eventObject(event), true);
    }

    private void sendError(JSONObject error) {
        send(PluginResult.Status.ERROR, error, false);
        // Cleared after the final result, so send drops any event that arrives after an error.
        callbackContext = null;
    }

    @Override
    public void onCancelled(String json) {
        try {
            // The cancel payload is forwarded as it is; if it is not valid JSON, nothing is sent
            // and the callback stays open.
            sendError(new JSONObject(json));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onError(String message) {
        try {
            sendError(new JSONObject().put("error", message));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onCardRead(CardInfo cardInfo, SwipeDefine.SwipeCardType cardType) {
        try {
            // The card fields go under the "cardRead" event; put drops any key whose value is
            // null.
            JSONObject card = new JSONObject();
            card.put("event", "cardRead");
            card.put("cardType", cardType.name());
            card.put("pan", cardInfo.pan);
            card.put("track2", cardInfo.track2);
            card.put("track3", cardInfo.track3);
            card.put("expiryDate", cardInfo.expiryDate);
            card.put("cardSn", cardInfo.cardSn);
            card.put("icc55", cardInfo.icc55);
            card.put("ksn", cardInfo.ksn);
            card.put("random", cardInfo.random);
            send(PluginResult.Status.OK, card, true);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onResponse(boolean success, JSONObject jsonObject) {
        try {
            JSONObject response = new JSONObject();
            response.put("event", "response");
            response.put("success", success);
            // A null jsonObject leaves "data" out of the message.
            response.put("data", jsonObject);
            send(PluginResult.Status.OK, response, true);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onDisconnected() {
        try {
            sendError(new JSONObject().put("status", "DISCONNECTED"));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onSwipeStart() {
        sendEvent("swipeStart");
    }

    @Override
    public void onSwipeEnd() {
        // swipeEnd is the normal last message: it is sent without keep, and then the context is
        // dropped.
        send(PluginResult.Status.OK, eventObject("swipeEnd"), false);
        callbackContext = null;
    }

    /**
     * Builds {"event": name}; with a string value the put does not throw, so the catch is not
     * reached.
     */
    private static JSONObject eventObject(String event) {
        JSONObject object = new JSONObject();
        try {
            object.put("event", event);
        } catch (JSONException e) {
        }
        return object;
    }
}
