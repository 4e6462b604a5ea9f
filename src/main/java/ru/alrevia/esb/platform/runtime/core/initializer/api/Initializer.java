package ru.alrevia.esb.platform.runtime.core.initializer.api;

import org.osgi.framework.BundleContext;

public interface Initializer {

    /**
     * Bundle header naming the initializer class.
     */
    public static final String INITIALIZER_CLASS_HEADER = "Alrevia-Initializer-Class";

    /**
     * Keys of the parameters accepted in the initializer query string.
     */
    public static final String INITIALIZER_QUERY_STRING_PARAM_ID = "id";
    public static final String INITIALIZER_QUERY_STRING_PARAM_DEPENDS_ON = "depends-on";
    public static final String INITIALIZER_QUERY_STRING_PARAM_REPEAT = "repeat";
    public static final String INITIALIZER_QUERY_STRING_PARAM_RETRIES = "retries";
    public static final String INITIALIZER_QUERY_STRING_PARAM_INTERVAL = "interval";

    public interface Callback {

        /**
         * AbstractInitializer ignores setCallback, so this is only invoked when a subclass keeps
         * the callback and calls it.
         */
        void inited(Initializer initializer);

    }

    /**
     * Method for initial entities creation.
     */
    void init() throws InitializerException;

    /**
     * Method for reinit entities creation.
     */
    void reinit() throws InitializerException;

    /**
     * Method for setting bundle context.
     */
    void setBundleContext(BundleContext bundleContext);

    /**
     * Method for getting bundle id.
     */
    long getBundleId();

    /**
     * Method for getting bundle name.
     */
    String getBundleName();

    /**
     * Method for setting initializerId.
     */
    void setInitializerId(String initializerId);

    /**
     * Method for getting initializerId.
     */
    String getInitializerId();
    
    /**
     * Method for setting callback
     */
    void setCallback( Callback callback );

}
