/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy;

/**
 * A request the app sends to the head unit. The head unit answers with a response carrying the
 * same correlation ID.
 */
public class RPCRequest extends RPCMessage {

    private Integer correlationID;

    public RPCRequest(String functionName) {
        super(functionName);
    }

    public Integer getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(Integer correlationID) {
        this.correlationID = correlationID;
    }
}
