/*
 * Null-or-empty test for strings.
 */
package com.ixtavio.cmn.an.text;

public final class StringTool {

    public static boolean isNullOrEmpty(String text) {
        // Whitespace counts as text, so " " gives false.
        return text == null || text.length() == 0;
    }
}
