/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class RegisterAppInterface extends RPCRequest {

    public RegisterAppInterface() {
        super("RegisterAppInterface");
    }

    public String getAppID() {
        return (String) getParameters("appID");
    }

    public void setAppID(String appID) {
        setParameters("appID", appID);
    }

    public String getAppName() {
        return (String) getParameters("appName");
    }

    public void setAppName(String appName) {
        setParameters("appName", appName);
    }

    public Boolean getIsMediaApplication() {
        return (Boolean) getParameters("isMediaApplication");
    }

    public void setIsMediaApplication(Boolean isMediaApplication) {
        setParameters("isMediaApplication", isMediaApplication);
    }
}
