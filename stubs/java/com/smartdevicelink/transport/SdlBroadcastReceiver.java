/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.transport;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notices a head unit: when a Bluetooth device connects, it starts the app's local router service
 * and tells the app that SDL is enabled, handing it an Intent (carrying the broadcast's extras) for
 * starting the app's own SDL service. Other broadcasts are ignored.
 */
public abstract class SdlBroadcastReceiver extends BroadcastReceiver {

    public abstract Class<? extends SdlRouterService> defineLocalSdlRouterClass();

    public abstract void onSdlEnabled(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            return;
        }
        context.startService(new Intent(context, defineLocalSdlRouterClass()));

        Intent serviceIntent = new Intent();
        serviceIntent.putExtras(intent);
        onSdlEnabled(context, serviceIntent);
    }
}
