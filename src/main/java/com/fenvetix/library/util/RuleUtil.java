/*
 * Supplies a one-element length filter for input fields. It also grades a password by how many
 * character kinds it mixes and returns the grade in a small holder object.
 */
package com.fenvetix.library.util;

import android.text.InputFilter;

/**
 * 输入规则
 */
public class RuleUtil {

    public static InputFilter[] getLengthFilters(int maxLength) {
        return new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
    }

    /**
     * 密码强度: the number of kinds among digits, letters and other characters, 1 (weak) to 3
     * (strong); 0 for an empty password.
     */
    public static PasswordStrength checkPassword(String password) {
        boolean digit = false, letter = false, other = false;
        // A null password skips the loop, so every flag stays false and the level is 0, the same
        // as for an empty one.
        for (int i = 0; password != null && i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= '0' && c <= '9')
                digit = true;
            else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                letter = true;
            else
                other = true;
        }
        PasswordStrength strength = new PasswordStrength();
        // Example: "abc123" sets letter and digit, giving level 2; "abc123!" gives 3.
        strength.level = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        return strength;
    }

    public static class PasswordStrength {
        public int level;
    }
}
