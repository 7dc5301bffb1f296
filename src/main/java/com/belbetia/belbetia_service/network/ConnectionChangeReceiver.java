/*
 * Forwards every broadcast it receives, whatever the intent, to the NetworkService singleton,
 * which re-reads the active network and decides whether to post an event.
 */
package com.belbetia.belbetia_service.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkService.getInstance().update();
    }
}
