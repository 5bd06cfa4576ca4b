/*
 * Appends key then value to the caller's builder, changing it, and returns the builder's whole
 * text.
 */
package com.fenvozo.auth.ui;

public final class StringBuilderUtil {

    public static String appendPair(StringBuilder builder, String key, String value) {
        return builder.append(key).append(value).toString();
    }
}
