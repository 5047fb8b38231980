/*
 * Lets a customer submit a name, ID number and front and back ID photos for verification, and
 * shows the current verification result. initData loads the layout and asks the server for the
 * verification state. The reply sets authState and authFlag, fills in the fields and locks or
 * unlocks them, and, when file names are given, fetches the stored photos. A photo tap opens
 * either a picker dialog or a full-size view depending on authState, and currentPhotoIndex carries
 * which photo is being handled from the tap through the dialog to onActivityResult. frontBitmap
 * and backBitmap are the shared state that checkInput requires and that the submit request encodes
 * and uploads.
 */
package com.fenvetix.dongsheng.activity.setting.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.settings.userinfo.UserInfoLogic;
import com.fenvetix.dongsheng.bll.business.settings.userinfo.UserInfoRequest;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.CardNumberUtil;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.component.ClearEditText;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * 客户资料类：提交身份证照片进行认证
 */
public class UserInfoActivity extends AppBaseActivity {

    /**
     * Bitmap for the front photo, set from a picked or taken picture or from the fetched server
     * image. It is shown in the full-size view and encoded for upload, and null means no front
     * photo yet.
     */
    protected Bitmap frontBitmap;
	/**
	 * Same role as frontBitmap, for the back photo.
	 */
	protected Bitmap backBitmap;
	
	ClearEditText nameEdit;// 客户名字
	ClearEditText cardIdEdit;// 证件号码
	TextView auditStatusView;// 审核状态
	TextView auditContentView;// 审核内容
	ImageView photo1View;// 正面照片
	ImageView photo2View;// 反面照片
	private ImageView bigImageView;// 查看大图
	Button submitButton;// 提交按钮
	/**
	 * Transitions: a tap sets 1 or 2, choosing album or camera in the dialog moves it to 3 or 4,
	 * and a successful result stores the bitmap and resets it to 0.
	 */
	int currentPhotoIndex = 0;// 当前图片下标：1.正面照片；2.反面照片；3.正在选择的正面照片；4.正在选择的反面照片
	String authState = "";// 近期审核状态：PASS：进件成功（显示蓝色）；APPLY：审核中（显示蓝色）；NONE：未提交（显示红色）；REJECT：进件失败（显示红色）
	String authFlag = "";// 再次提交标识：为1时只能重新选择照片，不能修改姓名和证件号
	UserInfoLogic userInfoLogic;
	/**
	 * Both codes are passed to startActivityForResult and matched in the switch in
	 * onActivityResult to tell a camera result from an album pick.
	 */
	private final int cameraRequestCode = 0;// 拍照的处理id
	private final int pickRequestCode = 1;// 选择相册的处理id

	private String audiCardBase64code = "";
	private String photoFront = "";
	private String photoBack = "";

