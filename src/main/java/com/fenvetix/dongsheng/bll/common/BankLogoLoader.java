/*
 * Holds an activity and its logo callback, and opens bank logo PNG files from a fixed directory.
 */
package com.fenvetix.dongsheng.bll.common;

import android.app.Activity;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.common.PackageFileManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 银行logo加载器
 * <p>
 * 具体加载需要调用{@link #openLogoStream(String)}
 *
 * @see #openLogoStream(String)
 */

public class BankLogoLoader
{
    /**
     * Computed once when the class loads, from the package images path plus "/bank/".
     */
    private static final String logoDirectory = PackageFileManager.getInstance().getImagesPath() + "/bank/";
    public Activity activity;
    public BankLogoLoader$BankLogoCallBack callBack;

    /**
     * @param activity 需要是 BankLogoCallBack的子类
     */
    public BankLogoLoader(Activity activity)
    {
        this.activity = activity;
        try
        {
            // If the activity does not implement the callback, the failed cast is logged and
            // callBack stays null.
            callBack = (BankLogoLoader$BankLogoCallBack) this.activity;
        } catch (Exception e)
        {
            LogUtil.log(e);
        }
    }

    public static InputStream openLogoStream(String bankId)
    {
        InputStream inputStream = null;
        try
        {
            // Example: bankId "abc" opens logoDirectory + "abc.png". A missing file returns null,
            // and the caller must close any stream it gets.
            inputStream = new FileInputStream(logoDirectory + bankId + ".png");
        }
        catch (IOException e)
        {
        }
        return inputStream;
    }
}
