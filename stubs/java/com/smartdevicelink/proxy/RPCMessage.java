/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy;

/**
 * A request, response or notification, named by its function (e.g. "Show").
 */
public class RPCMessage extends RPCStruct {

    private final String functionName;

    public RPCMessage(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }
}
