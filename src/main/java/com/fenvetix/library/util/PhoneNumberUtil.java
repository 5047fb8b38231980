/*
 * Checks a string against an 11-digit mobile pattern and opens the system dialler with a number
 * filled in. Both methods are static and keep no state.
 */
package com.fenvetix.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

/**
 * 手机号码工具
 */
public class PhoneNumberUtil {
    /**
     * 11 digits starting with 13x-19x, spaces already removed.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNumber(String number) {
        // A null number returns false instead of throwing. matches() needs the whole string to
        // fit, so a number still holding the spaces of a 3-4-4 display fails until they are
        // removed.
        return number != null && MOBILE.matcher(number).matches();
    }

    /**
     * 打开拨号界面，号码已填好，由用户确认拨出
     */
    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK lets a Context that is not an activity, such as the application, start the
        // dialler.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
