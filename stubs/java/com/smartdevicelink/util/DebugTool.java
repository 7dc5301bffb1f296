/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.util;

import android.util.Log;

/**
 * Writes the library's diagnostics to the Android log.
 */
public class DebugTool {

    private static final String TAG = "SdlProxy";

    public static void logError(String msg, Throwable ex) {
        Log.e(TAG, msg, ex);
    }
}
