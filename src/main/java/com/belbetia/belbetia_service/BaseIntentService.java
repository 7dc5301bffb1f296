/*
 * Base for IntentService subclasses: registers each instance with ServiceRegistry in onCreate,
 * removes it in onDestroy, and logs every start and each handled intent. Service getters go
 * through ServiceFactory, casting its generic result to the concrete type. shutdown only sets a
 * one-way flag and leaves the EventBus; it does not stop the service. Logging and bus delegation
 * match the other base classes.
 */
package com.belbetia.belbetia_service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.interfaces.ServiceInterface;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.UserService;

import org.greenrobot.eventbus.EventBus;

/***
 *  Abstract class that serves as a root class for all the Service implementations.
 */

public abstract class BaseIntentService extends IntentService implements ServiceInterface {

    private boolean isShuttedDown = false;

    /**
     * name is passed on to IntentService, which uses it for its worker thread, and is also logged
     * once at construction.
     */
    public BaseIntentService(String name) {
        super(name);

        log(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The default handling only logs the intent's data URI as a string; subclasses that
        // override it decide whether to call this.
        log(intent.getDataString() );
    }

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
        // Registered before super.onCreate, so the registry has the instance before IntentService
        // starts its worker thread.
        ServiceRegistry.registerService(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        log();
        ServiceRegistry.unregisterService(this);
        super.onDestroy();
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        // IntentService.onStartCommand calls onStart, so one start request normally logs its start
        // id twice, once from each override.
        log("id: %s", startId);
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        log("id: %s", startId);
        return super.onStartCommand(intent, flags, startId);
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

    public boolean isLoggedIn() {
        return getUserService().isLoggedIn();
    }

    public UserManager getUserManager() {
        return getUserService().getUserManager();
    }

    public AppSettings getAppSettings() {
        return getSystemService().getAppSettings();
    }

    public UserService getUserService() {
        // ServiceFactory returns an erased generic, so a wrong mapping for USER would surface as a
        // ClassCastException at this cast.
        return (UserService) ServiceFactory.get(ServiceFactory.Service.USER);
    }

    public SystemService getSystemService() {
        return (SystemService)ServiceFactory.get(ServiceFactory.Service.SYSTEM);
    }

    public BookingService getBookingService() {
        return (BookingService) ServiceFactory.get(ServiceFactory.Service.BOOKING);
    }

    public NotificationService getNotificationService() {
        // Resolved through ServiceFactory like the other getters here.
        return (NotificationService)ServiceFactory.get(ServiceFactory.Service.NOTIFICATION);
    }
}
