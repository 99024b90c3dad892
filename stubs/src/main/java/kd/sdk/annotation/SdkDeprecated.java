package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for the host platform's mark of a deprecated SDK type or method.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface SdkDeprecated {
}
