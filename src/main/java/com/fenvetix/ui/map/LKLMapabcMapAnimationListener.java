/*
 * Keeps the handler it is given; run has an empty body, so running it has no effect.
 */
package com.fenvetix.ui.map;

import android.os.Handler;

/**
 * Told by the map once it has moved to the user's position (88888). The map redraws itself when
 * it arrives, so nothing is left to do here.
 */
public class LKLMapabcMapAnimationListener implements Runnable {
    final Handler handler;

    public LKLMapabcMapAnimationListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
    }
}
