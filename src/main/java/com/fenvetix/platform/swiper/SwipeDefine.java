package com.fenvetix.platform.swiper;

/**
 * Groups the card kinds a swipe can report, magnetic stripe or chip, which SwipeLauncher passes on
 * to onCardRead.
 */
public class SwipeDefine {
    public enum SwipeCardType {
        /** 磁条卡 */
        MAGNETIC_CARD,
        /** IC卡 */
        IC_CARD
    }
}
