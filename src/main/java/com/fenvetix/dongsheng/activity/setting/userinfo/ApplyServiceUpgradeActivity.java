/*
 * Shows a request to raise an account's service level. The screen fills itself from Intent extras
 * (audit status, masked name and ID number, earlier reason and reviewer remark) and loads both ID
 * card images from the server when their file names are given. The user may send a reason of up to
 * 200 characters. The status string drives the screen: NONE and REFUSE make the reason and photo
 * picking editable, while PASS and APPLY make it read-only. A photo tap sets photoTarget, the
 * choice dialog moves it to a pending state, and onActivityResult decodes the chosen image, stores
 * it and shows a 187x131 thumbnail.
 */
package com.fenvetix.dongsheng.activity.setting.userinfo;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.settings.userinfo.UserInfoLogic;
import com.fenvetix.dongsheng.bll.business.settings.userinfo.UserInfoRequest;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.TradeException;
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
 * Views register this activity as their click listener, so their taps reach onViewClick below.
 */
public class ApplyServiceUpgradeActivity extends AppBaseActivity {

	private UserInfoLogic logic;
	private ClearEditText userNameInput;
	private ClearEditText cardIdInput;
	EditText feedbackInput;
	private TextView auditStatus;
	private TextView auditStatusContent;

	TextView limitHint;
	Button submitButton;
	ImageView photoView1;
	ImageView photoView2;
	private ImageView bigImageView;

	/**
	 * Full-size pictures picked or taken on this screen; the server-loaded ID images only go into
	 * the thumbnails, so these stay null until the user chooses a picture.
	 */
	protected Bitmap photo1;
	protected Bitmap photo2;
	/**
	 * Which photo a flow concerns: 1 or 2 after a tap on that photo, 3 or 4 while the album or
	 * camera is open for photo 1 or 2, and 0 again once a picture has been stored.
	 */
	int photoTarget;

	private String status = "";
	private String applyReason = "";
	private String reviewRemark = "";
	private String customerName = "";
	private String identifier = "";
	private String frontFileName = "";
	private String backFileName = "";
	private String reserved1 = "";
	private String reserved2 = "";
	private String reserved3 = "";

	/**
	 * Request codes told apart in onActivityResult; as constant finals they can serve as switch
	 * case labels.
	 */
	private final int requestCodeCamera = 0;
	private final int requestCodePick = 1;

	/**
	 * True when the dialog's third item is the view-big-picture entry rather than cancel.
	 */
	boolean canViewBigPicture = false;

	private boolean photo1Changed = false;
	private boolean photo2Changed = false;

	private boolean unusedFlag = false;

	public ApplyServiceUpgradeActivity() {

		photoTarget = 0;
	}

	@Override
	protected final void initData(Bundle savedInstanceState) {

		setContentView(R.layout.activity_setting_serviceupgrade);
		navigationBar.setTitle(R.string.apply_service_upgrade);

		logic = new UserInfoLogic();
		userNameInput = (ClearEditText) findViewById(R.id.id_service_user_name);
		cardIdInput = (ClearEditText) findViewById(R.id.id_user_cardid);
		feedbackInput = (EditText) findViewById(R.id.id_service_apply_feedback);
		limitHint = (TextView) findViewById(R.id.tv_limitnumber);
		submitButton = (Button) findViewById(R.id.id_common_guide_button);
		photoView1 = (ImageView) findViewById(R.id.photo1);
		photoView2 = (ImageView) findViewById(R.id.photo2);
		bigImageView = (ImageView) findViewById(R.id.big_img);
		auditStatus = (TextView) findViewById(R.id.id_audit_status);
		auditStatusContent = (TextView) findViewById(R.id.id_audit_status_content);

		submitButton.setText(R.string.submit_audit);

		photoView1.setOnClickListener(this);
		photoView2.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		feedbackInput.addTextChangedListener(new TextWatcher() {

			private CharSequence addStr;
			private int this_start;
			private int this_end;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				addStr = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

				String total = s + "";
				// Remaining count is 200 minus the current length, e.g. 180 characters show 20; it
				// goes briefly negative when the limit is passed.
				int allow = 200 - total.length();
				limitHint.setText("还可以输入" + allow + "个字");

				this_start = feedbackInput.getSelectionStart();
				this_end = feedbackInput.getSelectionEnd();

				// 超过200字时删除刚输入的字符
				if (addStr.length() > 200) {
					// Removes from one position before the cursor up to the selection end, so a
					// 201st character typed at the end is deleted again; editing the Editable here
					// calls this watcher again, which redraws the hint for the trimmed length.
					s.delete(this_start - 1, this_end);
					feedbackInput.setText(s);
					int tempSelection = feedbackInput.getSelectionEnd();
					feedbackInput.setSelection(tempSelection);
				}
			}
		});

