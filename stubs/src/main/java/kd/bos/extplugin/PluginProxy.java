package kd.bos.extplugin;

import java.util.function.Function;

/**
 * Stand-in for the host platform's extension-point proxy. No extension is registered in the
 * stand-in, so calls go to the default instance.
 */
public class PluginProxy<T> {

    private final T defaultInstance;

    private PluginProxy(T defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    public static <T> PluginProxy<T> create(T defaultInstance, Class<T> type, String extPointName, Object filter) {
        return new PluginProxy<>(defaultInstance);
    }

    public <R> R callReplaceIfPresent(Function<T, R> call) {
        return call.apply(defaultInstance);
    }
}
