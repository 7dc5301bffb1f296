/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCStruct;

import java.util.List;

/**
 * What the head unit's display offers; the app reads the layout templates it may ask for.
 */
public class DisplayCapabilities extends RPCStruct {

    @SuppressWarnings("unchecked")
    public List<String> getTemplatesAvailable() {
        return (List<String>) getParameters("templatesAvailable");
    }

    public void setTemplatesAvailable(List<String> templatesAvailable) {
        setParameters("templatesAvailable", templatesAvailable);
    }
}
