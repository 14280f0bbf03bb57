/*
 * Kept at runtime, so it can be read by reflection, and only type declarations may carry it.
 */
package galnofen.android.impl.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a plugin class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {

    boolean preload() default false;

    /**
     * Has no default, so every use must give it.
     */
    String version();

    int minimumOSVersion() default 0;
}
