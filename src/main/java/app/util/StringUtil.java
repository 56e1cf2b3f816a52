/*
 * Returns a new mutable StringBuilder holding start as its initial text.
 */
package app.util;

public class StringUtil {
    public static StringBuilder stringBuilder(String start) {
        return new StringBuilder(start);
    }
}
