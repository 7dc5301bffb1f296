/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCStruct;

/**
 * The head unit's permission for one RPC.
 */
public class PermissionItem extends RPCStruct {

    public String getRpcName() {
        return (String) getParameters("rpcName");
    }

    public void setRpcName(String rpcName) {
        setParameters("rpcName", rpcName);
    }

    public HMIPermissions getHMIPermissions() {
        return (HMIPermissions) getParameters("hmiPermissions");
    }

    public void setHMIPermissions(HMIPermissions hmiPermissions) {
        setParameters("hmiPermissions", hmiPermissions);
    }
}
