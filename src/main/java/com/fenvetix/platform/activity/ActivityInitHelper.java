/*
 * A lazily created singleton whose init puts a Session on the application object only when none is
 * there. Repeated calls leave an existing session untouched.
 */
package com.fenvetix.platform.activity;

import com.fenvetix.platform.bean.Session;
import com.fenvetix.platform.common.ApplicationEx;

/**
 * Run first in every screen's onCreate: makes sure the application's session exists, also when the
 * system brings a screen back after the process was restarted.
 */
public class ActivityInitHelper {
    private static ActivityInitHelper instance;

    /**
     * synchronized, so two threads cannot each create a helper.
     */
    public static synchronized ActivityInitHelper getInstance() {
        if (instance == null)
            instance = new ActivityInitHelper();
        return instance;
    }

    public void init() {
        ApplicationEx app = ApplicationEx.getInstance();
        if (app.session == null)
            app.session = new Session();
    }
}
