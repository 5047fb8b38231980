/*
 * Builds the phone-number step in code: a vertical stack of the number field, a one-pixel divider,
 * a row with the captcha field and its picture, and the agreement text. The views are public final
 * fields with fixed ids, so other code reaches them through the fields or through findViewById. No
 * click, captcha or validation logic is attached here.
 */
package com.fenvetix.platform.activity.login;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.RuleUtil;
import com.fenvetix.ui.component.PhoneNumberInputWatcher;

/**
 * 手机号输入步骤: the mobile number (shown 3-4-4), the image captcha with its picture (tap for a new
 * one) and the service agreement line.
 */
public class InputMobileNumView extends LinearLayout {
    public final EditText mobileEdit;
    public final View captchaDivider;
    public final LinearLayout captchaLayout;
    public final EditText captchaEdit;
    public final ImageView captchaImage;
    public final TextView agreementText;

    public InputMobileNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // density turns the dp sizes below into pixels; 90 dp is 270 px at density 3.0, with the
        // fraction cut off by the int cast.
        float density = getResources().getDisplayMetrics().density;

        mobileEdit = new EditText(context);
        mobileEdit.setId(R.id.id_input_phone_number_editText);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // 13 leaves room for 11 digits plus the two spaces of the 3-4-4 grouping, so the text must
        // go through StringUtil.removeSpaces before PhoneNumberUtil.isMobileNumber accepts it.
        mobileEdit.setFilters(RuleUtil.getLengthFilters(13));
        mobileEdit.addTextChangedListener(new PhoneNumberInputWatcher());
        mobileEdit.setHint(R.string.plat_input_mobile_number);
        addView(mobileEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        captchaDivider = new View(context);
        captchaDivider.setBackgroundColor(Color.LTGRAY);
        // The height of 1 is in raw pixels, not dp, so the line stays one pixel thick on every
        // screen.
        addView(captchaDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        captchaLayout = new LinearLayout(context);
        captchaLayout.setId(R.id.id_verify_layout);
        captchaLayout.setGravity(Gravity.CENTER_VERTICAL);
        captchaEdit = new EditText(context);
        captchaEdit.setId(R.id.plat_activity_verifycode_edit);
        // Captcha input stops at 4 characters.
        captchaEdit.setFilters(RuleUtil.getLengthFilters(4));
        captchaEdit.setHint(R.string.ui_input_your_verifycode);
        // Width 0 with weight 1 lets the field take whatever width the fixed-size picture leaves.
        captchaLayout.addView(captchaEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        captchaImage = new ImageView(context);
        captchaImage.setId(R.id.plat_activity_verify_imageview);
        // No captcha picture is loaded here; the placeholder stays until other code sets one.
        captchaImage.setBackgroundResource(R.drawable.plat_captcha_placeholder);
        captchaLayout.addView(captchaImage, new LayoutParams((int) (90 * density), (int) (36 * density)));
        addView(captchaLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        agreementText = new TextView(context);
        agreementText.setId(R.id.id_service_agreement_TextView);
        agreementText.setPadding(0, (int) (10 * density), 0, 0);
        // Only a 10 dp top gap is set; the text and any link handling are left to the caller.
        addView(agreementText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
