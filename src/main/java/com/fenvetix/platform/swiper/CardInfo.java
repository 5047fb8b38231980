/*
 * Data read from one card swipe, in plain public fields; SwipeLauncher fills ksn and random before
 * passing it to the listener.
 */
package com.fenvetix.platform.swiper;

/**
 * 刷卡器读出的卡片数据
 */
public class CardInfo {
    public String pan;
    public String track2;
    public String track3;
    public String expiryDate;
    public String cardSn;
    public String icc55;
    /** 刷卡器的KSN */
    public String ksn;
    /** 本次刷卡发给刷卡器的随机数 */
    public String random;
}
