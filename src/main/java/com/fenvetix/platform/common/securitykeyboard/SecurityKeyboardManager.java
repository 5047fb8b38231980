/*
 * Pairs one field with a scene key. owns matches the field by identity and the key by string
 * equality, and release empties the field and unlinks both sides, so later reads return "".
 */
package com.fenvetix.platform.common.securitykeyboard;

/**
 * Ties one SecurityEditText to one scene key until release().
 */
public class SecurityKeyboardManager {
    private SecurityEditText editText;
    private final String scene;

    SecurityKeyboardManager(SecurityEditText editText, String scene) {
        this.editText = editText;
        this.scene = scene;
    }

    boolean owns(SecurityEditText edit, String key) {
        return editText == edit && scene.equals(key);
    }

    /**
     * Clears the field and detaches it, so its value can no longer be read.
     */
    public void release() {
        if (editText != null) {
            editText.setText("");
            editText.keyboardManager = null;
            editText = null;
        }
    }
}
