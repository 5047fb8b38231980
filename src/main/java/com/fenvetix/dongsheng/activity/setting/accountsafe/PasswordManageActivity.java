/*
 * Shows the logged-in user's password management screen and sends each row tap to the matching
 * login password, pay password, security question or gesture password screen. initData inflates
 * the layout once and wires every row to onClick. onAppResume rereads flags from the in-memory
 * session user, so changes made on the launched screens show the next time it runs. It sets which
 * pay-password rows are visible and whether the gesture row reads on or off. onClick only starts
 * activities and waits for no result.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.gesturepassword.OpenGesturePasswordActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword.InputCurrentPWActivity;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.paypwd.PayPwdChangeActivity;
import com.fenvetix.platform.activity.paypwd.PayPwdProcess;
import com.fenvetix.platform.activity.paypwd.PayPwdSetActivity;
import com.fenvetix.platform.activity.paypwd.PayPwdSetQuestionActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.component.SingleLineTextView;

public class PasswordManageActivity extends AppBaseActivity implements View.OnClickListener{

	// 修改登录密码
	private SingleLineTextView changeLoginPwdItem;
	// 设置支付密码
	private View setPayPwdContainer;
	/**
	 * Visibility is switched on the surrounding container in onAppResume, not on this row, so the
	 * whole container hides or shows together.
	 */
	private SingleLineTextView setPayPwdItem;
	// 修改支付密码
	private View modifyPayPwdContainer;
	private SingleLineTextView changePayPwdItem;
	// 找回支付密码
	private SingleLineTextView findPayPwdItem;
	// 设置支付密码问题
	private View setPayPwdProblemContainer;
	/**
	 * Shown only when a pay password exists and no security question is set yet (see onAppResume).
	 */
	private SingleLineTextView setPayPwdProblemItem;
	// 修改手势密码
	private SingleLineTextView changeGesturePwdItem;


	@Override
	protected final void initData(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.activity_setting_accountsafe_manage_pwd);
		navigationBar.setTitle(R.string.accountsafe_managepwd);


		changeLoginPwdItem = (SingleLineTextView) findViewById(R.id.id_managepwd_change_loginpwd);
		changeLoginPwdItem.setOnClickListener(this);
		setPayPwdContainer = findViewById(R.id.container_set_pay_pwd);
		setPayPwdItem = (SingleLineTextView) findViewById(R.id.id_managepwd_set_pay_pwd);
		setPayPwdItem.setOnClickListener(this);
		modifyPayPwdContainer = findViewById(R.id.container_modify_pay_pwd);
		changePayPwdItem = (SingleLineTextView) findViewById(R.id.id_managepwd_change_pay_pwd);
		changePayPwdItem.setOnClickListener(this);
		findPayPwdItem = (SingleLineTextView) findViewById(R.id.id_managepwd_find_pay_pwd);
		findPayPwdItem.setOnClickListener(this);
		setPayPwdProblemContainer = findViewById(R.id.container_set_pay_pwd_problem);
		setPayPwdProblemItem = (SingleLineTextView) findViewById(R.id.id_managepwd_set_pay_pwd_problem);
		setPayPwdProblemItem.setOnClickListener(this);
		changeGesturePwdItem = (SingleLineTextView) findViewById(R.id.id_managepwd_change_gesturepwd);
		changeGesturePwdItem.setOnClickListener(this);
	}

	@Override
	protected final void onAppResume() {

		// Both flags are read from the cached session user rather than fetched from the server, so
		// they are only as current as the session.
		boolean isSetPayPwd = ApplicationEx.getInstance().session.currentUser.hasPayPassword;
		boolean isSetPayPwdProblem = ApplicationEx.getInstance().session.currentUser.hasSecurityQuestion;

		// 支付密码设置与修改的显示
		if (isSetPayPwd) {
			// 修改支付密码
			setPayPwdContainer.setVisibility(View.GONE);
			modifyPayPwdContainer.setVisibility(View.VISIBLE);
		} else {
			// 设置支付密码
			setPayPwdContainer.setVisibility(View.VISIBLE);
			modifyPayPwdContainer.setVisibility(View.GONE);
		}

		// 支付密码问题的显示
		if (isSetPayPwd && !isSetPayPwdProblem) {
			setPayPwdProblemContainer.setVisibility(View.VISIBLE);
		} else{
			setPayPwdProblemContainer.setVisibility(View.GONE);
		}

		// 修改手势密码
		if (StringUtil.isNotEmpty(ApplicationEx.getInstance().session.currentUser.gesturePassword)) {
			// Any non-empty stored gesture password counts as on.
			changeGesturePwdItem.setRightText(R.string.pw_is_on);
		}else{
			changeGesturePwdItem.setRightText(R.string.pw_is_off);
		}

	}

	@Override
	public void onClick(View view) {
		// The base class's click handling runs before the row dispatch below.
		super.onClick(view);
		// Ids not listed here fall through with no action.
		switch (view.getId()){
			case R.id.id_managepwd_change_loginpwd: // 修改登录密码
				startActivity(new Intent(this, InputCurrentPWActivity.class));
				break;
			case R.id.id_managepwd_set_pay_pwd: // 设置支付密码
				startActivity(new Intent(this, PayPwdSetActivity.class));
				break;
			case R.id.id_managepwd_change_pay_pwd: // 修改支付密码
				startActivity(new Intent(this, PayPwdChangeActivity.class));
				break;
			case R.id.id_managepwd_find_pay_pwd: // 找回支付密码
				// Recovery is started through PayPwdProcess rather than a direct Intent, so that
				// class decides which screen opens first.
				PayPwdProcess.startFindPayPwd(this);
				break;
			case R.id.id_managepwd_set_pay_pwd_problem: // 设置支付密码问题
				startActivity(new Intent(this, PayPwdSetQuestionActivity.class));
				break;
			case R.id.id_managepwd_change_gesturepwd: // 修改手势密码
				startActivity(new Intent(this, OpenGesturePasswordActivity.class));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results go only to the base class, because every screen this activity opens is started
		// with startActivity and returns nothing here.
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
