/*
 * Callbacks a card-reader session sends to its user: swipe start and end, card data with its type,
 * errors, a success flag with JSON, connection changes, and cancellation with its mode.
 */
package com.fenvetix.platform.swiper;

import org.json.JSONObject;

public abstract interface SwipeListener
{
  public abstract void onSwipeStart();

  public abstract void onSwipeEnd();

  public abstract void onCardRead(CardInfo cardInfo, SwipeDefine.SwipeCardType cardType);

  public abstract void onError(String message);

  public abstract void onResponse(boolean success, JSONObject jsonObject);

  public abstract void onConnected();

  public abstract void onDisconnected();
  
  public abstract void onCancelled(SwipeLauncher.CancelMode cancelMode);

}
