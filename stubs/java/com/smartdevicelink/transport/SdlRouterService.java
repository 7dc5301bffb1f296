/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.transport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that holds the one link to the head unit and shares it among the SDL apps on the
 * phone. Here there is no head unit to link to, so it runs and offers no binding.
 */
public class SdlRouterService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
