/*
 * Minimal base for plain Android Services: registers each instance with ServiceRegistry on create
 * and removes it on destroy, and provides shared logging and EventBus delegation. shutdown sets a
 * one-way flag and leaves the bus. Unlike the other bases, the lifecycle callbacks here do not
 * log.
 */
package com.belbetia.belbetia_service;

import android.app.Service;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.interfaces.ServiceInterface;

import org.greenrobot.eventbus.EventBus;

/***
 *  Abstract class that serves as a root class for all the Service implementations.
 */

public abstract class BaseService extends Service implements ServiceInterface {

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
        // Registered before super.onCreate so the registry sees the instance while the platform
        // finishes creating it.
        ServiceRegistry.registerService(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unregistered without first checking the registry.
        ServiceRegistry.unregisterService(this);
        super.onDestroy();
    }

    protected void log() {
        Log.functionCall(getClass());
    }

    protected void log(Exception ex) {
        Log.e(ex);
    }

    protected void log(Object value) {
        // The value is used as the format with one empty-string parameter.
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
}
