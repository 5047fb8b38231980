/*
 * After every edit, strips the spaces and puts them back before the 4th and 8th digits.
 */
package com.fenvetix.ui.component;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 手机号输入格式化: shows the number as 3-4-4 groups, "138 0013 8000" (13 characters).
 */
public class PhoneNumberInputWatcher implements TextWatcher {
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below runs afterTextChanged again; this flag makes that nested call return
        // at once.
        if (formatting)
            return;
        String digits = s.toString().replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7)
                sb.append(' ');
            sb.append(digits.charAt(i));
        }
        // Replaces only when grouping changes the text, e.g. 13800 becomes 138 00, while 138 00 is
        // left alone.
        if (!sb.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), sb.toString());
            formatting = false;
        }
    }
}
