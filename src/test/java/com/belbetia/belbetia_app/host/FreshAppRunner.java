package com.belbetia.belbetia_app.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test of a class in a sandbox of its own, as if the app's process were started anew for
 * it. Robolectric shares one sandbox (one class loader) among tests of the same configuration, so the
 * app's singletons (services, navigation stack, event bus subscribers) would otherwise carry over
 * from one test to the next. A sandbox is keyed by its instrumentation configuration: naming the
 * test in it gives each test a fresh one. Costs the sandbox setup (about half a minute) per test.
 */
public class FreshAppRunner extends RobolectricTestRunner {

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("fresh-app." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
