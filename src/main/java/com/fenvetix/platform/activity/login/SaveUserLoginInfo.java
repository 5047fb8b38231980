/*
 * Saves a freshly logged-in user and makes it the session's current user. First, if the new object
 * has no gesture password, the one already stored in t_user for that userId is read back so the
 * save keeps it. Then every other user's row is set to isLogin '0', the row is written, and the
 * session is filled in. Last, the manual-logout preference is turned off.
 */
package com.fenvetix.platform.activity.login;

import android.database.Cursor;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Session;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.UserDao;

/**
 * 保存登录信息: the user is stored (t_user) as the session's logged-in user, and no other row stays the
 * device's saved login (isLogin "0"); the user's own row keeps user.isLogin, which the login screen
 * sets once the terms and device steps are done. The manual-logout mark is cleared. A gesture password
 * already stored for the user is kept when the new user object has none (a login response carries
 * no gesture).
 */
public class SaveUserLoginInfo {

    public static void save(User user) {
        UserDao userDao = UserDao.getInstance();
        // The lookup runs only when the new object has no gesture. If there is no row, or the
        // stored column is null, the field keeps the value it came with.
        if (StringUtil.isEmpty(user.gesturePassword)) {
            Cursor c = userDao.database.query("t_user", new String[]{"gesturePassword"}, "userId = ?",
                    new String[]{user.userId}, null, null, null);
            if (c.moveToFirst() && c.getString(0) != null)
                user.gesturePassword = c.getString(0);
            c.close();
        }
        // This runs before saveUser and excludes the user's own row. That row's isLogin comes from
        // the object being saved.
        userDao.database.execSQL("UPDATE t_user SET isLogin = '0' WHERE userId <> ?", new Object[]{user.userId});
        userDao.saveUser(user);

        Session session = ApplicationEx.getInstance().session;
        session.currentUser = user;
        session.loggedIn = true;
        LklPreferences.getInstance().putBoolean("login_out", false);
    }
}
