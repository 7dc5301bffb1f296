/*
 * Base for Firebase messaging services that ties their Android lifecycle to ServiceRegistry and to
 * the shared EventBus. onCreate registers the instance before the platform setup runs, and
 * onDestroy removes it only when its class is still registered. shutdown is separate from
 * onDestroy: it sets a one-way flag and unsubscribes from the bus. Logging, bus access and the
 * current user are thin delegations to singletons.
 */
package com.belbetia.belbetia_service;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.model.user.User;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.interfaces.ServiceInterface;
import com.belbetia.belbetia_service.user.UserService;

import org.greenrobot.eventbus.EventBus;

/***
 *  Abstract class that serves as a root class for all the Service implementations.
 */

public abstract class BaseFirebaseService extends FirebaseMessagingService implements ServiceInterface {

    private boolean isShuttedDown = false;

    public void shutdown() {
        log();
        isShuttedDown = true;
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }
    }

    public boolean isShutdown() {
        return isShuttedDown;
    }

    @Override
    public void onCreate() {
        log();
        // Registration happens before super.onCreate, so the registry knows about this instance
        // while the platform finishes creating it.
        ServiceRegistry.registerService(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        log();
        // The lookup is by class, so any instance of the same concrete class being registered is
        // enough for this instance to be passed to unregisterService.
        if (ServiceRegistry.isRegistered(this.getClass())) {
            ServiceRegistry.unregisterService(this);
        }
        super.onDestroy();
    }

    public Context getContext() {
        // Returns the context held by BelbetiaApplication, not this service instance.
        return BelbetiaApplication.getContext();
    }

    protected void log() {
        Log.functionCall(getClass());
    }

    protected void log(Exception ex) {
        Log.e(ex);
    }

    protected void log(Object value) {
        // Same convention as the other bases: the value is used as the format with one
        // empty-string parameter.
        log(value, "");
    }

    protected void log(Object format, Object... parameters) {
        Log.d(getClass(), format, parameters);
    }

    /* EventBus delegation */

    protected EventBus getEventBus() {
        return EventService.getInstance().getEventBus();
    }
    protected boolean hasSubscriberForEvent(Class<?> event) { return getEventBus().hasSubscriberForEvent(event); }
    protected void postEvent(Object event) {
        getEventBus().post(event);
    }
    protected void postStickyEvent(Object event) {
        getEventBus().postSticky(event);
    }

    /* Service access */
    protected UserService getUserService() {
        return UserService.getInstance();
    }

    protected User getCurrentUser() {
        // Returns whatever UserService currently holds, with no login check here.
        return getUserService().getUser();
    }
}
