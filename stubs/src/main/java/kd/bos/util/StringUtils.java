package kd.bos.util;

/**
 * Stand-in for the host platform's second set of text helpers.
 */
public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
