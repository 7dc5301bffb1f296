/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.transport;

import android.content.Context;

/**
 * Says the proxy reaches the head unit through the router service shared by the SDL apps on the
 * phone, for the app with this ID.
 */
public class MultiplexTransportConfig {

    private final Context context;
    private final String appId;

    public MultiplexTransportConfig(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }
}
