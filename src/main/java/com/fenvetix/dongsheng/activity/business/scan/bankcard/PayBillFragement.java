/*
 * Shows a scanned bill, lets the user pay it and keeps a local copy of its image. onCreateView
 * fills the views from the ScanResultBillBean in the arguments and starts loadBillImage to show
 * any image already on disk. About 200 ms later it requests the image from the server if none
 * appeared. The pay button first obtains a bill id through PayBillHandler, which then opens the
 * cashier; the save icon saves the image through BillImageSaveThread unless it is already saved.
 * The handlers and the thread change this fragment's package-private fields directly.
 */
package com.fenvetix.dongsheng.activity.business.scan.bankcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.scan.ScanBillLogic;
import com.fenvetix.dongsheng.bll.business.scan.ScanResultBillBean;
import com.fenvetix.dongsheng.bll.business.scan.ScanResultHttpRequest;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseFragement;

import org.json.JSONObject;

import java.io.File;

public class PayBillFragement extends BaseFragement
{
	private TextView consumerNameText;
	private TextView billNoText;
	private TextView orderTimeText;
	private Button goPayButton;
	private ImageView saveImage;
	private View rootView;
	private TextView fenvetixBillNoText;
	private TextView sumText;
	ImageView bottomImage;
	LinearLayout bottomLayout;
	ScanResultBillBean bill;
	String billId;
	private final String tag = "PayBillFragement";

