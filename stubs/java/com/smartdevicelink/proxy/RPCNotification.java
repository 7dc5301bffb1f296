/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy;

/**
 * A message the head unit sends on its own (a button press, a new HMI level, vehicle data, ...).
 */
public class RPCNotification extends RPCMessage {

    public RPCNotification(String functionName) {
        super(functionName);
    }
}
