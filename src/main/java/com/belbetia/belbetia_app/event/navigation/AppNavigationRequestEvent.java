/*
 * Carries a request to open another screen: the activity to start from, the class to open and a
 * Bundle to pass along, all fixed in the constructor and only read afterwards.
 */
package com.belbetia.belbetia_app.event.navigation;

import android.app.Activity;
import android.os.Bundle;

public class AppNavigationRequestEvent {

    private Activity parent;

    private Class navigateTo;

    private Bundle bundle;

    public AppNavigationRequestEvent(Activity parent, Class navigateTo, Bundle bundle) {
        this.parent = parent;
        this.navigateTo = navigateTo;
        this.bundle = bundle;
    }

    public Class getNavigateTo() {
        return navigateTo;
    }

    public Activity getParent() {
        return parent;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
