/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

import java.util.List;

public class ScrollableMessage extends RPCRequest {

    public ScrollableMessage() {
        super("ScrollableMessage");
    }

    public String getScrollableMessageBody() {
        return (String) getParameters("scrollableMessageBody");
    }

    public void setScrollableMessageBody(String scrollableMessageBody) {
        setParameters("scrollableMessageBody", scrollableMessageBody);
    }

    @SuppressWarnings("unchecked")
    public List<SoftButton> getSoftButtons() {
        return (List<SoftButton>) getParameters("softButtons");
    }

    public void setSoftButtons(List<SoftButton> softButtons) {
        setParameters("softButtons", softButtons);
    }
}
