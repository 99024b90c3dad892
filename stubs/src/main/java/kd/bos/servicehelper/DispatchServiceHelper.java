package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import kd.bos.exception.KDException;

/**
 * Stand-in for the host platform's service dispatcher. The class of service
 * {@code cloud/app/service} is named in the class-path files {@code bizservice.properties} (the
 * application's own services) and {@code bizservice-stubs.properties} (the outside ones); it is
 * made with its no-arg constructor and the public method of that name that accepts the arguments
 * is called.
 */
public class DispatchServiceHelper {

    private static final String[] MAPPINGS = {"bizservice.properties", "bizservice-stubs.properties"};

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        String key = cloudId + "/" + appId + "/" + serviceName;
        String className = serviceClass(key);
        if (className == null) {
            throw new KDException("unknown service: " + key);
        }
        try {
            Class<?> type = Class.forName(className.trim());
            Object service = type.getConstructor().newInstance();
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    return method.invoke(service, args);
                }
            }
            throw new KDException("no method " + methodName + " on service " + key);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new KDException(String.valueOf(cause.getMessage()), cause);
        } catch (ReflectiveOperationException e) {
            throw new KDException("cannot call service " + key + ": " + e, e);
        }
    }

    private static String serviceClass(String key) {
        ClassLoader loader = DispatchServiceHelper.class.getClassLoader();
        for (String mapping : MAPPINGS) {
            try (InputStream in = loader.getResourceAsStream(mapping)) {
                if (in != null) {
                    Properties properties = new Properties();
                    properties.load(in);
                    if (properties.getProperty(key) != null) {
                        return properties.getProperty(key);
                    }
                }
            } catch (IOException e) {
                throw new KDException("cannot read " + mapping, e);
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> boxed = MethodType.methodType(types[i]).wrap().returnType();
            if (args[i] == null ? types[i].isPrimitive() : !boxed.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
