/*
 * Response handler for a bank logo download. On success the bytes are decoded to a Bitmap, wrapped
 * in a Drawable and passed to the loader's callBack; on failure, onLoadFailed is called. Start and
 * finish do nothing, and the base handler runs before each callback.
 */
package com.fenvetix.dongsheng.bll.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;

public class BankLogoLoader$1 extends BusinessResponseHandler
{

    public BankLogoLoader$1(BankLogoLoader bankLogoLoader)
    {
        loader = bankLogoLoader;
    }

    @Override
    public final void onFinish()
    {
    }

    @Override
    public final void onSuccess(byte bytes[])
    {
        super.onSuccess(bytes);
        ImageUtil.getInstance(loader.activity);
        Bitmap bitmap = ImageUtil.toBitmap(bytes);
        Drawable drawable = ImageUtil.toDrawable(bitmap);
        // The Drawable returned by onLogoLoaded is ignored here.
        loader.callBack.onLogoLoaded(drawable);
    }

    @Override
    public final void onFailure(BaseException exception)
    {
        super.onFailure(exception);
        loader.callBack.onLoadFailed();
    }

    @Override
    public final void onStart()
    {
    }

    final BankLogoLoader loader;
}
