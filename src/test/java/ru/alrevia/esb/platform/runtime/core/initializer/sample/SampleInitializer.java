package ru.alrevia.esb.platform.runtime.core.initializer.sample;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import ru.alrevia.esb.platform.runtime.core.initializer.api.AbstractStandaloneInitializer;
import ru.alrevia.esb.platform.runtime.core.initializer.api.StandaloneInitializer;

/**
 * Activator of the tests' own bundle: registers itself with no bundle context given.
 */
@StandaloneInitializer(id = "sample")
public class SampleInitializer extends AbstractStandaloneInitializer implements BundleActivator {

    @Override
    public void start(BundleContext context) {
        // No context was passed in, so registration goes through the API bundle's own context, as
        // the tests expect.
        register();
    }

    @Override
    public void stop(BundleContext context) {
    }

}
