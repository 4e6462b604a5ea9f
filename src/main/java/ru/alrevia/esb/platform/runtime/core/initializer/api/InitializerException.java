/*
 * A checked exception that copies the failing initializer's bundle id, bundle name and initializer
 * id when it is built, next to a separate free-form description.
 */
package ru.alrevia.esb.platform.runtime.core.initializer.api;

public class InitializerException extends Exception {

    private static final long serialVersionUID = -7112390630151310687L;
    
    protected long bundleId;
    protected String bundleName;

    protected String initializerId;
    protected String description;

    public InitializerException(Initializer initializer, String message, String description, Throwable cause) {
        super(message, cause);

        // The constructor calls back into the initializer, so a null initializer throws
        // NullPointerException. With AbstractInitializer, its bundle context must already be set.
        this.bundleId = initializer.getBundleId();
        this.bundleName = initializer.getBundleName();

        this.initializerId = initializer.getInitializerId();
        this.description = description;
    }

    public long getBundleId() {
        return bundleId;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getInitializerId() {
        return initializerId;
    }

    public String getDescription() {
        return description;
    }
}
