/*
 * Each time it runs, it posts an empty message with code 88888 to the handler it was given.
 */
package com.fenvetix.ui.map;

import android.os.Handler;

/**
 * Runs once the my-location overlay has its first fix: asks the manager's handler (88888) to move
 * the map to the user's position.
 */
public class LKLMapabcFirstFixRunnable implements Runnable {
    final Handler handler;

    public LKLMapabcFirstFixRunnable(Handler handler) {
        // run sends on this handler with no null check, so it must not be null.
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(88888);
    }
}
