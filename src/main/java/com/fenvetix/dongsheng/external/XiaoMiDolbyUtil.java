/*
 * Keeps one shared instance that stores a context and owns a broadcast receiver. The receiver
 * answers the "com.xiaomi.action_dolby_ack" action by broadcasting an update with "enable" set to
 * 0, and shows a toast for any other action. Both use whatever context the last getInstance call
 * stored. Two static helpers stand apart from that state: one compares dotted version strings, and
 * one strips separators from a phone number.
 */
package com.fenvetix.dongsheng.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.ToastUtil;

public class XiaoMiDolbyUtil {

    public Context context;
    /**
     * Built once in the constructor and tied to this instance, so it reads util.context only when
     * a broadcast arrives.
     */
    public DolbyBroadcastReceiver receiver;
    private static XiaoMiDolbyUtil instance;

    public static class DolbyBroadcastReceiver extends BroadcastReceiver {
        final XiaoMiDolbyUtil util;

        private DolbyBroadcastReceiver(XiaoMiDolbyUtil util) {
            this.util = util;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.xiaomi.action_dolby_ack".equals(action)) {
                Intent updateIntent = new Intent();
                updateIntent.setAction("com.xiaomi.action_dolby_update");
                updateIntent.putExtra("enable", 0);
                util.context.sendBroadcast(updateIntent);
            } else {
                ToastUtil.showToast(util.context, R.string.xiaomi_bolby_closed);
            }
        }
    }

    private XiaoMiDolbyUtil(Context context) {
        this.context = context;
        receiver = new DolbyBroadcastReceiver(this);
    }

    public static XiaoMiDolbyUtil getInstance(Context context) {
        // The first call builds the instance and its receiver; later calls keep both and only
        // replace the stored context.
        if (instance == null)
            instance = new XiaoMiDolbyUtil(context);
        else
            instance.context = context;

        return instance;
    }

    /**
     * Compares dot-separated numbers left to right, and the first differing part decides, so
     * "1.10" vs "1.9" gives 10 - 9 > 0, true. A non-numeric part throws NumberFormatException.
     * With an equal prefix the longer string is the later version, so "1.2" vs "1.2.1" is false.
     */
    public static boolean isVersionAtLeast(String src, String dst) {
        String[] v1 = src.split("\\.");
        String[] v2 = dst.split("\\.");

        int l1 = v1.length;
        int l2 = v2.length;

        int res = 0;
        for (int i = 0, l = Math.min(l1, l2); i < l; i++) {
            int i1 = Integer.parseInt(v1[i]);
            int i2 = Integer.parseInt(v2[i]);
            res = i1 - i2;

            if (res > 0)
                break;
            if (res < 0)
                break;
        }

        if (res == 0) {
            // Equal prefixes of equal length, as in "2.0" vs "2.0", leave res at 0, so the result
            // is true.
            res = l1 - l2;
        }
        return res >= 0;
    }

    /**
     * Returns "" for null, otherwise removes every space, hyphen and comma, so "12 34-56,7"
     * becomes "1234567"; replaceAll takes regexes, but these three characters match literally.
     */
    public static String stripSeparators(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        phoneNumber = phoneNumber.replaceAll(" ", "");
        phoneNumber = phoneNumber.replaceAll("-", "");
        phoneNumber = phoneNumber.replaceAll(",", "");
        return phoneNumber;
    }
}
