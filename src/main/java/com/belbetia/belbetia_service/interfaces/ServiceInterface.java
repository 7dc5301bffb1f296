/*
 * Lets a service be shut down and asked whether it already is.
 */
package com.belbetia.belbetia_service.interfaces;

public interface ServiceInterface {
    boolean isShutdown();

    void shutdown();
}
