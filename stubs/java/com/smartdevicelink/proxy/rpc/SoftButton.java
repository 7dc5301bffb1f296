/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCStruct;
import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.enums.SystemAction;

/**
 * A button on the head unit's screen; a press comes back as OnButtonPress with this ID as custom
 * button name.
 */
public class SoftButton extends RPCStruct {

    public Integer getSoftButtonID() {
        return (Integer) getParameters("softButtonID");
    }

    public void setSoftButtonID(Integer softButtonID) {
        setParameters("softButtonID", softButtonID);
    }

    public String getText() {
        return (String) getParameters("text");
    }

    public void setText(String text) {
        setParameters("text", text);
    }

    public SoftButtonType getType() {
        return (SoftButtonType) getParameters("type");
    }

    public void setType(SoftButtonType type) {
        setParameters("type", type);
    }

    public Image getImage() {
        return (Image) getParameters("image");
    }

    public void setImage(Image image) {
        setParameters("image", image);
    }

    public SystemAction getSystemAction() {
        return (SystemAction) getParameters("systemAction");
    }

    public void setSystemAction(SystemAction systemAction) {
        setParameters("systemAction", systemAction);
    }
}
