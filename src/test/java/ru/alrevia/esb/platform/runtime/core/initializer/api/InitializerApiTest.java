/*
 * Tests the initializer API inside a real embedded Felix OSGi framework that is started once for
 * the whole class. Setup installs the compiled API classes as one bundle and a second bundle,
 * built on the fly around SampleInitializer, whose activator registers an Initialized service.
 * Tests look up Initialized services by LDAP filter through the system bundle's context, which
 * sees every bundle's registrations. They check initializer ids, bundle ownership, the callback
 * and exception details. The framework and both bundles are shared static state that outlives each
 * test, so registerPublishesInGivenBundle unregisters what it registers.
 */
package ru.alrevia.esb.platform.runtime.core.initializer.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.slf4j.LoggerFactory;

import ru.alrevia.esb.platform.runtime.core.initializer.sample.SampleInitializer;

class InitializerApiTest {

    /**
     * Shared by all tests; it holds both the framework cache and sample.jar.
     */
    @TempDir
    static Path dir;

    static Framework framework;
    static Bundle apiBundle;
    static Bundle sampleBundle;

    /**
     * Minimal concrete initializer with no annotation, used to test base-class behaviour without
     * registering anything.
     */
    static class Plain extends AbstractInitializer {
        @Override
        public void init() {
        }

        @Override
        public void reinit() {
        }
    }

    /**
     * The id "x" is what registerPublishesInGivenBundle filters on.
     */
    @StandaloneInitializer(id = "x")
    static class Marked extends AbstractStandaloneInitializer {
    }

    /**
     * Without the annotation, register has no id to publish under.
     */
    static class Unmarked extends AbstractStandaloneInitializer {
    }

    @BeforeAll
    static void startFramework() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("cache").toString());
        // Wipes the cache on first init, so bundles left over from an earlier run are not
        // reloaded.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // Exports org.slf4j from the test classpath through the system bundle, at the version of
        // the loaded LoggerFactory, so that bundles importing it can resolve.
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
                "org.slf4j;version=" + LoggerFactory.class.getPackage().getImplementationVersion());
        framework = new FrameworkFactory().newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        // The reference: prefix makes Felix use the build output directory in place instead of
        // copying it. This relies on target/classes existing relative to the working directory.
        apiBundle = context.installBundle("reference:file:" + new File("target/classes").getAbsolutePath());
        apiBundle.start();
        // Started after apiBundle is active, because the sample's activator registers through the
        // API bundle's context.
        sampleBundle = context.installBundle(sampleJar().toUri().toString());
        sampleBundle.start();
    }

    /** The tests' own bundle: SampleInitializer as its activator, importing the API package. */
    static Path sampleJar() throws Exception {
        // Resource path of the compiled class, e.g.
        // ru/alrevia/esb/platform/runtime/core/initializer/sample/SampleInitializer.class.
        String name = SampleInitializer.class.getName().replace('.', '/') + ".class";
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
        main.putValue(Constants.BUNDLE_SYMBOLICNAME, "sample");
        main.putValue(Constants.BUNDLE_ACTIVATOR, SampleInitializer.class.getName());
        // Importing the API package makes the jar's SampleInitializer link against the API
        // bundle's classes.
        main.putValue(Constants.IMPORT_PACKAGE, "org.osgi.framework," + Initialized.class.getPackage().getName());
        Path jar = dir.resolve("sample.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), manifest)) {
            out.putNextEntry(new JarEntry(name));
            // Copies only that one class file, which must resolve to a file on disk.
            Files.copy(Paths.get(SampleInitializer.class.getClassLoader().getResource(name).toURI()), out);
        }
        return jar;
    }

    @AfterAll
    static void stopFramework() throws Exception {
        framework.stop();
        // Waits at most 10000 ms for shutdown.
        framework.waitForStop(10000);
    }

    /**
     * Searches registrations of all bundles. Per OSGi, it returns null rather than an empty array
     * when nothing matches.
     */
    static ServiceReference<?>[] initialized(String filter) throws Exception {
        return framework.getBundleContext().getAllServiceReferences(Initialized.class.getName(), filter);
    }

    @Test
    void apiBundleStartsAndRegistersThroughItsOwnContext() throws Exception {
        assertEquals(Bundle.ACTIVE, apiBundle.getState());
        assertEquals(Bundle.ACTIVE, sampleBundle.getState());
        ServiceReference<?>[] refs = initialized("(id=sample)");
        assertEquals(1, refs.length);
        // The sample registered with no context given, yet the owner is apiBundle, so registration
        // fell back to the API bundle's context.
        assertEquals(apiBundle, refs[0].getBundle());
    }

    @Test
    void initializerIdAndBundle() throws Exception {
        Plain initializer = new Plain();
        assertEquals(Plain.class.getName(), initializer.getInitializerId());
        initializer.setInitializerId("chain-1");
        assertEquals("chain-1", initializer.getInitializerId());

        initializer.setBundleContext(sampleBundle.getBundleContext());
        assertEquals(sampleBundle.getBundleId(), initializer.getBundleId());
        assertEquals("sample", initializer.getBundleName());

        // Fails the test if it is ever invoked.
        Initializer.Callback callback = i -> fail("callback called");
        initializer.setCallback(callback);
        // No field declared on AbstractInitializer may hold the callback after setCallback.
        for (Field field : AbstractInitializer.class.getDeclaredFields()) {
            assertNotSame(callback, field.get(initializer));
        }
    }

    @Test
    void registerPublishesInGivenBundle() throws Exception {
        Marked initializer = new Marked();
        initializer.setBundleContext(sampleBundle.getBundleContext());
        initializer.register();
        ServiceReference<?>[] refs = initialized("(id=x)");
        assertEquals(1, refs.length);
        assertEquals(sampleBundle, refs[0].getBundle());
        // The system context gets back the very instance that was registered.
        assertSame(initializer, framework.getBundleContext().getService(refs[0]));
        initializer.serviceRegistration.unregister();
    }

    @Test
    void registerWithoutIdLogsAndRegistersNothing() throws Exception {
        // Counts every Initialized service, so any stray registration would show up as a
        // difference.
        int before = initialized(null).length;
        Unmarked initializer = new Unmarked();
        initializer.setBundleContext(sampleBundle.getBundleContext());
        initializer.register();
        assertNull(initializer.serviceRegistration);
        assertEquals(before, initialized(null).length);
    }

    @Test
    void exceptionCarriesInitializerDetails() {
        Plain initializer = new Plain();
        initializer.setBundleContext(sampleBundle.getBundleContext());
        Throwable cause = new IllegalStateException();
        // Bundle id, bundle name and initializer id are all taken from the initializer passed in.
        InitializerException e = new InitializerException(initializer, "failed", "step 2", cause);
        assertEquals("failed", e.getMessage());
        assertSame(cause, e.getCause());
        assertEquals("step 2", e.getDescription());
        assertEquals(sampleBundle.getBundleId(), e.getBundleId());
        assertEquals("sample", e.getBundleName());
        assertEquals(Plain.class.getName(), e.getInitializerId());
    }

}