		Intent intent = getIntent();

		// The status, remark, reason, name, ID and both file names are used below with equals or
		// length, so each of these extras must be present or this method throws.
		status = intent.getStringExtra("status");
		applyReason = intent.getStringExtra("applyReason");
		reviewRemark = intent.getStringExtra("reviewRemark");
		customerName = intent.getStringExtra("customerName");
		identifier = intent.getStringExtra("identifier");
		frontFileName = intent.getStringExtra("frontFileName");
		backFileName = intent.getStringExtra("backFileName");

		// Any status outside these four leaves the layout's default colours, enablement and button
		// visibility.
		if (status.equals("NONE") || status.equals("REFUSE")) {
			auditStatus.setTextColor(Color.RED);
			auditStatusContent.setTextColor(Color.RED);
			feedbackInput.setEnabled(true);
			submitButton.setVisibility(Button.VISIBLE);
		}

		if (status.equals("PASS") || status.equals("APPLY")) {
			auditStatus.setTextColor(Color.BLUE);
			auditStatusContent.setTextColor(Color.BLUE);
			feedbackInput.setEnabled(false);
			submitButton.setVisibility(Button.GONE);
		}

		userNameInput.setText(StringUtil.mask(customerName, 1,
				customerName.length() - 1));
		cardIdInput.setText(StringUtil.mask(identifier, 1,
				identifier.length() - 2));
		auditStatus.setText(UserInfoLogic.getAuditStateText(status));
		// The literal text "null" counts as no remark, and the reason below is handled the same
		// way.
		if (reviewRemark.equals("null")) {
			auditStatusContent.setText("");
		} else {
			auditStatusContent.setText(reviewRemark);
		}

		if (applyReason.equals("null")) {
			feedbackInput.setText("");
		} else {
			feedbackInput.setText(applyReason);
		}
		// Name and ID number are display-only: disabled and unfocusable.
		userNameInput.setEnabled(false);
		cardIdInput.setEnabled(false);
		photoView1.setEnabled(false);
		photoView2.setEnabled(false);
		userNameInput.setFocusable(false);
		cardIdInput.setFocusable(false);

		// Both file names are needed for the image query; if either is empty the thumbnails keep
		// the layout's images.
		if (!frontFileName.equals("") && !backFileName.equals("")) {
			UserInfoRequest.createIdCardImageQueryRequest(frontFileName,
					backFileName).execute(
					new BusinessResponseHandler(ApplyServiceUpgradeActivity.this, true) {

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							try {
								String img1 = response
										.optString("IdentifierImageFront");
								String img2 = response
										.optString("IdentifierImageBack");

								// Each image string is decoded and shrunk to a 187x131 thumbnail;
								// any exception, such as a decode that yields no bitmap, is
								// printed and leaves both thumbnails unchanged.
								Bitmap bitmap1 = ImageUtil.decodeBitmap(img1);
								Bitmap bitmap2 = ImageUtil.decodeBitmap(img2);

								Bitmap newbitmap1 = Bitmap.createScaledBitmap(
										bitmap1, 187,
										131, false);
								Bitmap newbitmap2 = Bitmap.createScaledBitmap(
										bitmap2, 187,
										131, false);

								photoView1.setImageBitmap(newbitmap1);
								photoView2.setImageBitmap(newbitmap2);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(BaseException exception) {
							super.onFailure(exception);
						}
					});
		}
	}

