/*
 * Stacks two password fields built the same way. Construction order puts the password above its
 * confirmation. Hints are set afterwards through the two setters, and clear empties both fields.
 */
package com.fenvetix.platform.activity.login;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.RuleUtil;

/**
 * 设置密码步骤: the new password and its confirmation, at most 20 characters each.
 */
public class ResetPasswordView extends LinearLayout {
    public final EditText passwordEdit;
    public final EditText confirmPasswordEdit;

    public ResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        passwordEdit = passwordField(context, R.id.id_register_password_layout);
        confirmPasswordEdit = passwordField(context, R.id.id_register_confim_password_layout);
    }

    /**
     * Sets the id, masks the input, applies the length filter, adds the field to this layout and
     * returns it, so the call order in the constructor decides the on-screen order.
     */
    private EditText passwordField(Context context, int id) {
        EditText edit = new EditText(context);
        edit.setId(id);
        // The password variation only applies together with TYPE_CLASS_TEXT, so both bits are set.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.setFilters(RuleUtil.getLengthFilters(20));
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return edit;
    }

    public void setPasswordHint(int resId) {
        passwordEdit.setHint(resId);
    }

    public void setConfirmPasswordHint(int resId) {
        confirmPasswordEdit.setHint(resId);
    }

    public void clear() {
        // Empties both fields so no earlier input remains; the hints are kept.
        passwordEdit.setText("");
        confirmPasswordEdit.setText("");
    }
}
