package com.belbetia.belbetia_app.utils;

import android.os.Build;

/**
 * Checks whether the device runs at least the named Android API level.
 */
public class APIChecker {

    public static boolean isAPI19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAPI21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
