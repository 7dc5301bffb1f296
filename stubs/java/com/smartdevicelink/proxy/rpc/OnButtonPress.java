/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;

public class OnButtonPress extends RPCNotification {

    public OnButtonPress() {
        super("OnButtonPress");
    }

    public ButtonName getButtonName() {
        return (ButtonName) getParameters("buttonName");
    }

    public void setButtonName(ButtonName buttonName) {
        setParameters("buttonName", buttonName);
    }

    public Integer getCustomButtonName() {
        return (Integer) getParameters("customButtonName");
    }

    public void setCustomButtonName(Integer customButtonName) {
        setParameters("customButtonName", customButtonName);
    }
}
