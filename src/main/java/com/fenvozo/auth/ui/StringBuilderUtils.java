package com.fenvozo.auth.ui;

public final class StringBuilderUtils {
    /**
     * Mutates sb and returns its whole content, not just the pair.
     */
    public static String appendPair(final StringBuilder sb, final String s, final String s2) {
        return sb.append(s).append(s2).toString();
    }
}
