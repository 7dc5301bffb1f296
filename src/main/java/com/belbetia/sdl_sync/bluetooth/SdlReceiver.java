/*
 * Broadcast receiver for the SmartDeviceLink transport: it names the app's own router subclass as
 * the local router and, once SDL is enabled, asks SystemService to start the SDL service.
 */
package com.belbetia.sdl_sync.bluetooth;

import android.content.Context;
import android.content.Intent;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_service.system.SystemService;
import com.smartdevicelink.transport.SdlBroadcastReceiver;
import com.smartdevicelink.transport.SdlRouterService;

public class SdlReceiver extends SdlBroadcastReceiver {
    @Override
    public Class<? extends SdlRouterService> defineLocalSdlRouterClass() {
        // Fully qualified because the imported SdlRouterService refers to the library class.
        return com.belbetia.sdl_sync.service.SdlRouterService.class;
    }
    @Override
    public void onSdlEnabled(Context context, Intent intent) {
        Log.d("startSdlService");
        SystemService.getInstance().startSdlService();
    }
}
