/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out correlation IDs, each one higher than the last, from one counter for the whole
 * process.
 */
public class CorrelationIdGenerator {

    private static final AtomicInteger lastId = new AtomicInteger(0);

    public static int generateId() {
        return lastId.incrementAndGet();
    }
}
