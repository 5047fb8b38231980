/*
 * Holds one shared manager for push handling. A tapped push is parked with setPendingPush. When
 * the main screen calls showPendingPush and the user is logged in, the push is taken out, its
 * notice is requested with PushMessageManager$1 as the handler, and it is marked read. PushTracker
 * counts each push that arrives.
 */
package com.fenvetix.dongsheng.bll.common;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.dongsheng.datadefine.PushMsgInfo;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;

/**
 * Keeps the push that was tapped while the app could not show it, until the main screen is up
 * and the user logged in; then fetches its notice and shows it.
 */
public class PushMessageManager {

    private static PushMessageManager instance;

    /**
     * Request code of the next notification's PendingIntent; each push takes its own.
     */
    public int requestCode = 0;

    public PushTracker pushTracker = new PushTracker();

    /**
     * Only one push is held; a later setPendingPush replaces an earlier one.
     */
    private PushMsgInfo pendingPush;

    public static synchronized PushMessageManager getInstance() {
        if (instance == null) {
            instance = new PushMessageManager();
        }
        return instance;
    }

    public void setPendingPush(PushMsgInfo info) {
        pendingPush = info;
    }

    /**
     * Called by the main screen when it shows: a pending push is fetched and shown once the user
     * is logged in, and then forgotten.
     */
    public void showPendingPush(FragmentActivity activity) {
        // When the user is not logged in the push stays parked, so a later call after login still
        // shows it.
        if (pendingPush == null || !ApplicationEx.getInstance().session.loggedIn) {
            return;
        }
        PushMsgInfo info = pendingPush;
        // Cleared before the request so that a second call cannot fetch it again.
        pendingPush = null;
        CommonRequestFactory.getPushNotice(info.id).execute(new PushMessageManager$1(this, activity, info, activity));
        // Marked read as soon as the request is sent, not when it succeeds.
        PushDao.getInstance().markRead(info.id);
    }

    /**
     * Counts each push that reaches the device.
     */
    public static class PushTracker {
        public void onReceived(String pushId) {
            // Called before every event, so counting works whatever ran first.
            StatisticManager.init(ApplicationEx.getInstance());
            StatisticManager.onEvent(StatisticManager.EVENT_TYPE, "PushReceived", pushId, "");
        }
    }
}
