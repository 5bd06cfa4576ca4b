/*
 * Appends arg to base through a StringBuilder, so a null arg becomes the text null.
 */
package com.fenvozo.auth.ui;

public final class StringConcatUtil {

    public static String concat(String base, Object arg) {
        return new StringBuilder(base).append(arg).toString();
    }
}
