package com.belbetia.belbetia_app.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric records activities started one by one and through execStartActivities, but not
 * through execStartActivitiesAsUser, which android.app.TaskStackBuilder reaches. This records them
 * the same way. Registered in robolectric.properties.
 */
@Implements(value = Instrumentation.class, isInAndroidSdk = false)
public class StartActivitiesShadow extends ShadowInstrumentation {

    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent[] intents, Bundle options, int userId) {
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0;
    }
}
