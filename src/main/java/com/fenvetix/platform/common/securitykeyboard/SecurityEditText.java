/*
 * A password-type EditText that yields its text through getInputText only when the caller passes
 * the scene key of the SecurityKeyboardManager attached to this field. Callers must assign the
 * public keyboardManager field with the manager created for this field, and
 * SecurityKeyboardManager.release sets it back to null.
 */
package com.fenvetix.platform.common.securitykeyboard;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 安全密码输入框: a password field whose value is handed out only for the scene key that its
 * keyboard manager was created with.
 */
public class SecurityEditText extends EditText {
    public SecurityKeyboardManager keyboardManager;

    public SecurityEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * The typed value, or "" when no keyboard manager is attached or the key is not its scene.
     */
    public String getInputText(String key) {
        // owns also checks that the manager was created for this very field, so a manager attached
        // to some other field yields "".
        if (keyboardManager == null || !keyboardManager.owns(this, key))
            return "";
        return getText().toString();
    }

    public void showKeyboard() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
}
