/*
 * Writes the fragment's avatar data to a local bill image file on a background thread and records
 * the resulting path in savedPath. With autoSave false (from AvatarHandler) it then reloads the
 * image into the fragment's view and shows no toast; with autoSave true (from the save icon) it
 * reports the path or a failure by toast on the UI thread.
 */
package com.fenvetix.dongsheng.activity.business.scan.bankcard;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvetix.dongsheng.bll.business.scan.ScanBillLogic;
import com.fenvetix.library.util.ToastUtil;

class BillImageSaveThread extends Thread
{
	final boolean autoSave;
	final PayBillFragement fragment;
	BillImageSaveThread(PayBillFragement fragment, boolean saveOrNot)
	{
		this.fragment = fragment;
		autoSave = saveOrNot;
	}

	@Override
	public void run()
	{
		// The activity is read once: the fragment loses it when the user leaves during the save.
		final FragmentActivity activity = fragment.getActivity();
		if (activity == null || activity.isFinishing())
			return;

		//保存到本地
		ScanBillLogic savelogic = new ScanBillLogic();
		// An empty path means the save failed; both the reload and the toasts test for that.
		fragment.savedPath = savelogic.saveBillImage(activity, fragment.avatar, fragment.bill.orderId);

		if (!TextUtils.isEmpty(fragment.savedPath) && !autoSave)
		{
			fragment.loadBillImage();
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!TextUtils.isEmpty(fragment.savedPath))
				{
					if (autoSave)
					{
						fragment.avatar = null;
						//手动保存的时候,已经载图片
						fragment.saved = true;
						ToastUtil.showToast(activity, "图片路径:" + fragment.savedPath, Toast.LENGTH_LONG);
					}
				}
				else
				{
					if (autoSave)
					{
						//保存图片失败
						ToastUtil.showToast(activity, "图片保存失败");
					}
				}

			}
		});

	}
}
