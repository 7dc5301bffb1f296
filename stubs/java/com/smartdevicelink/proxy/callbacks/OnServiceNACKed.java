/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.callbacks;

/**
 * Tells the app that the head unit refused to start a service session. The project only logs it.
 */
public class OnServiceNACKed {
}
