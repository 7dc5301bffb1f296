/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;

public class OnLockScreenStatus extends RPCNotification {

    public OnLockScreenStatus() {
        super("OnLockScreenStatus");
    }

    public LockScreenStatus getShowLockScreen() {
        return (LockScreenStatus) getParameters("showLockScreen");
    }

    public void setShowLockScreen(LockScreenStatus showLockScreen) {
        setParameters("showLockScreen", showLockScreen);
    }
}
