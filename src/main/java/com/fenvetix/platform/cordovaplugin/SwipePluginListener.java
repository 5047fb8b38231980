/*
 * Swipe events that the web container delivers to the plugin that started the swipe; onCancelled
 * carries a JSON text, and onResponse carries a server reply with its success flag.
 */
package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.platform.swiper.CardInfo;
import com.fenvetix.platform.swiper.SwipeDefine;

import org.json.JSONObject;

/**
 * 网页容器收到的刷卡回调，交给发起刷卡的插件
 */
public interface SwipePluginListener {
    void onCancelled(String json);

    void onError(String message);

    void onCardRead(CardInfo cardInfo, SwipeDefine.SwipeCardType cardType);

    void onResponse(boolean success, JSONObject jsonObject);

    void onDisconnected();

    void onSwipeStart();

    void onSwipeEnd();
}
