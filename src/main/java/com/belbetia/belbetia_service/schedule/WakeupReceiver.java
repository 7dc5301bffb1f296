/*
 * Hands each broadcast intent, unchanged, to WakeupJobService as queued work, where it is tracked
 * and handled.
 */
package com.belbetia.belbetia_service.schedule;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressLint("NewApi")
public class WakeupReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        WakeupJobService.enqueueWork(WakeupJobService.class, context, intent);

    }
}
