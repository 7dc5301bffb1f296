/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc.enums;

/**
 * Prerecorded head-unit sounds; toString() is the sound's name on the head unit.
 */
public enum Jingle {
    POSITIVE("POSITIVE_JINGLE");

    private final String value;

    Jingle(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
