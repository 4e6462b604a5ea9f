/*
 * A marker service type; PROP_INITIALIZER_ID names the service property holding the id.
 */
package ru.alrevia.esb.platform.runtime.core.initializer.api;

public interface Initialized {
    String PROP_INITIALIZER_ID = "id";
}
