/*
 * Extends the platform activity lifecycle callbacks with app-level events: background transitions,
 * app start and termination, each given the activity involved.
 */
package com.belbetia.belbetia_service.navigation;

import android.app.Activity;
import android.app.Application;

public interface ActivityLifecycleInterface extends Application.ActivityLifecycleCallbacks {

    void onComingFromBackground(Activity activity);

    void onGoingToBackground(Activity activity);

    void onAppStarted(Activity activity);

    void onAppTerminated(Activity activity);
}