	/**
	 * True once the image is known to be on disk, so the save icon only reports savedPath instead
	 * of saving again.
	 */
	boolean saved = false;
	/**
	 * Set before a bill id request so PayBillHandler knows to open the cashier when the id
	 * arrives.
	 */
	boolean payRequested = false;
	String savedPath = "";
	String avatar = "";

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The view is built once and cached; later calls reuse it with its listeners and loaded
		// data intact.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragement_scan_result_pay_bill, container, false);
			consumerNameText = (TextView) rootView.findViewById(R.id.fragement_scan_result_consumer_name_textview);
			billNoText = (TextView) rootView.findViewById(R.id.fragement_scan_result_pay_bill_NO_textview);
			orderTimeText = (TextView) rootView.findViewById(R.id.fragement_scan_result_bill_order_time_textview);
			goPayButton = (Button) rootView.findViewById(R.id.fragement_scan_result_go_pay_button);
			bottomImage = (ImageView) rootView.findViewById(R.id.fragement_scan_bottom_imageview);
			saveImage = (ImageView) rootView.findViewById(R.id.fragement_scan_bottom_save_imageview);
			fenvetixBillNoText = (TextView) rootView.findViewById(R.id.scan_fenvetix_bill_lable_fenvetix_bill_no_textview);
			sumText = (TextView) rootView.findViewById(R.id.scan_fenvetix_bill_sum_textview);
			bottomLayout = (LinearLayout) rootView.findViewById(R.id.fragement_scan_result_bottom_linear);
			goPayButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Without a bill id the first tap only requests one, and PayBillHandler opens
					// the cashier on success; a busType other than M00001 or M50005 sends no
					// request. Once billId is set, later taps build the cashier payload here
					// directly.
					if (StringUtil.isEmpty(billId))
					{
						payRequested = true;
						PayBillHandler responseHandler = new PayBillHandler(PayBillFragement.this, getActivity());
						if (bill.busType.trim().equals("M00001"))
						{

							ScanResultHttpRequest.requestMerchantBillId(bill.orderId, bill.merchantId, responseHandler);
						}
						else if (bill.busType.trim().equals("M50005"))
						{
							ScanResultHttpRequest.requestFenvetixPayBillId(bill, responseHandler);
						}

					}
					else
					{
						Bundle data = new Bundle();
						String title = "";
						// This payload must match the one PayBillHandler builds, since either path
						// may open the cashier for the same bill.
						if (bill.busType.trim().equals("M00001"))
						{

							title = bill.merchantName;
						}
						else
						{
							title = bill.orderId;
						}
						try
						{
							JSONObject jsonData = new JSONObject();
							jsonData.put("BillId", billId);
							jsonData.put("Title", title);
							jsonData.put("MerchantName", bill.merchantName);
							jsonData.put("TRH", "pages.scan.billresult");
							jsonData.put("analyticstag", "scanBillResult");
							JSONObject customParameter = new JSONObject();
							customParameter.put("billNO", bill.billNo);
							customParameter.put("orderId", bill.orderId);
							jsonData.put("_CustomParameter", customParameter);
							data.putString("data", jsonData.toString());
							BusinessLauncher.launchWithBundle(PayBillFragement.this.getActivity(), "st_cashier", data);
						}
						catch (Exception e)
						{

						}
					}

				}
			});
			saveImage.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					if (!saved)
					{
						new BillImageSaveThread(PayBillFragement.this, true).start();

					}
					else
					{
						ToastUtil.showToast(getActivity(), "图片已经存在，路径:" + savedPath, Toast.LENGTH_LONG);
					}
				}
			});
			Bundle data = this.getArguments();
			if (data != null)
			{
				// A bill is bound only while the activity is alive; otherwise the views keep their
				// layout defaults.
				if (getActivity() != null && !getActivity().isFinishing())
				{
					bill = (ScanResultBillBean) data.getSerializable("data");
					if (bill != null)
					{

						billNoText.setText(bill.orderId);
						consumerNameText.setText(bill.merchantName);
						if (bill.busType.trim().equals("M00001"))
						{
							fenvetixBillNoText.setText(getActivity().getResources().getString(R.string.scan_merchandis_name) + ": " + bill.merchandiseName);
						}
						else if (bill.busType.trim().equals("M50005"))
						{
							fenvetixBillNoText.setText(getActivity().getResources().getString(R.string.scan_fenvetix_bill_no) + ": " + bill.billNo);
						}
						if (!TextUtils.isEmpty(bill.amount))
						{
							// The amount is read as hundredths of the unit: "12345" becomes 123.45
							// before formatting. Text that is not a number makes parseDouble
							// throw.
							double sumNumber = Double.parseDouble(bill.amount);
							String sumString = StringUtil.formatAmount(sumNumber * 0.01 + "");
							sumText.setText("¥" + sumString);
						}

						orderTimeText.setText(bill.orderTime);
						//图片
						loadBillImage();

						// 本地没有账单图片时，请求图片地址并保存
						new android.os.Handler().postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								// The 200 ms delay gives loadBillImage time to decode a local
								// file. If the layout is still INVISIBLE, no local image was
								// shown, so the image is fetched and saved; otherwise it is
								// already on disk and saved is set.
								if (bottomLayout.getVisibility() == View.INVISIBLE)
								{
									if (bill != null)
									{

										ScanResultHttpRequest.requestBillAvatar(bill, new AvatarHandler(PayBillFragement.this));
									}
								}
								else
								{
									saved = true;
								}
							}
						}, 200);
					}
				}
			}
		}
		else
		{
			// 缓存的rootView需要从原parent中删除
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Reads the stored image path for the bill's orderId off the main thread and decodes the file
	 * if it exists; on the UI thread it then shows the image and reveals bottomLayout. With no
	 * file the layout stays as it was. savedPath is also set here so the save icon can report it.
	 */
	final void loadBillImage()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// The activity is read once: the fragment loses it when the user leaves meanwhile.
				final FragmentActivity activity = getActivity();
				if (activity == null || activity.isFinishing())
					return;
				ScanBillLogic logic = new ScanBillLogic();

				savedPath = logic.getBillImagePath(activity, bill.orderId); //要取到文件的path

				ScanBillLogic scanBillLogic = new ScanBillLogic();
				String billImagePath = scanBillLogic.getBillImagePath(activity, bill.orderId);
				Bitmap billSave = null;
				//判断图片是否存在
				if (!TextUtils.isEmpty(billImagePath) && new File(billImagePath).exists())
				{
					billSave = BitmapFactory.decodeFile(billImagePath);
				}
				final Bitmap bitmap = billSave;
				if (getActivity() != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (bitmap != null)
							{
								bottomImage.setImageBitmap(bitmap);
								bottomLayout.setVisibility(View.VISIBLE);
							}

						}
					});
				}
			}
		}.start();
	}
}
