/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.enums.Result;

/**
 * The head unit's answer to a request: the request's correlation ID, success, a result code and an
 * optional info text. Success and result code are plain values ("success", "resultCode"), so
 * getParameters reads them too.
 */
public class RPCResponse extends RPCMessage {

    private Integer correlationID;

    public RPCResponse(String functionName) {
        super(functionName);
    }

    public Integer getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(Integer correlationID) {
        this.correlationID = correlationID;
    }

    public Boolean getSuccess() {
        return (Boolean) getParameters("success");
    }

    public void setSuccess(Boolean success) {
        setParameters("success", success);
    }

    public Result getResultCode() {
        return (Result) getParameters("resultCode");
    }

    public void setResultCode(Result resultCode) {
        setParameters("resultCode", resultCode);
    }

    public String getInfo() {
        return (String) getParameters("info");
    }

    public void setInfo(String info) {
        setParameters("info", info);
    }
}
