package com.belbetia.sdl_sync.utils;

/**
 * Head unit setup steps an SDL service performs.
 */
public interface SdlListener {

    /**
     * Registers the images that are later uploaded to the head unit.
     */
    void setAppImages();

    /**
     * Uploads the registered images to the head unit.
     */
    void uploadImages();

    /**
     * Reads the head unit's display capabilities.
     */
    void getSyncProperties();

    /**
     * Asks the head unit to show the given display layout (template name).
     */
    void setDisplayLayout(String layout);

    /**
     * Subscribes to the vehicle data the app uses.
     */
    void subscribeVehicleData();
}
