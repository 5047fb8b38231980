/*
 * Runs the login screen. A phone number and a password from the security keyboard are checked
 * locally, then the encrypted login request goes to businessHandler. After a successful login the
 * user passes up to three gates before the screen finishes with RESULT_OK: accepting the service
 * protocol, device authorization by SMS, and an optional gesture-lock setup. Each gate is a child
 * activity started with its own request code and resumed in onActivityResult, which calls
 * proceedAfterLogin again. The same screen can also return a visitor card number to its caller,
 * and in non-release builds it offers a panel that stores test server URLs.
 */
package com.fenvetix.platform.activity.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.library.util.PhoneNumberUtil;
import com.fenvetix.library.util.RuleUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.activity.cashier.CashierMode;
import com.fenvetix.platform.activity.common.SetGestureLockActivity;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.AppDoubleBackExit;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.platform.common.securitykeyboard.SecurityEditText;
import com.fenvetix.platform.common.securitykeyboard.SecurityKeyboardManager;
import com.fenvetix.platform.common.securitykeyboard.SecurityKeyboardUtil;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.login.LoginRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.common.NextStepTextWatcherControl;
import com.fenvetix.ui.component.LabelSwitch;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;
import com.fenvetix.ui.component.PhoneNumberInputWatcher;
import com.fenvetix.ui.dialog.AlertDialog;

import java.util.HashMap;

import org.json.JSONObject;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

