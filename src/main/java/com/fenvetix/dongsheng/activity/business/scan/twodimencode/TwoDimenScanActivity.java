/*
 * Routes each decoded two-dimensional code by the `type` field, which is read from the launching
 * intent. When `type` is "pubpay", the contents go back to the caller as JSON. For any other type,
 * the text is first checked against a three-part insurance pattern, and a match opens a
 * third-party web page. Text that fails that check goes to URL verification if it is a URI or
 * holds a URL, or to a bill query if it has exactly six lines; both can lead to
 * ScanResultActivity. Whenever a dialog pauses the camera, dismissing it restarts preview and
 * decoding after 500 ms, and any result from ScanResultActivity closes this scanner with
 * RESULT_OK.
 */
package com.fenvetix.dongsheng.activity.business.scan.twodimencode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.fenvetix.core.scanner.zxing.result.ResultHandler;
import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.scan.ScanResultActivity;
import com.fenvetix.dongsheng.activity.common.CommonWebViewActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.bll.business.scan.ScanResultBillBean;
import com.fenvetix.dongsheng.bll.business.scan.ScanResultHttpRequest;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.ServerResultDataException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.common.ThirdPartyWebActivity;
import com.fenvetix.platform.common.ActivityResult;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.DialogUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

public class TwoDimenScanActivity extends CaptureActivity {
	
	/**
	 * Log tag, used only when printing the launcher's data string in applyIntentExtras.
	 */
	private final String tag = "TwoDimenScanActivity";
	/**
	 * Routing mode: "pubpay", "insurance" or anything else. applyIntentExtras sets it from the
	 * launcher's JSON and sets it to null when a "title" extra is present. The TextUtils.isEmpty
	 * checks before equals cover both null and "".
	 */
	String type = "";
	/**
	 * Bound to the thread that builds the activity, so bill-query failures posted through it show
	 * their dialog on that thread.
	 */
	Handler uiHandler = new Handler();
	
