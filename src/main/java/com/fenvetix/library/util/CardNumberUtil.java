/*
 * Validates resident ID numbers and groups bank card digits as they are typed. isIdCardNumber
 * checks the format, then the birth date, then the check character, returning at the first
 * failure. bindEditText attaches a watcher that regroups the text after every edit.
 */
package com.fenvetix.library.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 卡号、身份证号工具
 */
public class CardNumberUtil {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted digit sum modulo 11: remainder 0 gives '1', 2 gives 'X', and 10
     * gives '2'.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 18-digit resident ID: 17 digits, a birth date that parses and is not in the future, and the
     * ISO 7064 check character (digit or X). 15-digit old IDs: digits and a 19yyMMdd birth date.
     *
     * @throws ParseException when the birth date part is not a date
     */
    public static boolean isIdCardNumber(String idCard) throws ParseException {
        if (idCard == null)
            return false;
        String birth;
        if (idCard.matches("\\d{15}")) {
            // Old 15-digit numbers hold the birth date as yyMMdd starting at index 6, so the
            // century is fixed at 19: "800101" becomes "19800101".
            birth = "19" + idCard.substring(6, 12);
        } else if (idCard.matches("\\d{17}[\\dXx]")) {
            birth = idCard.substring(6, 14);
        } else {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing makes a date such as 19990230 throw ParseException instead of
        // rolling over into March; that exception reaches the caller rather than producing false.
        format.setLenient(false);
        Date date = format.parse(birth);
        if (date.after(new Date()))
            return false;
        // 15-digit numbers have no check character, so they pass once the date check succeeds.
        if (idCard.length() == 15)
            return true;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Upper-casing the last character lets a lower-case x match the 'X' in ID_CHECK_CODES.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 银行卡号每4位加一个空格显示，如 "6222 0000 1111 2"
     */
    public static void bindEditText(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text below calls afterTextChanged again; the flag makes that
                // nested call return immediately.
                if (formatting)
                    return;
                // Only spaces are stripped before regrouping, and a space goes before every fourth
                // character, so "622200001" becomes "6222 0000 1". The text is replaced only when
                // it differs, which ends the cycle.
                String digits = s.toString().replace(" ", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0)
                        sb.append(' ');
                    sb.append(digits.charAt(i));
                }
                if (!sb.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), sb.toString());
                    formatting = false;
                }
            }
        });
    }
}
