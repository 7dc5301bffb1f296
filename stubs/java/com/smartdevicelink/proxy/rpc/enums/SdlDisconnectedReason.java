/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc.enums;

/**
 * Why the proxy lost the head unit. The project only passes it through (onProxyClosed), naming no
 * value, so none is declared; a test delivering onProxyClosed passes null.
 */
public enum SdlDisconnectedReason {
}