	@Override
	protected final void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// The callback is installed after super.initData, in the inherited scanCallBack field, so
		// every decode passes through the routing below.
		scanCallBack = new CaptureActivity$TwoDimenScanCallBack() {
			
			@Override
			public void onScanResult(Result rawResult, ResultHandler resultHandler, String metadata) {
				// Without both a raw result and a handler there are no contents to route, so the
				// scan is dropped.
				if(rawResult == null || resultHandler == null){//处理不了的
					return;
				}
				String tips = "格式" + rawResult.getBarcodeFormat().toString() + " ";
				tips += "类型" + resultHandler.parsedResult.getType().toString() + "  ";
				DateFormat formatter = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
				String formattedDate = formatter.format(new Date(rawResult.getTimestamp()));
				tips += "时间 " + formattedDate + "  ";
				tips += "元数据" + metadata + "  ";
				tips += "内容 " + resultHandler.getContents();
				
				// Returns {"status":"","barcode":<contents>} as a string to the caller. This
				// activity does not finish itself here.
				if(!TextUtils.isEmpty(type) && type.equals("pubpay")){
					JSONObject settingObject = new JSONObject();
					try {
						settingObject.put("status", "");
						settingObject.put("barcode", resultHandler.getContents());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ActivityResult.returnResult(TwoDimenScanActivity.this, settingObject.toString());
				}else if(!TextUtils.isEmpty(type) && type.equals("insurance")){
					String checkStr = resultHandler.getContents().toString();
					// In insurance mode, text that fails the three-part check only ever gets an
					// error dialog; it never reaches URL or bill handling.
					boolean isCodeType = checkInsuranceTwoDimenCode(checkStr);
					
					if(isCodeType){
						//校验成功，跳转到太保
						AppUtil.getInstance(TwoDimenScanActivity.this);
						// The scanned text is appended unchanged as extra query parameters after
						// the app version.
						String product = "https://www.cpic.com.cn/railway/PolicyServlet?Transaction=iframe&channelType=DEMOAPP&styleModle=newdemoapp&appSign=newdemoapp&version="+
												AppUtil.getVersionName()+"&"+checkStr;
						
						Intent intent = new Intent(TwoDimenScanActivity.this, ThirdPartyWebActivity.class);
						// CLEAR_TOP removes any activities above an existing instance of the web
						// page, and finish() then takes the scanner off the stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("url", product);
						startActivity(intent);
						finish();
					}else{
						//二维码格式错误
						BaseException e = new TradeException("00001", "太保二维码格式错误");					
						if (e != null) {
							String errorMsg = "";
							if (e instanceof HttpException) {
								errorMsg = ((HttpException) e).getErrorMessage();
							} else if (e instanceof TradeException) {
								errorMsg = ((TradeException) e).getErrorMessage();

							} else if (e instanceof ServerResultDataException) {
								errorMsg = ((ServerResultDataException) e).getErrorMessage();
							}
							
							// The preview stays stopped while the dialog is up. Only the middle
							// button is handled: it dismisses the dialog and resumes scanning half
							// a second later.
							cameraManager.stopPreview();
							DialogController.getInstance().showMessageDialog(TwoDimenScanActivity.this,"二维码扫描", errorMsg, "确定", new AlertDialog$Builder$AlertDialogClickListener() {
										
								@Override
								public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonTypeEnum, AlertDialog dialog) {
									if (buttonTypeEnum == AlertDialog$Builder$ButtonTypeEnum.MIDDLE_BUTTON) {
										dialog.dismiss();
										new Handler().postDelayed(new Runnable() {
											
											@Override
											public void run() {
												if (cameraManager != null) {
													cameraManager.startPreview();
												}
												if (captureHandler != null) {
													captureHandler.restartPreviewAndDecode();
												}
											}
										}, 500);
									}
								}
							});
						}
					}
				}else{
					// Every other mode, including a null type, tries the insurance check first and
					// falls back to generic handling.
					String checkStr = resultHandler.getContents().toString();
					boolean isCodeType = checkInsuranceTwoDimenCode(checkStr);
					if(isCodeType){
						//校验成功，跳转到太保
						AppUtil.getInstance(TwoDimenScanActivity.this);
						String product = "https://www.cpic.com.cn/railway/PolicyServlet?Transaction=iframe&channelType=DEMOAPP&styleModle=newdemoapp&appSign=newdemoapp&version="+
												AppUtil.getVersionName()+"&"+checkStr;
						
						Intent intent = new Intent(TwoDimenScanActivity.this, ThirdPartyWebActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("url", product);
						startActivity(intent);
						finish();
					}else{
						// ZXing's ResultParser classifies the raw text. Only a URI result goes
						// straight to the dialog-style URL flow (isResultHandler = true).
						ParsedResultType result_type = ResultParser.parseResult(rawResult).getType();
						if(!TextUtils.isEmpty(checkStr)){
							if(result_type.equals(ParsedResultType.URI)){
								//url
								handleScanContent(checkStr,true);					
							}else{
								//六段内容的二维码，按账单查询
								String[] codes = checkStr.split("\\n");
								// split("\\n") drops trailing empty strings, so
								// "a\nb\nc\nd\ne\nf\n" still gives 6 parts. Any other count goes
								// to handleScanContent in result-page mode.
								if(codes!= null && codes.length == 6){
									BusinessResponseHandler handler = new BusinessResponseHandler(TwoDimenScanActivity.this,"正在识别，处理中"){
										@Override
										public void onSuccess(JSONObject json) {
											super.onSuccess(json);
											ScanResultBillBean billBean = null;
											if (json != null) {
												billBean = new ScanResultBillBean();
												if (json != null) {
													// optString returns "" for a missing key, so busType
													// and the other fields are never null.
													billBean.busType = json.optString("BusId");
													billBean.orderId = json.optString("MerchantOrderNo");
													billBean.billNo = json.optString("BillNo");
													billBean.merchantName = json.optString("MerchantName");
													billBean.amount = json.optString("Amount");
													billBean.orderTime = json.optString("BillDate");
													billBean.fee = json.optString("Fee");
													billBean.sid = json.optString("Sid");
													billBean.payeeName = json.optString("CustomerName");
													// A JSON null comes back from optString as the text
													// "null", so it is blanked here.
													if(billBean.payeeName.equals("null")){
														billBean.payeeName = "";
													}
													billBean.payeeWallet = json.optString("Mobile");
													billBean.merchantId = json.optString("MerchantId");
													billBean.merchandiseName = json.optString("GoodsName");
												}
												Bundle map = new Bundle();
												// Bus ids M50005 and M00001 map to PAY_BILL and
												// M00000 maps to PAY_SOMEBODY. Any other id leaves
												// "type" unset in the bundle.
												if (billBean.busType.trim().equals("M50005") || billBean.busType.trim().equals("M00001")) {
													map.putString("type", "PAY_BILL");
												} else if (billBean.busType.trim().equals("M00000")) {
													map.putString("type", "PAY_SOMEBODY");
												}
												map.putSerializable("data", billBean);
												
												//跳转到扫描结果页
												Intent intent = new Intent();
												intent.putExtra("data", map);
												intent.setClass(TwoDimenScanActivity.this, ScanResultActivity.class);
												// Whatever the result page returns, onActivityResult
												// finishes this scanner for resultPageRequestCode.
												startActivityForResult(intent, resultPageRequestCode);
											}
										}
										
										@Override
										public void onFinish() {
											super.onFinish();
										}
									
										@Override
										public void onFailure(final BaseException error) {
											 // Posting through uiHandler runs the dialog on the
											 // activity's thread, whichever thread reports the
											 // failure.
											 uiHandler.post(new Runnable() {
												 @Override
												 public void run() {
													 if(error != null){
														 // Stays "" for exception types other than the three
														 // checked, so the dialog can show an empty message.
														 String errorMsg = "";
														 if (error instanceof HttpException) {
															 errorMsg = ((HttpException) error).getErrorMessage();
														 } else if (error instanceof TradeException) {
															 errorMsg = ((TradeException) error).getErrorMessage();
								
														 } else if (error instanceof ServerResultDataException) {
															 errorMsg = ((ServerResultDataException) error).getErrorMessage();
														 }
														 
														 cameraManager.stopPreview();
														 DialogController.getInstance().showMessageDialog(TwoDimenScanActivity.this,"二维码扫描", errorMsg, "确定", new AlertDialog$Builder$AlertDialogClickListener() {
													 		 
															@Override
														 	public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonTypeEnum, AlertDialog dialog) {
																if (buttonTypeEnum == AlertDialog$Builder$ButtonTypeEnum.MIDDLE_BUTTON) {
																	dialog.dismiss();
																	new Handler().postDelayed(new Runnable() {
																		
																		@Override
																		public void run() {
																			if (cameraManager != null) {
																				cameraManager.startPreview();
																			}
																			if (captureHandler != null) {
																				captureHandler.restartPreviewAndDecode();
																			}
																		}
																	}, 500);
																}
															}
														 });
													 }
												 }
											 });
											
										}
									};
									handler.canceledOnTouchOutside = true;
									String[] strs = checkStr.split("\\n");
									// For lines a\nb\nc\nd\ne\nf the query receives "e", "f" and
									// "c", in that order.
									if(strs!= null && strs.length == 6){
										ScanResultHttpRequest.queryBill(strs[4], strs[5], strs[2], handler);
									}
								}else{
									// Non-URI text that is not a six-line bill goes to the result
									// page instead of a dialog.
									handleScanContent(checkStr,false);
								}
							}
						}
					}
				}
			}
		};
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Extras are applied once the layout is set, because applyIntentExtras writes the
		// navigation bar title and may show a custom view.
		applyIntentExtras(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A reused instance re-reads title, message and type from the new intent, so the next scan
		// follows the new mode.
		applyIntentExtras(intent);
	}
	
