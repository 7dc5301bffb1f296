/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

import java.util.List;

public class AddCommand extends RPCRequest {

    public AddCommand() {
        super("AddCommand");
    }

    public Integer getCmdID() {
        return (Integer) getParameters("cmdID");
    }

    public void setCmdID(Integer cmdID) {
        setParameters("cmdID", cmdID);
    }

    public MenuParams getMenuParams() {
        return (MenuParams) getParameters("menuParams");
    }

    public void setMenuParams(MenuParams menuParams) {
        setParameters("menuParams", menuParams);
    }

    @SuppressWarnings("unchecked")
    public List<String> getVrCommands() {
        return (List<String>) getParameters("vrCommands");
    }

    public void setVrCommands(List<String> vrCommands) {
        setParameters("vrCommands", vrCommands);
    }
}
