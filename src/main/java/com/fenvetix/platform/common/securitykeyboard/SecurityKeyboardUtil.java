/*
 * A static factory that makes the package-private SecurityKeyboardManager constructor usable from
 * outside this package.
 */
package com.fenvetix.platform.common.securitykeyboard;

/**
 * 安全键盘
 */
public class SecurityKeyboardUtil {
    public static SecurityKeyboardManager createKeyboardManager(SecurityEditText editText, String scene) {
        return new SecurityKeyboardManager(editText, scene);
    }
}
