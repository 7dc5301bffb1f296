/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;

import java.util.List;

public class OnPermissionsChange extends RPCNotification {

    public OnPermissionsChange() {
        super("OnPermissionsChange");
    }

    @SuppressWarnings("unchecked")
    public List<PermissionItem> getPermissionItem() {
        return (List<PermissionItem>) getParameters("permissionItem");
    }

    public void setPermissionItem(List<PermissionItem> permissionItem) {
        setParameters("permissionItem", permissionItem);
    }
}
