/*
 * Handles the reply to the bill image request: on success it stores the "Avatar" value in the
 * fragment and, when that value is not empty, starts a BillImageSaveThread with autoSave false,
 * which writes the image to disk and then displays it.
 */
package com.fenvetix.dongsheng.activity.business.scan.bankcard;

import android.text.TextUtils;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class AvatarHandler extends BusinessResponseHandler
{
	final PayBillFragement fragment;
	AvatarHandler(PayBillFragement fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onSuccess(final JSONObject json)
	{
		super.onSuccess(json);
		if (json != null)
		{
			fragment.avatar = json.optString("Avatar");
			if (!TextUtils.isEmpty(fragment.avatar))
			{
				//获取图片数据成功
				new BillImageSaveThread(fragment, false).start();

			}
		}
	}

	@Override
	public final void onFailure(final BaseException exception)
	{
		super.onFailure(exception);
	}
}
