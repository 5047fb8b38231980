/*
 * Handles the reply to the wallet pay bill id request: on success it stores "BillId" in
 * PayOtherFragement and calls launchCashier. launchCashier opens the cashier only while the
 * activity is alive and then clears the id. Failures go to the base handler.
 */
package com.fenvetix.dongsheng.activity.business.scan.bankcard;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class PayOtherResponseHandler extends BusinessResponseHandler
{
	final PayOtherFragement fragment;

	PayOtherResponseHandler(PayOtherFragement fragment, FragmentActivity activity)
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
			TradeException lklexception = (TradeException) exception;
			String alertMessage = lklexception.getErrorMessage();
			if (!TextUtils.isEmpty(alertMessage))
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
			// A reply without BillId stores the empty string.
			fragment.billId = json.optString("BillId");
			fragment.launchCashier();

		}
	}
}
