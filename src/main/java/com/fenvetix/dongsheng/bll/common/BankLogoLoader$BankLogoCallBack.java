/*
 * Receives a loaded bank logo, or a load failure, from BankLogoLoader$1.
 */
package com.fenvetix.dongsheng.bll.common;

import android.graphics.drawable.Drawable;

public interface BankLogoLoader$BankLogoCallBack
{
	public abstract Drawable onLogoLoaded(Drawable drawable);

	public abstract void onLoadFailed();
}
