/*
 * Checks text against a simple address pattern after trimming the spaces around it.
 */
package com.fenvetix.library.util;

import java.util.regex.Pattern;

/**
 * E-mail address checks.
 */
public class EmailUtil {

    /**
     * The domain needs at least one dot, so "a@host" fails; \w matches only ASCII letters, digits
     * and underscore.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** True for a plain address such as name@example.com. */
    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }
}
