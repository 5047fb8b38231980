/*
 * Turns seek bar movement into one of five fixed limits (100, 200, 300, 500 or 1000), stores it in
 * the activity's selectedAmount and shows it in the prompt text, highlighted in red.
 */
package com.fenvetix.dongsheng.activity.setting.passwordswitch;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.widget.SeekBar;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.StringUtil;

class PasswordSwitchActivity$5 implements SeekBar.OnSeekBarChangeListener {
    final PasswordSwitchActivity activity;

    PasswordSwitchActivity$5(PasswordSwitchActivity activity) {
        this.activity = activity;

    }

    // Maps the seek bar position to one of the fixed amounts
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        SpannableStringBuilder spannableStringBuilder = null;
        // The bar is split into bands of twenty, each closed at the top: 20 still gives 100, 21
        // gives 200, and 55 falls in the 41 to 60 band and gives 300.
        if (progress <= 20) {
            activity.selectedAmount = 100;
            spannableStringBuilder = StringUtil.highlight(activity.getString(R.string.pay_amount_no_password, "100"), "100元", Color.RED);
        }
        if (progress <= 40 && progress > 20) {
            activity.selectedAmount = 200;
            spannableStringBuilder = StringUtil.highlight(activity.getString(R.string.pay_amount_no_password, "200"), "200元", Color.RED);
        }
        if (progress <= 60 && progress > 40) {
            activity.selectedAmount = 300;
            spannableStringBuilder = StringUtil.highlight(activity.getString(R.string.pay_amount_no_password, "300"), "300元", Color.RED);
        }
        if (progress <= 80 && progress > 60) {
            activity.selectedAmount = 500;
            spannableStringBuilder = StringUtil.highlight(activity.getString(R.string.pay_amount_no_password, "500"), "500元", Color.RED);
        }
        if (progress <= 100 && progress > 80) {
            activity.selectedAmount = 1000;
            spannableStringBuilder = StringUtil.highlight(activity.getString(R.string.pay_amount_no_password, "1000"), "1000元", Color.RED);
        }
        // A progress outside 0 to 100 matches no band, so the text is set from a null builder and
        // selectedAmount keeps its previous value.
        activity.payPromptText.setText(spannableStringBuilder);
    }

    /**
     * Only progress changes matter, so the start and end of a touch need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
