/*
 * Null-safe checks for empty strings and for strings with only whitespace.
 */
package app.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.equals("");
    }

    public static boolean isBlank(String s) {

        return isEmpty(s) || s.trim().length() == 0;
    }
}
