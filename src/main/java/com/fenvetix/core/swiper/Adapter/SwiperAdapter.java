/*
 * Contract for each reader driver. SwiperController calls readCard on its own thread and cancel
 * from another, so cancel has to make a blocked readCard return null.
 */
package com.fenvetix.core.swiper.Adapter;

import com.fenvetix.platform.swiper.CardInfo;
import com.fenvetix.platform.swiper.SwipeDefine;

import java.io.IOException;

/**
 * 一类刷卡器的驱动适配
 */
public abstract class SwiperAdapter {
    public abstract boolean isReady();

    public abstract String getKsn() throws IOException;

    /** 等待刷卡，返回卡片数据；被取消时返回null */
    public abstract CardInfo readCard(String random) throws IOException;

    public abstract SwipeDefine.SwipeCardType cardType(CardInfo cardInfo);

    public abstract void cancel();

    public abstract void disconnect();
}
