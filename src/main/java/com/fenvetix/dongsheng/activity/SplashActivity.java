/*
 * The launcher screen sets the splash layout, then hands AppInit to a new thread, so onCreate
 * returns at once and the splash shows while start-up work runs.
 */
package com.fenvetix.dongsheng.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.common.AppInit;
import com.fenvetix.dongsheng.bll.common.AppInit$1;

/**
 * The launcher screen: shows the splash while AppInit runs the start-up steps on a worker thread;
 * AppInit then opens MainActivity and closes this screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Thread(new AppInit$1(AppInit.create(this))).start();
	}
}
