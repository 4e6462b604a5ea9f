/*
 * Holds the state shared by Initializer implementations: an id that defaults to the concrete
 * class's fully qualified name, and a bundle context from which the bundle id and symbolic name
 * are read. Subclasses supply init and reinit.
 */
package ru.alrevia.esb.platform.runtime.core.initializer.api;

import org.osgi.framework.BundleContext;

/**
 * Initializer base implementation. Contains initializer scoped properties only
 * (bundle properties, initialization chain identification, etc). Initialization
 * logic is responsibility of specific implementation.
 */
public abstract class AbstractInitializer implements Initializer {

    protected String initializerId;
    protected BundleContext bundleContext;

    public AbstractInitializer() {
        initializerId = this.getClass().getName();
    }

    @Override
    public void setBundleContext(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

    @Override
    public long getBundleId() {
        // Both bundle getters dereference bundleContext, so setBundleContext must be called first
        // or a NullPointerException follows.
        return bundleContext.getBundle().getBundleId();
    }

    @Override
    public String getBundleName() {
        return bundleContext.getBundle().getSymbolicName();
    }

    @Override
    public void setInitializerId(String initializerId) {
        this.initializerId = initializerId;
    }

    @Override
    public String getInitializerId() {
        return initializerId;
    }

    @Override
    public void setCallback(Callback callback) {
    }

}
