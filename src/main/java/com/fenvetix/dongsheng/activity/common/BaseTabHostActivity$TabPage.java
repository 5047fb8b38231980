/*
 * Plain holder for one tab: its tag, the Intent shown as its content, a title, and an optional
 * custom indicator view.
 */
package com.fenvetix.dongsheng.activity.common;

import android.content.Intent;
import android.view.View;

/***
 *
 * TabPage表示一个Tab活动页面
 *
 */
public class BaseTabHostActivity$TabPage {
    public String tag;
    public Intent content;
    public String title;
    public View indicator;
}