	@Override
	protected final void onViewClick(View v) {

		super.onViewClick(v);

		// 照片1
		if (v.getId() == R.id.photo1) {
			
			// In editable states the tap opens the choice dialog; in read-only states
			// refreshPhotoView shows photo1 in the overlay.
			photoTarget = 1;
			if (status.equals("NONE") || status.equals("REFUSE")) {
				showPhotoChoiceDialog();
			}

			if (status.equals("PASS") || status.equals("APPLY")) {
				refreshPhotoView();
			}
		}

		// 照片2
		if (v.getId() == R.id.photo2) {
			photoTarget = 2;
			if (status.equals("NONE") || status.equals("REFUSE")) {
				showPhotoChoiceDialog();
			}

			if (status.equals("PASS") || status.equals("APPLY")) {
				refreshPhotoView();
			}
		}

		if (v.getId() == R.id.big_img) {

			// Tapping the enlarged overlay hides it again.
			bigImageView.setVisibility(View.GONE);
		}

		// 提交申请
		if (v.getId() == R.id.id_common_guide_button) {

			if (checkFeedbackInput()) {

				// The button stays disabled while the request runs and is re-enabled in both
				// callbacks.
				submitButton.setEnabled(false);

				try {

					UserInfoRequest.createSecurityLevelUpApplyRequest(
							feedbackInput.getText().toString().trim()).execute(
							new BusinessResponseHandler(
									ApplyServiceUpgradeActivity.this, true) {

								@Override
								public void onSuccess(JSONObject response) {

									super.onSuccess(response);
									DialogController.getInstance().dismiss();
									submitButton.setEnabled(true);
									ToastUtil
											.showToast(ApplyServiceUpgradeActivity.this,
													R.string.sumbit_ok);
									finish();
								}

								@Override
								public void onFailure(BaseException exception) {

									DialogController.getInstance().dismiss();

									// A trade error shows the server's message only when it is
									// non-empty, an HTTP error shows a generic message, other
									// exceptions show nothing, and every case closes the screen.
									if (exception instanceof TradeException) {

										TradeException tException = (TradeException) exception;

										String errorMsg = tException.getErrorMessage();

										if (!StringUtil.isEmpty(errorMsg)) {

											ToastUtil.showToast(
													ApplyServiceUpgradeActivity.this,
													errorMsg);
										}
									}

									if (exception instanceof HttpException) {

										ToastUtil
												.showToast(ApplyServiceUpgradeActivity.this,
														getString(R.string.plat_http_error));
									}
									submitButton.setEnabled(true);

									finish();
								}

								@Override
								public void onFinish() {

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
	 * Returns false and prompts only when the trimmed reason is empty; if reading the text throws,
	 * the error is logged and true is returned, so the submit goes ahead.
	 */
	private boolean checkFeedbackInput() {

		try {
			String input = feedbackInput.getText().toString().trim();

			if (input.equals("")) {
				ToastUtil.showToast(this, R.string.feedback_input_prompt);
				return false;
			}

		} catch (Exception e) {
			LogUtil.log(e);
		}

		return true;
	}

	private void showPhotoChoiceDialog() {

		CharSequence[] items0 = {
				getString(R.string.photo_album),
				getString(R.string.take_photo), getString(R.string.cancel) };

		CharSequence[] items1 = {
				getString(R.string.photo_album),
				getString(R.string.take_photo),
				getString(R.string.check_out_big_pic),
				getString(R.string.cancel) };

		CharSequence[] items = null;

		// The four-item list with the view option appears only for REFUSE once at least one
		// picture was chosen here; NONE, or REFUSE without pictures, gets the three-item list.
		if (status.equals("NONE")) {

			items = items0;
			canViewBigPicture = false;
		}

		if (status.equals("REFUSE")) {
			if (photo1 != null || photo2 != null) {
				items = items1;
				canViewBigPicture = true;
			} else {
				items = items0;
				canViewBigPicture = false;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_photo_title));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Index 2 is the view item in the long list but cancel in the short one, which
				// canViewBigPicture tells apart; index 3, cancel in the long list, falls to
				// default.
				switch (which) {
				// 从相册
				case 0: {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, requestCodePick);

					// photoTarget moves from 1 or 2 to 3 or 4 so onActivityResult knows where to
					// store the result; dismissing the dialog leaves it at 1 or 2.
					if (photoTarget == 1) {
						photoTarget = 3;
					} else if (photoTarget == 2) {
						photoTarget = 4;
					}

					break;
				}
				// 拍照
				case 1: {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, requestCodeCamera);

					if (photoTarget == 1) {
						photoTarget = 3;
					} else if (photoTarget == 2) {
						photoTarget = 4;
					}
					break;
				}
				// 查看大图或返回
				case 2: {

					// photoTarget is still 1 or 2 here, so refreshPhotoView shows the photo that
					// was tapped.
					if (canViewBigPicture) {
						refreshPhotoView();
					}

					dialog.cancel();
					break;
				}

				default:
					break;
				}

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Only targets 1 and 2 open the overlay; other values leave it as it is.
	 */
	final void refreshPhotoView() {

		if (photoTarget == 1) {
			bigImageView.setImageBitmap(photo1);
			bigImageView.setVisibility(View.VISIBLE);
		}
		if (photoTarget == 2) {
			bigImageView.setImageBitmap(photo2);
			bigImageView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Decodes twice: first only for dimensions, then with a power-of-two sample size that brings
	 * the longer side near 1256 pixels; the Uri is opened twice, so it must be readable twice.
	 */
	private static Bitmap loadScaledBitmap(final ContentResolver cr,
			final Uri uri) {
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream stream = cr.openInputStream(uri);
			BitmapFactory.decodeStream(stream, null, options);
			stream.close();
			// Calculate inSampleSize
			int sampleSize = 1;
			if (options.outHeight > 1256
					|| options.outWidth > 1256) {
				// Exponent is round(log2(longer side / 1256)); a 5024-pixel side gives 2, a sample
				// size of 4 and 1256 pixels, while 3000 gives round(1.26) = 1, a sample size of 2
				// and 1500 pixels.
				sampleSize = (int) Math
						.pow(2d,
								(int) Math
										.round(Math
												.log(1256.0
														/ Math.max(
																options.outHeight,
																options.outWidth))
												/ Math.log(0.5)));
			}

			// Decode bitmap with inSampleSize set
			BitmapFactory.Options newOpt = new BitmapFactory.Options();
			newOpt.inSampleSize = sampleSize;
			stream = cr.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, newOpt);
			stream.close();
			if (bitmap != null) {
				String tag = bitmap.getHeight() + "++" + bitmap.getWidth();
			}
			return bitmap;
		} catch (IOException e) {
			// On IOException, as for an image that cannot be decoded, this returns null.
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// The old bitmap for the pending photo is dropped before decoding, so if the new one
			// cannot be read that field stays null while its thumbnail is unchanged; a cancelled
			// result skips all of this and leaves photoTarget at 3 or 4.
			if (photoTarget == 3) {
				if (photo1 != null) {
					photo1 = null;
					System.gc();
				}
			} else if (photoTarget == 4) {
				if (photo2 != null) {
					photo2 = null;
					System.gc();
				}
			}

			switch (requestCode) {

			case requestCodeCamera:// 拍照

				System.gc();
				// ACTION_IMAGE_CAPTURE with no output Uri returns a small bitmap under the "data"
				// extra; when there are no extras, the result Uri is decoded instead.
				Bundle bundle = data.getExtras();
				// 获取相机返回的数据，并转换为图片格式
				Bitmap bitmap;
				if (bundle == null) {
					Uri uri = data.getData();
					bitmap = loadScaledBitmap(getContentResolver(), uri);
				} else {
					bitmap = (Bitmap) bundle.get("data");
				}
				// A picture that cannot be read is dropped, as the album path does.
				if (bitmap == null) {
					break;
				}

				// Only targets 3 and 4 store the picture: each keeps the full bitmap, shows a
				// 187x131 copy and resets photoTarget to 0.
				if (photoTarget == 3) {

					photo1 = bitmap;
					String tag = "photo1_size" + photo1.getHeight() + ">>"
							+ photo1.getWidth();

					Bitmap newbitmap = Bitmap.createScaledBitmap(photo1,
							187, 131, false);

					photoView1.setImageBitmap(newbitmap);

					photo1Changed = true;
					System.gc();

					photoView1.setAdjustViewBounds(true);
					photoTarget = 0;
					bitmap = null;

					System.gc();
				}
				if (photoTarget == 4) {

					photo2 = bitmap;

					System.gc();

					String tag = "photo2_size" + photo2.getHeight() + ">>"
							+ photo2.getWidth();

					Bitmap newbitmap = Bitmap.createScaledBitmap(photo2,
							187, 131, false);

					photoView2.setImageBitmap(newbitmap);

					photo2Changed = true;

					photoView2.setAdjustViewBounds(true);
					photoTarget = 0;
					System.gc();

				}

				break;

			case requestCodePick:

				Uri uri = data.getData();
				Log.e("TAG", "uri = " + uri);
				try {
					// The media DATA column gives a file path, and only paths ending in jpg or png
					// are decoded; when the query returns no cursor, the Uri is decoded directly.
					Cursor cursor = managedQuery(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (cursor != null) {
						ContentResolver cr = this.getContentResolver();
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String imgPath = cursor.getString(colunm_index);
						// 只有jpg或png类型才生成Bitmap
						if (imgPath.endsWith("jpg") || imgPath.endsWith("png")) {
							bitmap = loadScaledBitmap(cr, uri);
						} else {
							bitmap = null;
						}
					} else {
						ContentResolver cr = this.getContentResolver();
						bitmap = loadScaledBitmap(cr, uri);
					}

					// A null bitmap makes createScaledBitmap throw, and the empty catch ends this
					// case with no photo stored and photoTarget left at 3 or 4.
					Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap,
							187, 131, false);

					if (photoTarget == 3) {

						photo1 = bitmap;

						photoView1.setImageBitmap(newbitmap);

						photo1Changed = true;
						System.gc();

						photoView1.setAdjustViewBounds(true);
						photoTarget = 0;
						bitmap = null;
						System.gc();
					}
					if (photoTarget == 4) {

						photo2 = bitmap;

						photoView2.setImageBitmap(newbitmap);

						photo2Changed = true;
						System.gc();

						photoView2.setAdjustViewBounds(true);
						photoTarget = 0;

						System.gc();

					}
				} catch (Exception e) {
				}

				break;
			}
		}

	}
}
