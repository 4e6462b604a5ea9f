package ru.alrevia.esb.platform.runtime.core.initializer.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation marks initializer as 'standalone'. 'Standalone' does not implement {@link Initializer} interface
 * and gets its id from this annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface StandaloneInitializer {
    // Read reflectively in AbstractStandaloneInitializer's constructor, which needs RUNTIME
    // retention; becomes the registered "id" service property.
    String id();
}
