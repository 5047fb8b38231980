/*
 * Settings screen for small no-password payments. It loads the session user's on/off flag and
 * amount limit, lets the user change them with a switch and a seek bar, and asks for the account
 * password on leaving if anything changed. The listeners write switchOn and selectedAmount, and
 * confirmExit compares them with the original values captured in initData. A confirmed password
 * starts a check request and then a save request, and the save handler closes the screen. The
 * package-private fields let those listener and handler classes reach this state.
 */
package com.fenvetix.dongsheng.activity.setting.passwordswitch;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.ui.component.LabelSwitch;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;

/**
 * 小额免密支付开关Activity
 */
public class PasswordSwitchActivity extends AppBaseActivity {
    TextView payPromptText;
    private SeekBar amountSeekBar;
    private LabelSwitch passwordSwitch;
    LinearLayout payFreeLayout;
    LinearLayout noPasswordPromptLayout;
    /**
     * These are the starting values that confirmExit uses to detect changes, and originalAmount's
     * 500 is also the default when the user has no saved limit.
     */
    private boolean originalSwitchOn = true;
    boolean switchOn = false;
    private int originalAmount = 500;
    int selectedAmount = 0;

    private NavigationBar$OnNavBarClickListener navBarClickListener = new PasswordSwitchActivity$1(this);

    @Override
    protected final void initData(Bundle bundle) {
        setContentView(R.layout.activity_setting_passwordswitch);
        this.navigationBar.setTitle(R.string.smallnopay);
        this.navigationBar.onNavBarClickListener = this.navBarClickListener;
        amountSeekBar = (SeekBar) findViewById(R.id.myseek);
        this.payPromptText = (TextView) findViewById(R.id.txt_pay_prompt);
        this.payFreeLayout = (LinearLayout) findViewById(R.id.selectPayFreeLayout);
        this.passwordSwitch = (LabelSwitch) findViewById(R.id.id_switch);
        this.noPasswordPromptLayout = (LinearLayout) findViewById(R.id.noPasswordPormptLayout);

        User user = ApplicationEx.getInstance().session.currentUser;
        // A stored amount of zero means no saved limit, so 500 is preselected and originalAmount
        // stays 500; otherwise both start at the stored value.
        if (user.noPasswordAmount == 0) {
            selectedAmount = originalAmount;
        } else {
            originalAmount = (int) user.noPasswordAmount;
            selectedAmount = (int) user.noPasswordAmount;
        }
        if (user.noPasswordEnabled) {
            passwordSwitch.setSwitchStatus(LabelSwitch$ESwitchStatus.ON);
            payFreeLayout.setVisibility(View.VISIBLE);
            noPasswordPromptLayout.setVisibility(View.GONE);
            originalSwitchOn = true;
        } else {
            passwordSwitch.setSwitchStatus(LabelSwitch$ESwitchStatus.OFF);
            payFreeLayout.setVisibility(View.GONE);
            noPasswordPromptLayout.setVisibility(View.VISIBLE);
            originalSwitchOn = false;
        }
        switchOn = originalSwitchOn;
        this.passwordSwitch.onSwitchListener = new PasswordSwitchActivity$4(this);
        // Each progress chosen here lies inside the band that the seek bar listener maps back to
        // the same amount (for example 72 falls in 61 to 80, which gives 500). An unlisted amount
        // shows no text and puts the bar at 0.
        switch (originalAmount) {
            case 100:
                amountSeekBar.setProgress(12);
                payPromptText.setText(StringUtil.highlight(getString(R.string.pay_amount_no_password, "100"), "100元", Color.RED));
                break;
            case 200:
                amountSeekBar.setProgress(32);
                payPromptText.setText(StringUtil.highlight(getString(R.string.pay_amount_no_password, "200"), "200元", Color.RED));
                break;
            case 300:
                amountSeekBar.setProgress(52);
                payPromptText.setText(StringUtil.highlight(getString(R.string.pay_amount_no_password, "300"), "300元", Color.RED));
                break;
            case 500:
                amountSeekBar.setProgress(72);
                payPromptText.setText(StringUtil.highlight(getString(R.string.pay_amount_no_password, "500"), "500元", Color.RED));
                break;
            case 1000:
                amountSeekBar.setProgress(92);
                payPromptText.setText(StringUtil.highlight(getString(R.string.pay_amount_no_password, "1000"), "1000元", Color.RED));
                break;
            default:
                payPromptText.setText("");
                amountSeekBar.setProgress(0);
                break;
        }
        // The listener is registered last, so the progress set above does not go through it;
        // selectedAmount was already set from the user.
        amountSeekBar.setOnSeekBarChangeListener(new PasswordSwitchActivity$5(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that unsaved changes go through the same check as the
        // navigation bar's back item.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final void confirmExit() {
        // A changed switch always asks for the password. With the switch unchanged, it asks only
        // when the amount panel is showing and the amount differs, so an amount moved while the
        // switch stays off is dropped without asking.
        if (originalSwitchOn != switchOn) {
            promptPassword(getString(R.string.save_current_sitting));
        } else if (payFreeLayout.getVisibility() == View.VISIBLE) {
            if (originalAmount != selectedAmount) {
                promptPassword(getString(R.string.save_current_sitting));
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    void promptPassword(String msg) {
        // The confirm handler receives the entered password and starts the server check, and a
        // password-error reply from the server opens this prompt again with its own message.
        DialogController.getInstance().showPasswordInputDialog(this, msg, "", getString(R.string.input_current_fenvetix_password), "", 6, 20, true, false, new PasswordSwitchActivity$2(this));
    }
}