	boolean showBigPicOption = false;// 是否显示查看大图选项
	private boolean photo1Loaded = false,photo2Loaded=false;
	private boolean useAudiCard = false;
	
	
	@Override
	protected final void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_userinfo);

		navigationBar.setTitle(R.string.user_info);
		userInfoLogic = new UserInfoLogic();

		nameEdit = (ClearEditText) this
				.findViewById(R.id.id_service_user_name);
		cardIdEdit = (ClearEditText) this.findViewById(R.id.id_user_cardid);
		submitButton = (Button) this.findViewById(R.id.id_common_guide_button);
		photo1View = (ImageView) this.findViewById(R.id.photo1);
		photo2View = (ImageView) this.findViewById(R.id.photo2);
		bigImageView = (ImageView) this.findViewById(R.id.big_img);
		auditStatusView = (TextView) this.findViewById(R.id.id_audit_status);
		auditContentView = (TextView) this
				.findViewById(R.id.id_audit_status_content);
		submitButton.setText(R.string.submit_audit);

		// All four views send their clicks to this activity, which dispatches them by view id in
		// onViewClick.
		photo1View.setOnClickListener(this);
		photo2View.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// 在进入用户提交身份中心的时候进行请求，请求内容为用户的身份证认证信息
		UserInfoRequest.createUserAuthStateRequest()
				.execute(new BusinessResponseHandler(this, true) {
					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						DialogController.getInstance().dismiss();
						String _name = json.optString("CustomerName");
						String _cordId = json.optString("Identifier");
						String _audiStatus = json.optString("AuthRemark");
						String _idfrontImageName = json.optString("FrontFileName");
						String _idbackImageName = json.optString("BackFileName");

						// authState and authFlag are kept in fields because onViewClick and
						// showPhotoDialog later branch on them. Until this reply arrives authState
						// is empty, so photo taps do nothing.
						authState = json.optString("AuthState");
						authFlag = json.optString("AuthFlag");

						// optString yields the text "null" for a JSON null, so both that and an
						// empty string are treated as no value and the field is cleared.
						if (_name.equals("") || _name.equals("null")) {
							_name = "";
							nameEdit.setText("");
						}
						if (_cordId.equals("") || _cordId.equals("null")) {
							_cordId = "";
							cardIdEdit.setText("");
						}

						auditStatusView.setText(userInfoLogic.getAuditStateText(authState));
						// The remark is shown as given unless it is the literal "null", in which
						// case the view keeps its layout text.
						if (!_audiStatus.equals("null")) {
							auditContentView.setText(_audiStatus);
						}

						// PASS and APPLY are handled identically: every input and the submit
						// button are disabled, and the name and ID are passed through
						// StringUtil.mask before display.
						if (authState.equals("PASS")) {
							auditStatusView.setTextColor(Color.BLUE);
							auditContentView.setTextColor(Color.BLUE);
							nameEdit.setEnabled(false);
							cardIdEdit.setEnabled(false);
							photo1View.setEnabled(false);
							photo2View.setEnabled(false);
							nameEdit.setFocusable(false);
							cardIdEdit.setFocusable(false);
							submitButton.setEnabled(false);

							nameEdit.setText(StringUtil.mask(_name, 1,_name.length() - 1));
							cardIdEdit.setText(StringUtil.mask(_cordId, 1,_cordId.length() - 2));

						}
						if (authState.equals("APPLY")) {
							auditStatusView.setTextColor(Color.BLUE);
							auditContentView.setTextColor(Color.BLUE);
							nameEdit.setEnabled(false);
							cardIdEdit.setEnabled(false);
							photo1View.setEnabled(false);
							photo2View.setEnabled(false);
							nameEdit.setFocusable(false);
							cardIdEdit.setFocusable(false);
							submitButton.setEnabled(false);

							nameEdit.setText(StringUtil.mask(_name, 1,_name.length() - 1));
							cardIdEdit.setText(StringUtil.mask(_cordId, 1,_cordId.length() - 2));
						}
						// NONE and REJECT show the values in red, as returned. authFlag "1" allows
						// only new photos and a resubmit; any other value also enables the name
						// and ID fields.
						if (authState.equals("NONE")
								|| authState.equals("REJECT")) {
							auditStatusView.setTextColor(Color.RED);
							auditContentView.setTextColor(Color.RED);
							nameEdit.setText(_name);
							cardIdEdit.setText(_cordId);
							if (authFlag.equals("1")) {
								photo1View.setEnabled(true);
								photo2View.setEnabled(true);
								nameEdit.setEnabled(false);
								cardIdEdit.setEnabled(false);
								nameEdit.setFocusable(false);
								cardIdEdit.setFocusable(false);
								submitButton.setEnabled(true);
							} else {
								nameEdit.setEnabled(true);
								cardIdEdit.setEnabled(true);
								photo1View.setEnabled(true);
								photo2View.setEnabled(true);
								nameEdit.setFocusable(true);
								submitButton.setEnabled(true);
							}
						}

						// Photos are fetched only when both file names are non-empty; with either
						// one missing, the thumbnails keep their layout images and the bitmaps
						// stay null.
						if (!_idfrontImageName.equals("")
								&& !_idbackImageName.equals("")) {
							// 请求身份证照片
							UserInfoRequest.createIdCardImageQueryRequest(_idfrontImageName, _idbackImageName)
									.execute(new BusinessResponseHandler(UserInfoActivity.this, true) {
												@Override
												public void onSuccess(JSONObject json) {
													super.onSuccess(json);
													try {
														String _idfrontImage = json.optString("IdentifierImageFront");
														String _idbackImage = json.optString("IdentifierImageBack");

														Bitmap photo1Bitmap = ImageUtil.decodeBitmap(_idfrontImage);
														Bitmap photo2Bitmap = ImageUtil.decodeBitmap(_idbackImage);
														
														// 缩放为187*131的缩略图
														photo1Bitmap = Bitmap.createScaledBitmap(photo1Bitmap,187, 131, false);
														// The stored bitmaps on this path are the 187x131
														// scaled copies, so a later full-size view, or a
														// resubmit without new photos, uses these small
														// versions.
														frontBitmap=photo1Bitmap;
														photo2Bitmap = Bitmap.createScaledBitmap(photo2Bitmap,187, 131, false);
														backBitmap=photo2Bitmap;
														photo1View.setImageBitmap(frontBitmap);
														photo2View.setImageBitmap(backBitmap);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(
														BaseException exception) {
													super.onFailure(exception);
												}

											});
						}
					}

					@Override
					public void onFailure(BaseException exception) {
						DialogController.getInstance().dismiss();
						// A TradeException shows the server's message if it has one; an
						// HttpException shows the generic network error and closes the screen.
						if (exception instanceof TradeException) {
							String message = ((TradeException) exception).getErrorMessage();
							if (!StringUtil.isEmpty(message)) {
								ToastUtil.showToast(UserInfoActivity.this, message);
							}
						}
						if (exception instanceof HttpException) {
							ToastUtil.showToast(UserInfoActivity.this, getString(R.string.plat_http_error));
							finish();
						}
					}
				});
	}

	@Override
	protected final void onViewClick(View v) {
		super.onViewClick(v);
		
		if (v.getId() == R.id.photo1) {
			// The index is set before the state check so that showPhotoDialog and showPhoto know
			// which photo was tapped; with authState still empty, neither branch runs.
			currentPhotoIndex = 1;
			if (authState.equals("NONE") || authState.equals("REJECT")) {// 当未提交或者审核失败的时候能重新选择照片
				showPhotoDialog();
			}
			if (authState.equals("PASS") || authState.equals("APPLY")) {// 当审核成功或者审核中的时候只能查看照片
				showPhoto();
			}
		}
		if (v.getId() == R.id.photo2) {
			currentPhotoIndex = 2;
			if (authState.equals("NONE") || authState.equals("REJECT")) {// 当未提交或者审核失败的时候能重新选择照片
				showPhotoDialog();
			}
			if (authState.equals("PASS") || authState.equals("APPLY")) {// 当审核成功或者审核中的时候只能查看照片
				showPhoto();
			}
		}
		if (v.getId() == R.id.big_img) {// 查看大图
			// Tapping the full-size image hides it again, returning to the form.
			bigImageView.setVisibility(View.GONE);
		}

		if (v.getId() == R.id.id_common_guide_button) {// 提交按钮
			// checkInput rejects the submit with a toast when either bitmap is null, before
			// encodeBitmap is reached; the trimmed name and ID it checks are the same values sent
			// here.
			if (checkInput()) {
				String name = nameEdit.getText().toString().trim();
				String cardid = cardIdEdit.getText().toString().trim();
				try {
					
					UserInfoRequest
							.createIdCardImageUploadRequest(
									name,
									cardid,
									ImageUtil.encodeBitmap(frontBitmap),
									ImageUtil.encodeBitmap(backBitmap))
							.execute(new BusinessResponseHandler(
											UserInfoActivity.this, true) {
										@Override
										public void onFinish() {
										}

										@Override
										public void onSuccess(JSONObject json) {
											// On success the screen closes. On failure it stays
											// open for another try, unlike the initial state
											// request, whose network failure closes the screen.
											super.onSuccess(json);
											DialogController.getInstance().dismiss();
											ToastUtil.showToast(UserInfoActivity.this,R.string.sumbit_ok);
											finish();
										}

										@Override
										public void onFailure(BaseException exception) {
											DialogController.getInstance().dismiss();
											if (exception instanceof TradeException) {
												String message = ((TradeException) exception).getErrorMessage();
												if (!StringUtil.isEmpty(message)) {
													ToastUtil.showToast(UserInfoActivity.this, message);
												}
											}
											if (exception instanceof HttpException) {
												ToastUtil.showToast(UserInfoActivity.this, getString(R.string.plat_http_error));
											}
										}
									});
				} catch (Exception e) {
					e.getMessage();

					LogUtil.log();
				}
			}
		}
	}

	/**
	 * 检测用户信息
	 */
	private boolean checkInput() {
		try {
			// Checks run in this order and stop at the first failure, each with its own toast:
			// photos, empty name, empty ID number, name format, ID number format.
			if (frontBitmap == null || backBitmap == null) {
				ToastUtil.showToast(this,R.string.please_input_photo);
				return false;
			}
			if (nameEdit.getText().toString().trim().equals("")) {
				ToastUtil.showToast(this,R.string.user_name_error1);
				return false;
			}
			if (cardIdEdit.getText().toString().trim().equals("")) {
				ToastUtil.showToast(this,R.string.user_IDcard_error1);
				return false;
			}

			if (!StringUtil.isValidName(nameEdit.getText().toString().trim())) {
				ToastUtil.showToast(this,R.string.user_name_error2);
				return false;
			}

			if (!CardNumberUtil.isIdCardNumber(cardIdEdit.getText().toString()
					.trim())) {
				ToastUtil.showToast(this,R.string.user_IDcard_error);
				return false;
			} else {
				return true;
			}

		} catch (Exception e) {
			LogUtil.log(e);
			return true;
		}
	}

	/**
	 * 按最长边不超过约1256像素对图片进行采样解码
	 */
	private static Bitmap decodeSampledBitmap(ContentResolver cr, Uri uri) {
		Bitmap result = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass with inJustDecodeBounds reads only the width and height, so the
			// stream has to be reopened for the real decode.
			opts.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();

			int MAX_SIZE = 1256;
			int inSampleSize = 1;
			// inSampleSize is a power of two found by rounding log base 0.5 of the ratio. For 4000
			// px the ratio is 0.314 and the log is 1.67, which rounds to 2, so the sample is 4 and
			// the result is about 1000 px. For 1500 px the exponent rounds to 0, so the image
			// decodes at its full 1500 px, above the limit.
			if (opts.outHeight > MAX_SIZE || opts.outWidth > MAX_SIZE) {
				double value = Math.max(opts.outHeight, opts.outWidth);
				double ratio = MAX_SIZE / value;
				inSampleSize = (int) Math.pow(2,
						(int) Math.round(Math.log(ratio) / Math.log(0.5)));
			}

			// Fresh options leave inJustDecodeBounds false, so this pass returns pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			in = cr.openInputStream(uri);
			result = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (result != null) {
				new StringBuilder().append(result.getHeight()).append("++").append(result.getWidth());
			}
		} catch (IOException e) {
			// 读取失败时返回已解码的结果（可能为null）
		}
		return result;
	}

	private void showPhotoDialog() {

		// items is the three-entry list and items1 adds the full-size option at index 2; which
		// list is shown decides what the index passed to onClick means.
		CharSequence[] items = new CharSequence[] {
				getString(R.string.photo_album),
				getString(R.string.take_photo),
				getString(R.string.cancel) };
		CharSequence[] items1 = new CharSequence[] {
				getString(R.string.photo_album),
				getString(R.string.take_photo),
				getString(R.string.check_out_big_pic),
				getString(R.string.cancel) };
		
		// For NONE the short list is used; for REJECT the full-size option is offered once at
		// least one photo exists. showBigPicOption records which list was chosen so that onClick
		// can tell whether index 2 means view or cancel.
		if (authState.equals("NONE")) {
			items = new CharSequence[] {
					getString(R.string.photo_album),
					getString(R.string.take_photo),
					getString(R.string.cancel) };
			showBigPicOption = false;
		}
		if (authState.equals("REJECT")) {
			if (frontBitmap == null && backBitmap == null) {
				items=new CharSequence[] {
						getString(R.string.photo_album),
						getString(R.string.take_photo),
						getString(R.string.cancel) };
				showBigPicOption = false;
			} else {
				items=items1;
				showBigPicOption = true;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_photo_title));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog , int which) {
				Intent photoIntent;
				switch (which) {
				// Indices 0 and 1 are album and camera in both lists, so they need no check of
				// showBigPicOption.
				case 0:
					// 相册
					photoIntent = new Intent("android.intent.action.PICK", null);
					photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
					startActivityForResult(photoIntent, pickRequestCode);
					// Moving 1 to 3 and 2 to 4 marks the photo as being replaced, because
					// onActivityResult stores a result only for 3 or 4.
					if (currentPhotoIndex == 1) {
						currentPhotoIndex = 3;
					} else if (currentPhotoIndex == 2) {
						currentPhotoIndex = 4;
					}
					break;
				case 1:
					// 拍照
					photoIntent = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					startActivityForResult(photoIntent, cameraRequestCode);
					if (currentPhotoIndex == 1) {
						currentPhotoIndex = 3;
					} else if (currentPhotoIndex == 2) {
						currentPhotoIndex = 4;
					}
					break;
				// With the long list, index 2 opens the full-size view while the index is still 1
				// or 2. With the short list it is Cancel. Cancel in the long list is index 3 and
				// falls to default, where the item list dialog closes on its own after the click.
				case 2:
					if(showBigPicOption){
						showPhoto();
					}
					dialog.cancel();
					break;
				default:
					break;
				}
				
			}
		});
		builder.create().show();

	}

	/**
	 * 查看证件拍照的照片
	 */
	final void showPhoto() {
		// Only indices 1 and 2 show anything, so the view must be opened before the dialog moves
		// the index to 3 or 4; a null bitmap shows an empty full-size view.
		if (currentPhotoIndex == 1) {
			bigImageView.setImageBitmap(frontBitmap);
			bigImageView.setVisibility(View.VISIBLE);
		}
		if (currentPhotoIndex == 2) {
			bigImageView.setImageBitmap(backBitmap);
			bigImageView.setVisibility(View.VISIBLE);
		}
		return;
	}

	/**
	 * 处理拍照或相册返回的图片：获取bitmap->设置缩略图到imageview
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap orgBitmap = null;

		// A cancelled or failed result changes nothing, and currentPhotoIndex stays at 3 or 4
		// until the next tap sets it again.
		if (resultCode == Activity.RESULT_OK) {

			// The slot being replaced is cleared before decoding. If the new picture cannot be
			// read, the slot stays null while the old thumbnail is still shown, and checkInput
			// will then ask for a photo.
			if (currentPhotoIndex == 3) {
				if (frontBitmap != null) {
					frontBitmap = null;
					System.gc();
				}
			} else if (currentPhotoIndex == 4) {
				if (backBitmap != null) {
					backBitmap = null;
					System.gc();
				}
			}
			switch (requestCode) {

			case cameraRequestCode:// 拍照

				System.gc();

				// When the camera returns no extras, the picture is read from the returned URI
				// with the sampled decode; otherwise the bitmap in the "data" extra is used as it
				// is.
				Bundle extras = data.getExtras();
				if (extras == null) {
					Uri uri = data.getData();
					orgBitmap = decodeSampledBitmap(getContentResolver(), uri);
				} else {
					orgBitmap = (Bitmap) extras.get("data");
				}
				// A picture that cannot be read is dropped, as the album path does.
				if (orgBitmap == null) {
					break;
				}
				// The full bitmap is kept for upload and the full-size view, while the thumbnail
				// view gets a 187x131 copy. Resetting the index to 0 keeps the following check for
				// 4 from also matching.
				if (currentPhotoIndex == 3) {
					frontBitmap = orgBitmap;
					new StringBuilder("photo1_size").append(frontBitmap.getHeight()).append(">>").append(frontBitmap.getWidth());

					// 缩放为187*131的缩略图
					Bitmap photo1Bitmap = Bitmap.createScaledBitmap(
							frontBitmap, 187, 131, false);
					photo1View.setImageBitmap(photo1Bitmap);
					photo1Loaded=true;
					System.gc();

					photo1View.setAdjustViewBounds(true);
					currentPhotoIndex = 0;
					orgBitmap = null;
					System.gc();
				}

				if (currentPhotoIndex == 4) {
					backBitmap = orgBitmap;
					System.gc();

					new StringBuilder("photo2_size").append(backBitmap.getHeight()).append(">>").append(backBitmap.getWidth());

					Bitmap photo2Bitmap = Bitmap.createScaledBitmap(
							backBitmap, 187, 131, false);
					photo2View.setImageBitmap(photo2Bitmap);
					photo2Loaded=true;
					photo2View.setAdjustViewBounds(true);
					currentPhotoIndex = 0;
					System.gc();
				}
				break;
			case pickRequestCode:// 选择相册中的照片的返回
				Bitmap photoBitmap = null;
				Uri selectedImage2 = data.getData();

				Log.e("TAG", "uri = " + selectedImage2);

				try {
					// The DATA column gives the file path. A path not ending in jpg or png leaves
					// photoBitmap null, so createScaledBitmap throws and the empty catch drops the
					// pick without storing anything.
					Cursor cursor = managedQuery(selectedImage2,new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (cursor != null) {
						// 先要判断下选择的是否为图片的格式
						ContentResolver cr = getContentResolver();
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String photoPath = cursor.getString(column_index);
						if (photoPath.endsWith("jpg")|| photoPath.endsWith("png")) {

							photoBitmap = decodeSampledBitmap(cr,selectedImage2);
						}

					} else {// 依照通过URI选择时

						// Without a cursor the URI is decoded directly, with no file-type check.
						photoBitmap = decodeSampledBitmap(
								getContentResolver(), selectedImage2);
					}
					Bitmap photoBitmap2 = null;
					photoBitmap2 = Bitmap.createScaledBitmap(
							photoBitmap, 187, 131, false);

					// As in the camera branch, resetting the index to 0 after storing keeps the
					// check for 4 from also running.
					if (currentPhotoIndex == 3) {
						frontBitmap = photoBitmap;
						photo1View.setImageBitmap(photoBitmap2);
						photo1Loaded=true;
						System.gc();

						photo1View.setAdjustViewBounds(true);
						currentPhotoIndex = 0;
						photoBitmap = null;
						System.gc();
					}

					if (currentPhotoIndex == 4) {
						backBitmap = photoBitmap;
						photo2View.setImageBitmap(photoBitmap2);
						photo2Loaded=true;
						System.gc();

						photo2View.setAdjustViewBounds(true);
						currentPhotoIndex = 0;
						System.gc();
					}
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}
	}
	

}
