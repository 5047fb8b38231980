/*
 * Base screen for the app's activities that holds startup behind login, tracks time spent in the
 * background to force a new login, wraps each layout under a shared navigation bar and drops
 * repeated clicks. onCreate either calls initData at once or starts a login screen with request
 * code 32, 33 or 35 and sets loginPending. onActivityResult clears that flag and calls initData
 * when the login returns RESULT_OK. onStop records when the app leaves the top, and onStart
 * compares that time to choose between a gesture lock, a new login or the onAppStart hook.
 * Subclasses supply initData and may override requiresLogin, shouldAutoLogout, onAppStart,
 * onAppResume and onViewClick.
 */
package com.fenvetix.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.avos.avoscloud.AVAnalytics;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.platform.activity.login.LoginGestureLockActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CheckBundleTask;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.swiper.SwipeLauncher;
import com.fenvetix.ui.component.NavigationBar;

import java.util.ArrayList;
import java.util.Date;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;

/**
 * Activity 抽象类
 */
public abstract class BaseActivity extends ActionBarActivity implements View.OnClickListener,
        NavigationBar$OnNavBarClickListener {
    /**
     * Static, so every BaseActivity instance shares it and the click filter in onClick spans
     * screens; it holds the time of the last accepted click.
     */
    private static long lastClickTime;
    /**
     * Window in milliseconds within which a second click on a view with the same id is dropped.
     */
    private static long clickInterval = 800;
    /**
     * Holds at most one view, the one whose click was last accepted; only its id is compared.
     */
    private static ArrayList clickedViews = new ArrayList();
    public Context context;
    public NavigationBar navigationBar;
    SharedPreferences preferences;
    /**
     * Kept so initData gets the same bundle when it runs later from onActivityResult after a
     * login.
     */
    private Bundle savedInstanceState;
    /**
     * 是否处于等待登录返回中，如果是则不必初始化data
     */
    private boolean loginPending = false;
    /**
     * 标记APP是否在前台
     */
    private boolean foreground = true;

    /**
     * 标记由APP转到后台的时间戳
     */
    private long stopTime = 0;

    private FrameLayout baseContainer;

    /**
     * 是否需要登录，默认需要
     *
     * @return
     */
    protected boolean requiresLogin() {
        return true;
    }

    /**
     * 在后台超过5分钟且未设置手势时，是否跳转到登录页面，默认true
     *
     * @return
     */
    protected boolean shouldAutoLogout() {
        return true;
    }

    @Deprecated
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitHelper.getInstance().init();
        // 屏幕方向锁定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 禁止弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        context = this;
        this.savedInstanceState = savedInstanceState;
        // Registered in the application's activity stack here and removed again in onDestroy.
        ApplicationEx.getInstance().activityStack.add(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 登录流程改造
        if (requiresLogin() && !ApplicationEx.getInstance().session.loggedIn) {
            // 未登录处理
            loginPending = true;

            // 如果携带外部app 的uri，直接跳转到登录
            if (ApplicationEx.getInstance().uri != null) {
                // An external uri on the application takes precedence over both the manual-logout
                // flag and any saved user; code 35 sends the result to the branch that copies
                // mode_key.
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, 35);
            } else if (isLoggedOut()) {
                // 手动退出登录处理
                Intent intent = new Intent(context, LoginActivity.class);
                // After a manual logout the saved user is ignored and the account login is shown
                // with code 32, whose cancel finishes this activity.
                startActivityForResult(intent, 32);
            } else {
                // 检查是否有保存的登录用户
                boolean hasLogin = false;

                // Counts rows in t_user whose isLogin column is "1"; any such row counts as a
                // saved login.
                Cursor cursor = UserDao.getInstance().database.query("t_user", new String[]{
                        "isLogin"
                }, "isLogin = ?", new String[]{
                        "1"
                }, null, null, null);

                hasLogin = cursor.getCount() > 0;

                cursor.close();

                if (hasLogin) {
                    // 初始化已经登录
                    User user = UserDao.getInstance().getLoginUser();
                    ApplicationEx.getInstance().session.currentUser = user;

                    // 判断是否设置了手势，如果设置了手势，则弹出手势登录
                    if (StringUtil.isNotEmpty(user.gesturePassword)) {
                        // With a gesture password set, the session stays logged out until the
                        // gesture screen returns; loginPending stays true, so onStart and onResume
                        // skip the app hooks in the meantime.
                        ApplicationEx.getInstance().session.loggedIn = false;
                        Intent intent = new Intent(context, LoginGestureLockActivity.class);
                        startActivityForResult(intent, 33);
                    } else {
                        // Without a gesture the saved user is accepted at once: the session is
                        // marked logged in, data loads, and the main action starts with SINGLE_TOP
                        // so an instance already on top is reused.
                        ApplicationEx.getInstance().session.loggedIn = true;
                        initData(savedInstanceState);
                        Intent intent = new Intent("com.fenvetix.action.main");
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                } else {
                    // No saved user, so this takes the same account login path as a manual logout.
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, 32);
                }
            }

        } else {
            // 已经登录
            loginPending = false;
            initData(savedInstanceState);
        }
        // Cancels a running swipe controller whenever a screen is created; any exception in this
        // block is ignored.
        try {
            if (SwipeLauncher.getInstance().controller.isRunning) {
                SwipeLauncher launcher = SwipeLauncher.getInstance();
                if (launcher.controller != null)
                    launcher.controller.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 取出数据，加载到界面
     *
     * @param savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);

    @Deprecated
    @Override
    protected void onStart() {
        super.onStart();

        if (preferences != null) {
            // The first start only stores a timestamp. The bundle check runs once more than
            // 86400000 ms (24 h) have passed, and only onMoveComplete resets the stamp to 0 so that the
            // next start stores a fresh one.
            long update_time = preferences.getLong("check_web_app_update", 0);
            long interval = 86400000;
            long now = new Date().getTime();
            if (update_time == 0) {
                preferences.edit().putLong("check_web_app_update", now).apply();
            } else if (now - update_time > interval) {
                CheckBundleTask checkBundleTask = new CheckBundleTask(
                        new CheckBundleTask.MoveCallBack() {
                            @Override
                            public final void onMoveComplete() {
                                preferences.edit().putLong("check_web_app_update", 0).apply();
                            }
                        });
                checkBundleTask.execute(false);
            }
        }

        // While a login screen is pending, neither the background check nor onAppStart runs.
        if (!loginPending) {
            // 判断是否从后台返回前台
            if (!foreground) {
                // 由后台返回前台了
                long duration = -1000;
                if (stopTime > 0) {
                    long nowtime = System.currentTimeMillis();
                    // Integer division truncates to whole minutes: 359000 ms gives 5 and does not
                    // trigger, while 360000 ms gives 6 and does.
                    duration = nowtime - stopTime;
                }
                // Cleared so each background period is judged only once.
                stopTime = 0;
                // 进入后台的时长超过5分钟
                if (duration / (60 * 1000) > 5) {
                    // 进入后台超过5分钟不做自动登录处理，直接返回登录页面
                    if (StringUtil.isNotEmpty(ApplicationEx.getInstance().session.currentUser.gesturePassword)) {
                        // 显示应用手势锁屏
                        ApplicationEx.getInstance().session.clearLoginState();
                        // The session login state is cleared before the gesture lock is shown.
                        Intent intent = new Intent(context, LoginGestureLockActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        // A subclass returning false from shouldAutoLogout keeps running after a
                        // long absence when no gesture is set; the return below still skips
                        // onAppStart.
                        if (shouldAutoLogout())
                            LoginUtil.startLogin(this);
                    }
                    // foreground stays false here, so onResume skips onAppResume; with stopTime
                    // already 0, the next onStart computes -1000 ms, sets foreground true and
                    // calls onAppStart.
                    return;
                }
                foreground = true;
            }
            onAppStart();
        }
    }

    @Deprecated
    @Override
    protected void onResume() {
        super.onResume();

        // Skipped while a login is pending, and after a long absence until the next onStart sets
        // foreground again.
        if (!loginPending && foreground) {
            onAppResume();
        }
        AVAnalytics.onResume(this);

        try {
            // A page is counted only when its simple class name is a key in
            // StatisticManager.pageIds; any exception in this block is ignored.
            String className = this.getClass().getSimpleName();
            LogUtil.log();
            User user = ApplicationEx.getInstance().session.currentUser;
            // An empty user id is sent when the session has no current user.
            String userId = user != null ? user.userId : "";
            StatisticManager.init(this);
            // 选择性统计,只有存在于StatisticManager的map里面的页面才统计
            if (StatisticManager.pageIds.containsKey(className)) {
                StatisticManager.onEvent("pageTrace", StatisticManager.pageIds.get(className), "", userId);
                new StringBuilder("ClassName=").append(className).append("   ___ID=")
                        .append(StatisticManager.pageIds.get(className));
                LogUtil.log("err");
            }
        } catch (Exception e) {
        }
    }

    protected void onAppResume() {
        // 空实现
    }

    protected void onAppStart() {
        // 空实现
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            AppUtil.getInstance(this);
            // The app is treated as sent to the background only when AppUtil.isAppOnTop() returns
            // false; onStart reads the stored stop time back.
            if (!AppUtil.isAppOnTop()) {
                foreground = false;
                stopTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared dialog flag and drops this instance from the stack it joined in
        // onCreate.
        DialogController.getInstance().isShowing = false;
        ApplicationEx.getInstance().activityStack.remove(this);
    }

    /**
     * Every subclass layout is inflated into base_container of plat_activity_base, so
     * navigationBar is set only after this call; clicks on the bar go to onNavigationItemClick.
     */
    @Override
    public void setContentView(int layoutResId) {
        // 设置渲染的内容
        super.setContentView(R.layout.plat_activity_base);
        // 设置navigationBar
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.onNavBarClickListener = this;
        baseContainer = (FrameLayout) findViewById(R.id.base_container);
        ViewGroup.inflate(this, layoutResId, baseContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 32 (account login from onCreate): a cancel finishes this activity, and a success
        // loads the data held back in onCreate.
        if (requestCode == 32) {
            loginPending = false;
            if (resultCode == Activity.RESULT_OK) {
                initData(savedInstanceState);
            } else {
                finish();
            }
        } else if (requestCode == 33) {
            // Code 33 (gesture lock): a failure reopens the account login under code 33, so its
            // later success also lands here and calls initData.
            loginPending = false;
            if (resultCode == Activity.RESULT_OK) {
                initData(savedInstanceState);
            } else {
                // 登录没有成功，那么直接再次弹出账号密码登录
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, 33);
            }
        } else if (requestCode == LoginUtil.LOGIN_REQUEST_CODE) {
            // A login started with LoginUtil.LOGIN_REQUEST_CODE never calls initData here; it only
            // repeats the login until RESULT_OK.
            loginPending = false;
            if (resultCode != Activity.RESULT_OK) {
                // 登录没有成功，那么直接再次弹出账号密码登录
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, LoginUtil.LOGIN_REQUEST_CODE);
            }
        } else if (requestCode == 35) {
            // Code 35: the mode_key extra from the login result is copied onto this activity's
            // intent before initData, so initData can read it.
            loginPending = false;
            // 由app内置浏览器触发登录
            if (resultCode == Activity.RESULT_OK) {
                if (data != null)
                    this.getIntent().putExtra("mode_key", data.getSerializableExtra("mode_key"));
                initData(savedInstanceState);
            } else {
                // 登录没有成功，那么直接再次弹出账号密码登录
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, 35);
            }
        }
    }

    /**
     * 点击我的顶部left按钮时候,点击back按钮时候跳转在此
     *
     * @param item
     */
    @Override
    public void onNavigationItemClick(NavigationBar$NavigationBarItem item) {
        if (item == NavigationBar$NavigationBarItem.back) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Example with the 800 ms window: clicks on the same id at 0 ms and 500 ms drop the second
        // one and leave lastClickTime at 0, so a third click at 900 ms is accepted. A click on a
        // different id, or one with a span of 0 or less, is accepted and becomes the new
        // reference.
        boolean clickInValid = false;
        long now = System.currentTimeMillis();
        long spanTime = now - BaseActivity.lastClickTime;
        // On the very first click the list is empty and v is compared with itself, but a
        // lastClickTime of 0 makes the span far above 800 ms, so the click is accepted.
        if (clickedViews.size() == 0) {
            clickedViews.add(v);
        }
        View view = (View) clickedViews.get(0);
        if (0 < spanTime && spanTime < BaseActivity.clickInterval && view.getId() == v.getId()) {
            clickInValid = true;
        } else {
            BaseActivity.lastClickTime = now;
            clickedViews.clear();
            clickedViews.add(v);
        }
        if (!clickInValid) {
            onViewClick(v);
        }
    }

    protected void onViewClick(View v) {
        // 空实现
    }

    /**
     * 获取手动退出登录的标识
     *
     * @return 手动退出登录为true，否则为false
     */
    public static boolean isLoggedOut() {
        // Reads the login_out flag from LklPreferences; onCreate uses it to bypass the saved user.
        return LklPreferences.getInstance().getBoolean("login_out");
    }

}
