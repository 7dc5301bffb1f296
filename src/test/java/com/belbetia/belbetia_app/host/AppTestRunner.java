package com.belbetia.belbetia_app.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.TimeZone;

/**
 * Runs each test in a class loader of its own, as a fresh app process: the app keeps its services,
 * session and event bus in static fields, which one process shares across tests otherwise. The JVM's
 * time zone, which some tests set to the car park's, goes back after each test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A name no class has makes this test's configuration, and so its sandbox, its own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected Statement methodBlock(FrameworkMethod method) {
        Statement test = super.methodBlock(method);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                TimeZone machineZone = TimeZone.getDefault();
                try {
                    test.evaluate();
                } finally {
                    TimeZone.setDefault(machineZone);
                }
            }
        };
    }
}
