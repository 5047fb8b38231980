/*
 * Turns a push broadcast carrying a JSON payload into a stored record and a system notification.
 * The payload is saved through PushDao. Its id, title and alert are copied into a PushMsgInfo, and
 * the receipt is reported to the manager's tracker. Tapping the notification broadcasts that info
 * to PushClickReceiver.
 */
package com.fenvetix.dongsheng.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.dongsheng.bll.common.PushMessageManager;
import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.dongsheng.datadefine.PushMsgInfo;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.NotificationCreator;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String pushAction = intent.getAction();
        String channel = intent.getStringExtra("com.avos.avoscloud.Channel");
        String data = intent.getStringExtra("com.avos.avoscloud.Data");
        // Both the action and the data must be non-empty, or nothing happens.
        if (!StringUtil.isEmpty(pushAction) && !StringUtil.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                PushDao dao = PushDao.getInstance();
                dao.insert(obj);
                PushMessageManager manager = PushMessageManager.getInstance();
                PushMsgInfo info = new PushMsgInfo();
                // Missing keys become "" because optString is given that default.
                info.id = obj.optString("id", "");
                info.title = obj.optString("title", "");
                info.alert = obj.optString("alert", "");
                manager.pushTracker.onReceived(info.id);
                Intent clickIntent = new Intent(context, PushClickReceiver.class);
                clickIntent.putExtra("key_push_info", info);
                // Bumping the shared requestCode gives each notification its own PendingIntent, so
                // one push does not reuse or replace another. ONE_SHOT lets it fire only once.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                                                         manager.requestCode++,
                                                                         clickIntent,
                                                                         PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                // The title is passed twice, alongside the alert text.
                NotificationCreator.getInstance().showNotification(context,
                                                                   pendingIntent,
                                                                   info.title,
                                                                   info.title,
                                                                   info.alert);
            } catch (Exception e) {
                // malformed push payloads are ignored
            }
        }
    }
    
}