	/**
	 * Extracts the last URL in the text and asks the server to check it. When isResultHandler is
	 * true, the outcome is shown in an open/cancel dialog; otherwise it goes to the result page.
	 * Text with no URL skips the server and goes to the result page with an empty url and isValid
	 * false.
	 */
	private void handleScanContent(final String checkStr,final boolean isResultHandler) {
		String url = "";
		// Matches http, https, ftp or file followed by "://" and the listed characters. A match
		// stops at a space or any other character, such as Chinese text.
		String regex = "(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,*.;]*";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(checkStr);
		while(matcher.find()){
			url = matcher.group();
		}

		if(!TextUtils.isEmpty(url)){
			final String scannedUrl = url;
			BusinessResponseHandler handler = new BusinessResponseHandler(this,"正在识别，处理中"){
				@Override
				public void onSuccess(JSONObject json) {
					super.onSuccess(json);
					if(json != null){
						String infoReadable = json.optString("State");
						boolean isSecurity = false;
						// Only State "1" counts as verified; a missing State reads as "" and is
						// treated as unverified.
						if(infoReadable.equals("1")){
							isSecurity = true;
						}else{
							isSecurity = false;
						}
						//弹出选择对话框
						final boolean verified = isSecurity;
						if(isResultHandler){
							cameraManager.stopPreview();
							// The dialog is not cancelable (see below), so only the left ("取消") or
							// right ("打开") button closes it.
							AlertDialog alertDialog = DialogUtil.createAlertDialog(getSupportFragmentManager(),0, "识别成功", scannedUrl, "取消", "打开", "", new AlertDialog$Builder$AlertDialogClickListener() {
								@Override
								public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonTypeEnum, AlertDialog dialog) {
									// Cancel resumes scanning after half a second instead of
									// leaving the scanner.
									if (buttonTypeEnum ==  AlertDialog$Builder$ButtonTypeEnum.LEFT_BUTTON) {
										dialog.dismiss();
										new Handler().postDelayed(new Runnable() {
											
											@Override
											public void run() {
												if (cameraManager != null) {
													cameraManager.startPreview();
												}
												if (captureHandler != null) {
													captureHandler.restartPreviewAndDecode();
												}
											}
										}, 500);
									}else if (buttonTypeEnum == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
										dialog.dismiss();
										
										// Verified URLs open in the in-app CommonWebViewActivity
										// and unverified ones go to an external ACTION_VIEW
										// handler. Each path logs its own page-trace event using
										// the current user's login name.
										if(verified){
											Intent intent = new Intent(TwoDimenScanActivity.this, CommonWebViewActivity.class);
											intent.putExtra("url", scannedUrl);
											startActivity(intent);
											StatisticManager.init(TwoDimenScanActivity.this);
											StatisticManager.onEvent("pageTrace", "Scan-7", "", ApplicationEx.getInstance().session.currentUser.loginName);
											
										}else{
											try {
												Intent browserIntent = new Intent();
									            browserIntent.setAction(Intent.ACTION_VIEW);
									            browserIntent.setData(Uri.parse(scannedUrl));
									            // Marks the external activity to be cleared from
									            // this task when the task is reset.
									            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									            startActivity(browserIntent);
									            StatisticManager.init(TwoDimenScanActivity.this);
												StatisticManager.onEvent("pageTrace", "Scan-6", "", ApplicationEx.getInstance().session.currentUser.loginName);
									        } catch (Exception e) {
									        	ToastUtil.showToast(TwoDimenScanActivity.this, R.string.scan_invalid_website);
									        	new Handler().postDelayed(new Runnable() {
													
													@Override
													public void run() {
														if (cameraManager != null) {
															cameraManager.startPreview();
														}
														if (captureHandler != null) {
															captureHandler.restartPreviewAndDecode();
														}
													}
												}, 500);
									        }
										}
									}
								}
							});
							alertDialog.setCancelable(false);
							alertDialog.showDialog();
						}else{
							showScanResult(checkStr, isSecurity, scannedUrl);
						}
						
					}
				}
				
				@Override
				public void onFailure(BaseException error) {
					// A failed check is treated as unverified: the dialog's open button uses only
					// the external browser, and the result page receives isValid false.
					if(isResultHandler){
						cameraManager.stopPreview();
						AlertDialog alertDialog = DialogUtil.createAlertDialog(getSupportFragmentManager(),0, "识别成功", scannedUrl, "取消", "打开", "", new AlertDialog$Builder$AlertDialogClickListener() {
							@Override
							public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonTypeEnum, AlertDialog dialog) {
								if (buttonTypeEnum ==  AlertDialog$Builder$ButtonTypeEnum.LEFT_BUTTON) {
									dialog.dismiss();
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if (cameraManager != null) {
												cameraManager.startPreview();
											}
											if (captureHandler != null) {
												captureHandler.restartPreviewAndDecode();
											}
										}
									}, 500);
								}else if (buttonTypeEnum == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
									dialog.dismiss();
									
									try {
										Intent browserIntent = new Intent();
								        browserIntent.setAction(Intent.ACTION_VIEW);
								        browserIntent.setData(Uri.parse(scannedUrl));
								        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
								        startActivity(browserIntent);
							            StatisticManager.init(TwoDimenScanActivity.this);
										StatisticManager.onEvent("pageTrace", "Scan-6", "", ApplicationEx.getInstance().session.currentUser.loginName);
								    } catch (Exception e) {
								    	ToastUtil.showToast(TwoDimenScanActivity.this, R.string.scan_invalid_website);
								    	new Handler().postDelayed(new Runnable() {
											
											@Override
											public void run() {
												if (cameraManager != null) {
													cameraManager.startPreview();
												}
												if (captureHandler != null) {
													captureHandler.restartPreviewAndDecode();
												}
											}
										}, 500);
								    }
								}
							}
						});
						alertDialog.setCancelable(false);
						alertDialog.showDialog();
					}else{
						showScanResult(checkStr, false, scannedUrl);
					}
				}
			};
			handler.canceledOnTouchOutside = true;
			ScanResultHttpRequest.checkUrl(url, handler);
		}else{
			// No URL was found, so url here is "" and the result page gets no link to verify.
			showScanResult(checkStr, false, url);
		}
	}
	
	/**
	 * 显示扫描结果
	 * @param checkStr 扫描内容
	 * @param isSecurity 网址校验结果
	 * @param url 识别出的网址
	 */
	private void showScanResult(final String checkStr,final boolean isSecurity ,final String url){
		// Packs the raw text, extracted url and verification flag into a Bundle of type SCAN_OTHER
		// under the intent extra "data", the same key the bill path uses for
		// PAY_BILL/PAY_SOMEBODY.
		Bundle bundle = new Bundle();
		bundle.putString("type", "SCAN_OTHER");
		bundle.putString("data", checkStr);
		bundle.putString("url", url);
		bundle.putBoolean("isValid", isSecurity);
		//跳转到扫描结果页
		Intent intent = new Intent();
		intent.putExtra("data", bundle);
		intent.setClass(TwoDimenScanActivity.this, ScanResultActivity.class);
		startActivityForResult(intent, resultPageRequestCode);
	}
	
	/**
	 * A private final int with a constant initializer is a compile-time constant, which is what
	 * allows it as a switch case label below.
	 */
	private final int resultPageRequestCode = 10000;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Any return from ScanResultActivity closes the scanner with RESULT_OK, whatever
			// result code the page set.
			case resultPageRequestCode:
				setResult(RESULT_OK);
				finish();
				break;
			// Request code 20000 with RESULT_OK brings MainActivity forward, clears what is above
			// it and closes the scanner; any other result code leaves the scanner open.
			case 20000:
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent(TwoDimenScanActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * A "title" extra takes priority and clears type. Otherwise the JSON string under
	 * BUSINESS_BUNDLE_KEY/"data" supplies title, message and type. For
	 * {"title":"Pay","message":"Aim","type":"pubpay"}, the bar shows "Pay", the scan returns its
	 * barcode, and "Aim" appears after 150 ms.
	 */
	private void applyIntentExtras(Intent intent) {
		if (intent != null) {
			String message = "";

			String title = getString(R.string.two_dimen_scan);
			if(intent.hasExtra("title")){
				title = intent.getStringExtra("title");

				type = null;
			}else{
				if(intent.hasExtra("BUSINESS_BUNDLE_KEY")){
					try {
						Bundle initData = intent.getBundleExtra("BUSINESS_BUNDLE_KEY");
						if (initData.containsKey("data")) {
							String data = initData.getString("data");
							Log.e(tag, "----data=" + data);
							JSONObject settingObject = new JSONObject(data);
							// optString gives "" when the JSON has no title, which replaces the
							// default title with an empty one.
							title = settingObject.optString("title");
							message = settingObject.optString("message");
							type = settingObject.optString("type");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			navigationBar.setTitle(title);
			if (!TextUtils.isEmpty(message)) {
				final String tipMessage = message;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showCustomView(tipMessage);
					}
				}, 150);
			}
			
		}
	}
	
	/**
	 * The text must split on "&" into exactly three parts holding productCode, partnerCode and
	 * checkNo in that order, each longer than a minimum. For example,
	 * "productCode=A&partnerCode=B&checkNo=1" has lengths 13, 13 and 9, which passes. Null or
	 * empty text returns false.
	 */
	private boolean checkInsuranceTwoDimenCode(String checkStr){
		String[] insurances;
		boolean isCodeType = false;
		if(!TextUtils.isEmpty(checkStr)){
			insurances = checkStr.split("&");
			if(insurances != null && insurances.length == 3){
				// contains() accepts the key anywhere in the part, and the length checks require
				// more than 12, 12 and 8 characters respectively.
				boolean isCodeType1 = (insurances[0].contains("productCode") && insurances[0].length() > 12)?true:false;
				boolean isCodeType2 = (insurances[1].contains("partnerCode") && insurances[1].length() > 12)?true:false;
				boolean isCodeType3 = (insurances[2].contains("checkNo") && insurances[2].length() > 8)?true:false;
				
				if(isCodeType1 && isCodeType2 && isCodeType3){
					isCodeType = true;
				}else{
					isCodeType = false;
				}
				
			}else{
				isCodeType = false;
			}
		}
		return isCodeType;
	}
}
