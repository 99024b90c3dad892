package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/**
 * Stand-in for the host platform's resource texts: the text given is the text used; with
 * arguments it is formatted {@link MessageFormat}-style.
 */
public class ResManager {

    public static String loadKDString(String text, String resId, String project) {
        return text;
    }

    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
