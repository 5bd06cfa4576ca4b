/*
 * Joins a string and the text form of any object through one StringBuilder.
 */
package com.fenvozo.auth.ui;

public final class ConcatUtils {
    public static String concat(final String s, final Object o) {
        return new StringBuilder(s).append(o).toString();
    }
}
