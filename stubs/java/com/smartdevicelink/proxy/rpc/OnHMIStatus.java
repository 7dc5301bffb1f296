/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

public class OnHMIStatus extends RPCNotification {

    public OnHMIStatus() {
        super("OnHMIStatus");
    }

    public HMILevel getHmiLevel() {
        return (HMILevel) getParameters("hmiLevel");
    }

    public void setHmiLevel(HMILevel hmiLevel) {
        setParameters("hmiLevel", hmiLevel);
    }

    public Boolean getFirstRun() {
        return (Boolean) getParameters("firstRun");
    }

    public void setFirstRun(Boolean firstRun) {
        setParameters("firstRun", firstRun);
    }
}
