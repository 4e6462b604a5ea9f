/*
 * Base for initializers that publish themselves as OSGi services under the Initialized interface
 * instead of implementing Initializer. The id comes from the StandaloneInitializer annotation on
 * the concrete class, or from the setter. register() publishes this instance with that id as a
 * service property. It uses the assigned bundle context, or else the context of the bundle holding
 * the API.
 */
package ru.alrevia.esb.platform.runtime.core.initializer.api;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStandaloneInitializer implements Initialized {
    private static final Logger log = LoggerFactory.getLogger(AbstractStandaloneInitializer.class);

    protected String initializerId;
    protected BundleContext bundleContext;
    protected ServiceRegistration<Initialized> serviceRegistration;

    protected AbstractStandaloneInitializer() {
        // getClass() is the runtime subclass and the annotation is not marked inherited, so it
        // must sit on the concrete class itself; otherwise initializerId stays null until
        // setInitializerId is called.
        if (this.getClass().isAnnotationPresent(StandaloneInitializer.class)) {
            StandaloneInitializer anno = this.getClass().getAnnotation(StandaloneInitializer.class);
            this.initializerId = anno.id();
        }
    }

    public String getInitializerId() {
        return initializerId;
    }

    public void setInitializerId(String initializerId) {
        this.initializerId = initializerId;
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }

    public void setBundleContext(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

    protected BundleContext getCurrentBundleContext() {
        if (bundleContext != null) {
            return bundleContext;
        } else {
            // bundle containing the initializer API
            return FrameworkUtil.getBundle(Initialized.class).getBundleContext();
        }
    }

    protected void register() {
        try {
            Dictionary<String, Object> props = new Hashtable<>();
            props.put(Initialized.PROP_INITIALIZER_ID, initializerId);
            // Any failure is only logged, and serviceRegistration keeps its previous value.
            serviceRegistration = getCurrentBundleContext().registerService(Initialized.class, this, props);
        } catch (Exception e) {
            log.error("Error registering service for initializer[" + initializerId + "]", e);
        }
    }

}
