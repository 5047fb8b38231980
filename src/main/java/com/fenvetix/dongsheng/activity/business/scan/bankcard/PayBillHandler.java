/*
 * Handles the reply to the pay-bill id request sent by PayBillFragement. On success it stores
 * "BillId" in the fragment. If payRequested is set and the activity is still alive, it opens the
 * "st_cashier" business with a JSON payload of the bill id, a title, the merchant name and order
 * details. This is the same payload the fragment builds when it already holds an id. Failures go
 * to the base handler.
 */
package com.fenvetix.dongsheng.activity.business.scan.bankcard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class PayBillHandler extends BusinessResponseHandler
{
	final PayBillFragement fragment;

	PayBillHandler(PayBillFragement fragment, FragmentActivity activity)
	{
		super(activity, true);
		this.fragment = fragment;
	}

	@Override
	public final void onFailure(final BaseException exception)
	{
		super.onFailure(exception);
		if (exception != null && exception instanceof TradeException)
		{
			if (fragment.payRequested)
			{

			}
			else
			{

			}
		}
	}

	@Override
	public final void onSuccess(final JSONObject json)
	{
		super.onSuccess(json);
		if (json != null)
		{
			// optString gives an empty string when the reply has no BillId.
			fragment.billId = json.optString("BillId");
			if (fragment.payRequested)
			{

				if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
				{
					Bundle data = new Bundle();
					String title = "";
					// Same title rule as the fragment: the merchant name for busType M00001, the
					// order id for anything else.
					if (fragment.bill.busType.trim().equals("M00001"))
					{

						title = fragment.bill.merchantName;
					}
					else
					{
						title = fragment.bill.orderId;
					}
					try
					{
						JSONObject jsonData = new JSONObject();
						jsonData.put("BillId", fragment.billId);
						jsonData.put("Title", title);
						jsonData.put("MerchantName", fragment.bill.merchantName);
						jsonData.put("TRH", "pages.scan.billresult");
						jsonData.put("analyticstag", "scanBillResult");
						JSONObject customParameter = new JSONObject();
						customParameter.put("billNO", fragment.bill.billNo);
						customParameter.put("orderId", fragment.bill.orderId);
						jsonData.put("_CustomParameter", customParameter);
						data.putString("data", jsonData.toString());
						BusinessLauncher.launchWithBundle(fragment.getActivity(), "st_cashier", data);
					}
					catch (Exception e)
					{

					}
				}
			}
		}
	}
}
