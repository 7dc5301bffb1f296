/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCStruct;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import java.util.List;

/**
 * The HMI levels in which an RPC is allowed.
 */
public class HMIPermissions extends RPCStruct {

    @SuppressWarnings("unchecked")
    public List<HMILevel> getAllowed() {
        return (List<HMILevel>) getParameters("allowed");
    }

    public void setAllowed(List<HMILevel> allowed) {
        setParameters("allowed", allowed);
    }
}
