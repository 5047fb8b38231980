/*
 * Handles taps on push notifications by reading the PushMsgInfo placed in the intent and choosing
 * what to do from the app state. With no activity open, it stores the push as pending and starts
 * SplashActivity. If the app is not on top, it stores the push and brings up MainActivity. If the
 * app is on top, a logged-out session only stores the push. A logged-in session requests the
 * notice through PushMessageManager's callback and marks the push read in PushDao.
 */
package com.fenvetix.dongsheng.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenvetix.dongsheng.activity.SplashActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.bll.common.PushMessageManager;
import com.fenvetix.dongsheng.bll.common.PushMessageManager$1;
import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.dongsheng.datadefine.PushMsgInfo;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.CommonRequestFactory;

public class PushClickReceiver extends BroadcastReceiver {

    /**
     * A Handler made with no arguments posts to the looper of the thread that constructs this
     * receiver.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The work runs after onReceive returns, as a message on that looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PushMsgInfo info = intent.getParcelableExtra("key_push_info");
                // An intent without the extra is ignored.
                if (info != null) {
                    PushMessageManager manager = PushMessageManager.getInstance();

                    // An empty activity stack is taken to mean no UI is running, so the app must
                    // be started from the splash screen.
                    boolean needLaunch = ApplicationEx.getInstance().activityStack.size() <= 0;
                    if (needLaunch) {
                        manager.setPendingPush(info);
                        Intent intent = new Intent(context, SplashActivity.class);
                        // NEW_TASK is needed because a receiver context is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        AppUtil.getInstance(ApplicationEx.getInstance().getCurrentActivity());
                        if (!AppUtil.isAppOnTop()) {
                            manager.setPendingPush(info);
                            Intent intent = new Intent(ApplicationEx.getInstance()
                                                          .getCurrentActivity(),
                                                       MainActivity.class);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            if (!ApplicationEx.getInstance().session.loggedIn) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                // When logged in, SINGLE_TOP lets a MainActivity already on top be
                                // reused instead of stacked again.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }
                            context.startActivity(intent);
                        } else {
                            if (!ApplicationEx.getInstance().session.loggedIn) {
                                manager.setPendingPush(info);
                            } else {
                                // The push is marked read as soon as the request is started,
                                // without waiting for its result.
                                CommonRequestFactory.getPushNotice(info.id)
                                        .execute(new PushMessageManager$1(manager, ApplicationEx.getInstance()
                                      .getCurrentActivity(), info, context));
                                PushDao dao = PushDao.getInstance();
                                dao.markRead(info.id);
                            }
                        }
                    }
                }
            }
        });
    }

}
