/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCStruct;
import com.smartdevicelink.proxy.rpc.enums.ImageType;

/**
 * An image on the head unit: the name of a file the app uploaded (PutFile), and its kind.
 */
public class Image extends RPCStruct {

    public String getValue() {
        return (String) getParameters("value");
    }

    public void setValue(String value) {
        setParameters("value", value);
    }

    public ImageType getImageType() {
        return (ImageType) getParameters("imageType");
    }

    public void setImageType(ImageType imageType) {
        setParameters("imageType", imageType);
    }
}
