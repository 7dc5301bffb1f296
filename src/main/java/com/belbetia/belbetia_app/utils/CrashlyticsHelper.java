package com.belbetia.belbetia_app.utils;

import android.content.Context;

import com.belbetia.logger.Log;

/**
 * Crash reporting entry points. Crashlytics is not part of this build: reported exceptions go to
 * the app log as errors.
 */
public class CrashlyticsHelper {

    public static void init(Context context) {
        Log.functionCall(CrashlyticsHelper.class);
    }

    public static void logException(Exception e) {
        Log.e(CrashlyticsHelper.class, e);
    }
}