// 登录页面
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private SecurityEditText passwordEdit;
	private SecurityKeyboardManager keyboardManager;
	/**
	 * The same key name is passed to SecurityKeyboardUtil.createKeyboardManager and to
	 * getInputText in onClick, so both must stay equal for the typed password to be read back.
	 */
	private final String passwordKeyName = "loginPass";
	private Button loginButton;
	private Button registerButton;
	private TextView forgetPasswordView;

	private Rect phoneRect;
	private Rect passwordRect;
	private Rect forgetPasswordRect;
	private Rect 	loginButtonRect;
	private Rect visitorRect;


	private String phoneNumber;
	private String password;
	/**
	 * These five codes route child-activity results in onActivityResult. They are compile-time
	 * constants, which is what lets them serve as switch case labels, and they must stay distinct.
	 */
	private final int protocolRequestCode = 1;
	private final int registerRequestCode = 2;
	private final int gestureRequestCode = 3;
	private final int forgetRequestCode = 4;
	private final int deviceAuthRequestCode = 5;


	/**
	 * Returning false lets this screen open without an existing session.
	 */
	@Override
	protected final boolean requiresLogin() { return false; }

	@Override
	protected final void initData(Bundle savedInstanceState) {
		setContentView(R.layout.plat_activity_login);
		navigationBar.setBackButtonVisibility(View.GONE);
		navigationBar.setTitle(R.string.plat_login);

		phoneEdit = (EditText) findViewById(R.id.plat_activity_login_phone_edit);
		//电话
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		// The cap of 13 counts any spaces in the field, because onClick strips spaces only when
		// the number is submitted.
		phoneEdit.setFilters(RuleUtil.getLengthFilters(13));
		phoneEdit.addTextChangedListener(new PhoneNumberInputWatcher());

		passwordEdit = (SecurityEditText) findViewById(R.id.plat_activity_login_password_edit);
		// This cap of 20 matches the upper bound of the 6–20 length check in onClick.
		passwordEdit.setFilters(RuleUtil.getLengthFilters(20));

		// The manager is wired into the password field here and released in onDestroy.
		keyboardManager = SecurityKeyboardUtil.createKeyboardManager(passwordEdit, passwordKeyName);

		passwordEdit.keyboardManager = keyboardManager;


		loginButton = (Button) findViewById(R.id.plat_login_button);
		registerButton = (Button) findViewById(R.id.plat_regsiter_button);

		forgetPasswordView = (TextView) findViewById(R.id.plat_activity_login_forget_password_textview);

		// The visitor card-number section appears only when the application instance holds a uri.
		findViewById(R.id.id_visitor_payment_layout).setVisibility(ApplicationEx.getInstance().uri != null ? View.VISIBLE : View.GONE);
		cardNoEdit = (EditText) findViewById(R.id.visitor_cardNo_EditTxt);
		visitorNextButton = (Button)findViewById(R.id.visitor_next_btn);

		// NextStepTextWatcherControl links these fields to loginButton with 13 for the phone and 6
		// for the password. The 6 equals the minimum password length that onClick accepts.
		HashMap<EditText, Integer> resourceIds = new HashMap<EditText, Integer>();
		resourceIds.put(phoneEdit, 13);
		resourceIds.put(passwordEdit, 6);
		new NextStepTextWatcherControl(resourceIds, loginButton);

		// After a logout the last stored user's mobile number is prefilled, and focus moves to the
		// password field.
		if (isLoggedOut()) {
			String lastLoginPhoneNumber = UserDao.getInstance().getLastUser().mobileNumber;
			if (StringUtil.isNotEmpty(lastLoginPhoneNumber)) {
				phoneEdit.setText(lastLoginPhoneNumber);
				passwordEdit.requestFocus();
			}
		}

		// This extra is applied after the last-user prefill, so a non-empty loginName wins.
		String loginName = getIntent().getStringExtra("loginName");
		if (StringUtil.isNotEmpty(loginName)) {
			phoneEdit.setText(loginName);
			passwordEdit.requestFocus();
		}

		// The test panel is shown only when PropertiesUtil.isRelease is false. Its fields load the
		// current stored values, and the test_save branch of onClick writes them back.
		int testVisibility = PropertiesUtil.isRelease ? View.GONE : View.VISIBLE;
		View container = findViewById(R.id.testContainer);
		container.setVisibility(testVisibility);

		if (testVisibility == View.VISIBLE) {
			EditText ip = (EditText) findViewById(R.id.test_ip);
			ip.setText(PropertiesUtil.getTestUrl());

			LabelSwitch labelSwitch = (LabelSwitch) findViewById(R.id.test_switch);
			labelSwitch.setSwitchStatus(PropertiesUtil.isTestEnabled() ? LabelSwitch$ESwitchStatus.ON : LabelSwitch$ESwitchStatus.OFF);

			EditText senchaIp = (EditText) findViewById(R.id.sencha_ip);
			senchaIp.setText(PropertiesUtil.getSenchaUrl());

			LabelSwitch senchaSwitch = (LabelSwitch) findViewById(R.id.sencha_switch);
			senchaSwitch.setSwitchStatus(PropertiesUtil.isSenchaEnabled() ? LabelSwitch$ESwitchStatus.ON : LabelSwitch$ESwitchStatus.OFF);

			LabelSwitch senchaRemoteSwitch = (LabelSwitch) findViewById(R.id.sencha_remote_switch);
			senchaRemoteSwitch.setSwitchStatus(PropertiesUtil.isSenchaRemoteEnabled() ? LabelSwitch$ESwitchStatus.ON : LabelSwitch$ESwitchStatus.OFF);
		}

		StatisticManager.init(this);
		StatisticManager.onEvent(StatisticManager.EVENT_ACTION, "Login-4", "", "");

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		visitorNextButton.setOnClickListener(this);

		View testSave = findViewById(R.id.test_save);
		testSave.setOnClickListener(this);

		// These rects are filled by getGlobalVisibleRect in onPause, so they must exist before the
		// first pause.
		phoneRect = new Rect();
		passwordRect = new Rect();
		forgetPasswordRect = new Rect();
		loginButtonRect = new Rect();
		visitorRect=new Rect();
		securityReceiver = new SecurityReceiver(this);

	}

	//安全键盘插件广播监听器
	private SecurityReceiver securityReceiver;
	private final String securityPluginPackage = "com.sa.isecurity.plugin.sakbd";

	public class SecurityReceiver extends BroadcastReceiver {
		final LoginActivity activity;
		String updateInfoAction = "UpdateInfo";
		String closeInfoAction = "CloseInfo";

		public SecurityReceiver(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose action equals the plugin package string are handled; all
			// others are ignored.
			if (intent.getAction().equals(securityPluginPackage)) {
				Log.e("onReceive", "SAKbdName:" + intent.getStringExtra("SAKbdName"));
				Log.e("onReceive", "SAKbdInfo:" + intent.getStringExtra("SAKbdInfo"));
				Log.e("onReceive", "over");

				// When the flag equals "1", the touch coordinates are read from the extras, with 0
				// used when an extra is absent.
				if (intent.getStringExtra("SAKbdFlag").compareTo("1") == 0) {
					float eventX = intent.getFloatExtra("SAKbdEventX", 0);
					float eventY = intent.getFloatExtra("SAKbdEventY", 0);
				}
			}
		}
	}

	@Override
	protected final void onAppStart() {
		super.onAppStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause records the on-screen bounds of the form views and then moves focus to the
		// password field.
		phoneEdit.getGlobalVisibleRect( phoneRect);
		passwordEdit.getGlobalVisibleRect( passwordRect);
		forgetPasswordView.getGlobalVisibleRect(forgetPasswordRect);
		loginButton.getGlobalVisibleRect(loginButtonRect);
		registerButton.getGlobalVisibleRect(visitorRect);
		if (phoneEdit != null) {
			passwordEdit.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the keyboard manager created in initData.
		keyboardManager.release();
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the double-back exit helper instead of simply closing the screen.
		AppDoubleBackExit.handleDoubleBackExit(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.plat_login_button) {
			boolean isInputValid;
			// The do/while(false) block lets each failed check break out right after its toast, so
			// only the first problem is reported. The checks run in order: empty phone, phone
			// format, empty password, password length. For example, "138 0013 8000" becomes
			// "13800138000" before the format check.
			do {
				phoneNumber = StringUtil.removeSpaces(phoneEdit.getText().toString().trim());
				password = passwordEdit.getInputText(passwordKeyName).trim();

				// "请输入手机号"
				if (StringUtil.isEmpty(phoneNumber)) {
					ToastUtil.showToast(this, R.string.plat_plese_input_your_phonenumber);
					isInputValid = false;
					break;
				}

				// "手机号码错误"
				if (!PhoneNumberUtil.isMobileNumber(phoneNumber)) {
					ToastUtil.showToast(this, R.string.plat_plese_input_your_phonenumber_error);
					isInputValid = false;
					break;
				}

				// "请输入密码"
				if (StringUtil.isEmpty(password)) {
					ToastUtil.showToast(this, R.string.plat_plese_input_your_password);
					isInputValid = false;
					break;
				}

				// "密码错误"
				int passwordLength = password.length();
				// A password of 5 characters is rejected, while lengths of 6 and 20 pass.
				if (passwordLength < 6 || passwordLength > 20) {
					ToastUtil.showToast(this, R.string.plat_plese_input_your_password_error);
					isInputValid = false;
					break;
				}

				isInputValid = true;
			} while (false);

			if (isInputValid) {
				// The password is encrypted with CommonEncrypt before sending, and the response is
				// handled by businessHandler.
				LoginRequestFactory.loginRequest(phoneNumber, CommonEncrypt.encrypt(password))
						.execute(businessHandler);

			}
		}

		// Registration and forgot-password open for a result, so the login name they return can be
		// filled in through onActivityResult.
		if (id == R.id.plat_regsiter_button) {
			Intent intent = new Intent(this, RegistActivity.class);
			startActivityForResult(intent, registerRequestCode);
		} else if (id == R.id.plat_activity_login_forget_password_textview) {
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivityForResult(intent, forgetRequestCode);
		} else if (id == R.id.test_save) {
			EditText ip = (EditText) findViewById(R.id.test_ip);
			String ipStr = ip.getText().toString();

			EditText senchaIp = (EditText) findViewById(R.id.sencha_ip);
			String senchaIpStr = senchaIp.getText().toString();

			// Both URLs must pass URLUtil.isValidUrl. If either fails, a toast is shown and none
			// of the settings, switches included, are written.
			if (!URLUtil.isValidUrl(ipStr)) {
				ToastUtil.showToast(this, "url地址不合法");
			} else if(!URLUtil.isValidUrl(senchaIpStr)) {
				ToastUtil.showToast(this, "url地址不合法");
			} else {
				PropertiesUtil.setTestUrl(ipStr);
				PropertiesUtil.setSenchaUrl(senchaIpStr);

				// Switch states are read at save time, so toggling a switch has no effect until
				// test_save is pressed.
				LabelSwitch labelSwitch = (LabelSwitch) findViewById(R.id.test_switch);
				PropertiesUtil.setTestEnabled(labelSwitch.switchStatus == LabelSwitch$ESwitchStatus.ON);

				LabelSwitch senchaSwitch = (LabelSwitch) findViewById(R.id.sencha_switch);
				PropertiesUtil.setSenchaEnabled(senchaSwitch.switchStatus == LabelSwitch$ESwitchStatus.ON);

				LabelSwitch senchaRemoteSwitch = (LabelSwitch) findViewById(R.id.sencha_remote_switch);
				PropertiesUtil.setSenchaRemoteEnabled(senchaRemoteSwitch.switchStatus == LabelSwitch$ESwitchStatus.ON);
			}
		} else if (id == R.id.visitor_next_btn) {
			// An empty card number shows a toast and keeps the screen open. Otherwise the Visitor
			// mode carries the trimmed number back under "mode_key" with RESULT_OK, and the screen
			// finishes.
			boolean isInputValid = true;
			String cardNo = cardNoEdit.getText().toString().trim();
			//"请输入卡号"
			if (StringUtil.isEmpty(cardNo)) {
				ToastUtil.showToast(this, getString(R.string.plat_input_card_no));
				isInputValid=false;
			}
			if (isInputValid){
				//选择了游客支付方式
				CashierMode.Mode mode = CashierMode.Mode.Visitor;
				mode.cardNo=cardNoEdit.getText().toString().trim();		//卡号
				Intent intent = new Intent();
				intent.putExtra("mode_key", mode);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}


	private Button visitorNextButton;
	private EditText cardNoEdit;

	// 登录请求回调
	BusinessResponseHandler businessHandler = new BusinessResponseHandler(this, "正在登录...") {
		@Override
		public final void onSuccess(JSONObject response) {
			super.onSuccess(response);
			loginResult = response;
			user = new User(loginResult);
			SaveUserLoginInfo.save(user);

			StatisticManager.init(LoginActivity.this.context);
			StatisticManager.onEvent(StatisticManager.EVENT_LOGIN, "", "", "");

			if (!user.agreedProtocol) {
				Intent serviceProtocalIntent = new Intent(LoginActivity.this,
						ProtocalActivity.class);
				serviceProtocalIntent.setAction("action.show.button");
				serviceProtocalIntent.putExtra("protocalKey",
						EProtocalType.SERVICE_PROTOCAL);
				startActivityForResult(serviceProtocalIntent, protocolRequestCode);
			} else {
				proceedAfterLogin();
			}
		}

		// This override has an empty body and does not call super, so the base class's onFinish is
		// skipped.
		@Override
		public final void onFinish() {}
	};


	/**
	 * The method reads the session's current user, not the user field set in businessHandler. It
	 * is re-entered from onActivityResult after the protocol, registration and
	 * device-authorization steps. An unauthorized device gets a confirm dialog; an authorized one
	 * gets its gesture password loaded and then either the gesture guide or an immediate
	 * RESULT_OK.
	 */
	final void proceedAfterLogin() {
		final User sessionUser = ApplicationEx.getInstance().session.currentUser;

		if (!sessionUser.deviceAuthorized) {
			DialogController.getInstance().showAlertDialog(
					this,
					"",
					String.format(
							getString(R.string.plat_login_device_verify_error_prompt),
							sessionUser.mobileNumber),
					getString(R.string.com_cancel),
					getString(R.string.com_confirm),
					"",
					new AlertDialog$Builder$AlertDialogClickListener() {
						@Override
						public final void onDialogButtonClick(
								AlertDialog$Builder$ButtonTypeEnum buttonEnum,
								AlertDialog dialog) {
							if (buttonEnum == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {

								// The device-authorization screen opens only after the SMS code
								// request succeeds. Its RESULT_OK brings the flow back into this
								// method, which then re-checks deviceAuthorized.
								CommonRequestFactory
										.getSmsCode(sessionUser.mobileNumber, "0",
												"228102")
										.execute(new BusinessResponseHandler(LoginActivity.this, true) {
											@Override
											public final void onSuccess(JSONObject response) {
												super.onSuccess(response);
												StatisticManager
														.init(LoginActivity.this);
												StatisticManager
														.onEvent(StatisticManager.EVENT_ACTION,
																"Login-8",
																"", "");

												Intent i = new Intent(
														LoginActivity.this,
														DeviceAuthActivity.class);
												i.putExtra(
														"mobile",
														sessionUser.mobileNumber);
												startActivityForResult(i,deviceAuthRequestCode);
											}
										});
							} else if (buttonEnum == AlertDialog$Builder$ButtonTypeEnum.LEFT_BUTTON) {
								// Cancel only dismisses the dialog, so the user stays on the login
								// screen with the session untouched.
								DialogController.getInstance().dismiss();
							}
						}
					});

		} else {
			// 读取手势密码
			UserDao userDao = UserDao.getInstance();

			SQLiteDatabase db = userDao.database;
			// The stored gesture password is looked up by mobile number. A null cursor or no
			// matching row leaves the empty string.
			Cursor c = db.query("t_user",
					new String[] { "gesturePassword" }, "mobile = ?",
					new String[] { sessionUser.mobileNumber }, null, null, null);
			String gesturePassword = "";
			if (c != null) {
				if (c.moveToFirst()) {
					gesturePassword = c.getString(c.getColumnIndex("gesturePassword"));
				}
				c.close();
			}
			// The session user takes the stored gesture password and is written back, now as the
			// device's saved login, before the guide check reads it.
			sessionUser.gesturePassword = gesturePassword;
			sessionUser.isLogin = true;
			UserDao.getInstance().saveUser(sessionUser);

			LklPreferences lp = LklPreferences.getInstance();
			// The flag key is the fixed prefix followed by the mobile number, so opting out of the
			// gesture guide is tracked per account.
			boolean ignoreSetGesture = lp.getBoolean("igonre_set_gesture" + sessionUser.mobileNumber);

			// 是否显示创建手势
			if (!ignoreSetGesture
					&& !StringUtil.isNotEmpty(sessionUser.gesturePassword)) {
				Intent intent = new Intent(LoginActivity.this,
						SetGestureLockActivity.class);
				intent.setAction("com.set.gesture.guide");
				startActivityForResult(intent, gestureRequestCode);
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}

	}
	JSONObject loginResult;
	User user;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A declined protocol clears the session so no login is kept. Registration fills the login
		// name whatever the result and continues only on OK. The gesture guide finishes the screen
		// either way, but only OK passes RESULT_OK upward. Forgot-password only refills the name,
		// and device authorization continues on OK.
		switch (requestCode) {
		case protocolRequestCode:
			if (resultCode == Activity.RESULT_OK) {
				proceedAfterLogin();
			} else {
				ApplicationEx.getInstance().session.clear();
			}
			break;
		case registerRequestCode:
			fillLoginName(data);
			if (resultCode == Activity.RESULT_OK) {
				proceedAfterLogin();
			}
			break;
		case gestureRequestCode:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else {
				finish();
			}
			break;
		case forgetRequestCode:
			if (resultCode == RESULT_OK) {
				fillLoginName(data);
			}
			break;
		case deviceAuthRequestCode:
			if (resultCode == RESULT_OK) {
				proceedAfterLogin();
			}
			break;
		}
	}

	/**
	 * A null Intent changes nothing. Otherwise the password is cleared even when no loginName is
	 * returned.
	 */
	private void fillLoginName(Intent data) {
		if (data != null) {
			String loginName = data.getStringExtra("loginName");
			if (StringUtil.isNotEmpty(loginName)) {
				phoneEdit.setText(loginName);
			}
			passwordEdit.setText("");
		}
	}

}
