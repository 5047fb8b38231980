/*
 * Shows the payee of a scanned wallet code and lets the user pay an amount to it. The pay button
 * sends the typed amount with the payee wallet to get a bill id. PayOtherResponseHandler stores
 * that id and calls launchCashier, which opens the cashier and clears the id again. Part of the
 * warning notice at the bottom is coloured red.
 */
package com.fenvetix.dongsheng.activity.business.scan.bankcard;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.scan.ScanResultBillBean;
import com.fenvetix.dongsheng.bll.business.scan.ScanResultHttpRequest;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseFragement;

import org.json.JSONObject;

public class PayOtherFragement extends BaseFragement
{
	private TextView payeeAccountText;
	private TextView payeeWalletText;
	private Button payButton;
	private TextView bottomText;
	EditText sumEdit;
	private View rootView;
	private LinearLayout topLayout;
	private View middleDivider;
	ScanResultBillBean bill;
	String billId;
	private final String tag = "PayOtherFragement";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Built once and cached; later calls only detach the cached view from its old parent.
		if (rootView == null)
		{

			rootView = inflater.inflate(R.layout.fragement_scan_result_pay_other, container, false);
			payeeAccountText = (TextView) rootView.findViewById(R.id.fragement_scan_result_pay_other_payee_acount_textview);
			payeeWalletText = (TextView) rootView.findViewById(R.id.fragement_scan_result_pay_other_payee_wallet_textview);
			payButton = (Button) rootView.findViewById(R.id.fragement_scan_result_pay_other_button);
			bottomText = (TextView) rootView.findViewById(R.id.fragement_scan_result_pay_bottom_textview);
			sumEdit = (EditText) rootView.findViewById(R.id.fragement_scan_result_pay_sum_editText);
			topLayout = (LinearLayout) rootView.findViewById(R.id.fragement_scan_result_pay_other_top_linear);
			middleDivider = rootView.findViewById(R.id.fragement_scan_result_pay_other_middle_divider);
			String boottomTextStr = this.getResources().getString(R.string.pay_others_warning_notice);
			int endIndex = boottomTextStr.indexOf("陌生人");
			SpannableStringBuilder builder = new SpannableStringBuilder(boottomTextStr);
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.red_fd0202));
			// Colours from index 2 through the end of the three-character word 陌生人: if the word
			// starts at index 10, the span covers indices 2 to 12. The notice text must contain
			// that word after index 2 for the range to be valid.
			builder.setSpan(span, 2, endIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			bottomText.setText(builder);
			Bundle data = this.getArguments();
			if (data != null)
			{
				bill = (ScanResultBillBean) data.getSerializable("data");
				if (bill != null)
				{
					String payeeAcountName = bill.payeeName;
					// With no payee name the whole top row and its divider are hidden, leaving
					// only the wallet.
					if (TextUtils.isEmpty(payeeAcountName))
					{
						topLayout.setVisibility(View.GONE);
						middleDivider.setVisibility(View.GONE);
					}
					else
					{
						payeeAccountText.setText(payeeAcountName);
					}
					payeeWalletText.setText(bill.payeeWallet);
				}

			}
			payButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String sumStr = sumEdit.getText().toString();
					// An amount is required; with an amount but no bill, the tap does nothing. A
					// held billId skips the request and opens the cashier again.
					if (!StringUtil.isEmpty(sumStr) && bill != null)
					{
						if (!TextUtils.isEmpty(billId))
						{
							launchCashier();
						}
						else
						{
							PayOtherResponseHandler responseHandler = new PayOtherResponseHandler(PayOtherFragement.this, getActivity());
							ScanResultHttpRequest.requestWalletPayBillId(bill.payeeWallet, sumStr, "", responseHandler);
						}
					}
					else if (StringUtil.isEmpty(sumStr))
					{
						ToastUtil.showToast(getActivity(), PayOtherFragement.this.getResources().getString(R.string.scan_wallet_pay_input_remider));
					}
				}
			});
		}
		else
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);

		}
		return rootView;
	}

	/**
	 * Does nothing once the activity is gone or finishing, and a missing merchant name falls back
	 * to a fixed label. billId is cleared only after launchWithBundle returns, so the next tap
	 * requests a fresh id, possibly for a new amount; if building the payload throws, the id stays
	 * and is reused.
	 */
	public final void launchCashier()
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{

			Bundle data = new Bundle();
			String merchantName = bill.merchantName;
			if (TextUtils.isEmpty(merchantName))
			{
				merchantName = "示例商户";
			}
			try
			{
				JSONObject jsonData = new JSONObject();
				jsonData.put("BillId", billId);
				jsonData.put("Title", "二维码支付");
				jsonData.put("MerchantName", merchantName);
				jsonData.put("TRH", "pages.scan.walletresult");
				jsonData.put("analyticstag", "scanWalletResult");
				JSONObject customParameter = new JSONObject();
				customParameter.put("Name", bill.payeeName);
				jsonData.put("_CustomParameter", customParameter);
				data.putString("data", jsonData.toString());

				BusinessLauncher.launchWithBundle(getActivity(), "st_cashier", data);
				billId = null;
			}
			catch (Exception e)
			{

			}
		}
	}
}
