/*
 * Account security screen that shows the current account line and the pay-password-free switch,
 * and routes row taps to their screens or to the logout confirmation. Three collaborators share
 * the switch state: AccountSafeActivity$1 handles the tap and asks for the pay password,
 * confirmCallback sends the change request, and responseHandler saves the new flag and redraws
 * through refreshPayPwdSwitch. onAppResume redraws all of this from the session user each time the
 * screen returns.
 */
package com.fenvetix.dongsheng.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.activity.common.LoginOut;
import com.fenvetix.dongsheng.activity.common.LoginOut$1;
import com.fenvetix.dongsheng.activity.setting.accountsafe.PasswordManageActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.SafeCheckActivity;
import com.fenvetix.dongsheng.activity.setting.passwordswitch.PasswordSwitchActivity;
import com.fenvetix.dongsheng.activity.setting.replaceuserphone.ReplaceUserPhoneEfficacyPasswordActivity;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.realname.RealnameActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.DialogController$DialogConfirmClick;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.component.LabelSwitch;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;
import com.fenvetix.ui.component.SingleLineTextView;

public class AccountSafeActivity extends AppBaseActivity implements View.OnClickListener{
    private final String TAG = "AccountSafeActivity";

    private TextView loginNameText;
    private Button logoutButton;
    private SingleLineTextView safeCheckItem;
    private SingleLineTextView realNameItem;
    private SingleLineTextView passwordManageItem;
    private SingleLineTextView noPasswordItem;
    private SingleLineTextView replacePhoneItem;

    private TextView realNameText;
    private TextView noInputPayPwdText;
    /**
     * Package-private because the three helper classes read switchStatus to decide the direction
     * of a change.
     */
    LabelSwitch paymentPasswordSwitch;
    private View.OnClickListener switchClickListener = new AccountSafeActivity$1(this);

    /**
     * Created when the activity is constructed, each bound to this activity, and reused for every
     * toggle.
     */
    DialogController$DialogConfirmClick confirmCallback = new AccountSafeActivity$2(this);
    BusinessResponseHandler responseHandler = new AccountSafeActivity$3(this, this);

    Boolean showUserName;
    private String userName;
    private String loginName;

    /**
     * Static bridge that gives AccountSafeActivity$3 access to the private updatePayPwdSwitch.
     */
    static void refreshPayPwdSwitch(AccountSafeActivity activity, boolean isOn) {
        activity.updatePayPwdSwitch(isOn);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_setting_accountsafe);
        this.navigationBar.setTitle(R.string.accountsafe);

        // Read once at setup, unlike loginName and userName, which onAppResume reads again each
        // time.
        showUserName = ApplicationEx.getInstance().session.currentUser.showUserName; //是否显示用户名

        loginNameText = (TextView)this.findViewById(R.id.tv_accountsafe_loginname);
        safeCheckItem = (SingleLineTextView)this.findViewById(R.id.id_safecheck);
        // The safe-check, no-password and replace-phone rows are hidden here but still get click
        // listeners below; the real-name row is hidden in onAppResume.
        safeCheckItem.setVisibility(View.GONE);
        realNameItem = (SingleLineTextView)this.findViewById(R.id.id_realname);
        realNameText = (TextView)this.findViewById(R.id.tv_realname);
        passwordManageItem = (SingleLineTextView)this.findViewById(R.id.id_passwordmanager);
        paymentPasswordSwitch = (LabelSwitch) this.findViewById(R.id.wont_input_paypwd);
        noInputPayPwdText = (TextView)this.findViewById(R.id.tv_wont_input_paypwd);
        noPasswordItem = (SingleLineTextView)this.findViewById(R.id.id_noPassword);
        noPasswordItem.setVisibility(View.GONE);
        replacePhoneItem = (SingleLineTextView)this.findViewById(R.id.id_replacephonenumber);
        replacePhoneItem.setVisibility(View.GONE);
        logoutButton = (Button)this.findViewById(R.id.plat_logout_button);

        safeCheckItem.setOnClickListener(this);
        realNameItem.setOnClickListener(this);
        passwordManageItem.setOnClickListener(this);
        // The listener is set on the inner switchView, so switch taps go to AccountSafeActivity$1
        // and not through onViewClick.
        paymentPasswordSwitch.switchView.setOnClickListener(switchClickListener);
        noPasswordItem.setOnClickListener(this);
        replacePhoneItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected final void onAppResume() {
        // currentUser is read again on each resume, so a flag saved by responseHandler or another
        // screen appears here.
        User user = ApplicationEx.getInstance().session.currentUser;
        loginName = user.loginName;
        userName = user.customerName;
        // An empty login name only shows a toast and leaves the previous account text in place.
        if (StringUtil.isEmpty(loginName)) {//尚未登录
            ToastUtil.showToast(this, "您尚未登录，请重新登录");
        }else {
            if (showUserName&&StringUtil.isNotEmpty(userName)) { //显示用户名
                loginNameText.setText("当前账户："+loginName+" "+userName);
            }else {
                loginNameText.setText("当前账户："+loginName);
            }
        }

        //隐密免输的状态显示
        if(user.noPasswordEnabled){
            // Kept in step with noPasswordEnabled even while the row is hidden.
            noPasswordItem.setRightText(R.string.pw_is_on);
        }
        else{
            noPasswordItem.setRightText(R.string.pw_is_off);
        }

        //键盘选择
        Window window=getWindow();
        // Set on every resume so the soft keyboard stays hidden whenever the screen returns.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        realNameItem.setVisibility(View.GONE); // 取消实名认证功能
        realNameText.setVisibility(View.GONE);
        // Resyncs the switch from the stored user on each resume. $1, $2 and $3 read switchStatus
        // as the current state, so it must match noPasswordEnabled.
        updatePayPwdSwitch(user.noPasswordEnabled);
    }


    /**
     * Sets the switch state and its caption together; both onAppResume and refreshPayPwdSwitch
     * redraw through here, so the two never drift apart.
     */
    private void updatePayPwdSwitch(boolean isOn){
        if(isOn){
            paymentPasswordSwitch.setSwitchStatus(LabelSwitch$ESwitchStatus.ON);
            noInputPayPwdText.setText(R.string.accountsafe_wont_input_paypwd_on);
        }
        else{
            paymentPasswordSwitch.setSwitchStatus(LabelSwitch$ESwitchStatus.OFF);
            noInputPayPwdText.setText(R.string.accountsafe_wont_input_paypwd_off);
        }
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);

        // Ids of the hidden rows are still handled, so showing a row again needs no change in this
        // switch.
        switch (v.getId()){
            case R.id.id_safecheck:
                startActivity(new Intent(this, SafeCheckActivity.class));
                break;
            case R.id.id_realname:
                Intent it = new Intent(this, RealnameActivity.class);
                startActivity(it);
                break;
            case R.id.id_passwordmanager:
                startActivity(new Intent(this, PasswordManageActivity.class));
                break;
            case R.id.id_noPassword:
                startActivity(new Intent(this, PasswordSwitchActivity.class));
                break;
            case R.id.id_replacephonenumber:
                startActivity(new Intent(this, ReplaceUserPhoneEfficacyPasswordActivity.class));
                break;
            // Logout takes two steps: this case only opens the confirmation dialog, and the button
            // click goes to LoginOut$1 together with a new LoginOut and this activity.
            case R.id.plat_logout_button:
                LoginOut lo = new LoginOut();
                DialogController.getInstance().showAlertDialog(this, null, "确定要退出当前账户？", this.getString(R.string.button_cancel),
                        this.getString(R.string.button_ok), new LoginOut$1(lo, this));


        }
    }
}
