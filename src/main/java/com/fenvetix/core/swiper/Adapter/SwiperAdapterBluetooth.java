/*
 * Maps SwiperAdapter calls onto a CSwiperController from the cswiper6 Bluetooth package, turning
 * its string array result into a CardInfo.
 */
package com.fenvetix.core.swiper.Adapter;

import com.fenvetix.cswiper6.bluetooth.CSwiperController;
import com.fenvetix.platform.swiper.CardInfo;
import com.fenvetix.platform.swiper.SwipeDefine;

import java.io.IOException;

/**
 * 蓝牙刷卡器适配
 */
public class SwiperAdapterBluetooth extends SwiperAdapter {
    public CSwiperController cSwiperController = new CSwiperController();

    @Override
    public boolean isReady() {
        // Ready once a device address has been set on the controller.
        return cSwiperController.btAddress != null;
    }

    @Override
    public String getKsn() throws IOException {
        return cSwiperController.getKsn();
    }

    @Override
    public CardInfo readCard(String random) throws IOException {
        // A null array means the read was cancelled. Otherwise positions 0 to 5 fill pan, track2,
        // track3, expiryDate, cardSn and icc55, so the array needs at least six entries.
        String[] fields = cSwiperController.readCard(random);
        if (fields == null) {
            return null;
        }
        CardInfo cardInfo = new CardInfo();
        cardInfo.pan = fields[0];
        cardInfo.track2 = fields[1];
        cardInfo.track3 = fields[2];
        cardInfo.expiryDate = fields[3];
        cardInfo.cardSn = fields[4];
        cardInfo.icc55 = fields[5];
        return cardInfo;
    }

    @Override
    public SwipeDefine.SwipeCardType cardType(CardInfo cardInfo) {
        // A non-empty icc55 means IC_CARD and an empty one MAGNETIC_CARD; icc55 must not be null
        // here.
        return cardInfo.icc55.length() > 0 ? SwipeDefine.SwipeCardType.IC_CARD
                : SwipeDefine.SwipeCardType.MAGNETIC_CARD;
    }

    @Override
    public void cancel() {
        cSwiperController.cancel();
    }

    @Override
    public void disconnect() {
        cSwiperController.disconnect();
    }
}
