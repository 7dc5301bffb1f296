/*
 * Base for JobIntentService subclasses: provides a per-class job id for enqueuing, registers each
 * instance with ServiceRegistry, and logs creation, starts and handled work. onCreate also calls
 * BookingService.getServiceTask before the platform setup. Service getters resolve through
 * ServiceFactory with a cast to the concrete type. shutdown sets a one-way flag and leaves the
 * shared EventBus, but does not stop the service.
 */
package com.belbetia.belbetia_service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;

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

public abstract class BaseJobIntentService extends JobIntentService implements ServiceInterface {

    /**
     * One-way flag set by shutdown and read by isShutdown, never cleared.
     */
    private boolean isShuttedDown = false;


    /**
     * Base value from which each subclass's enqueue id is derived. JobIntentService requires
     * all work for one class to use the same id.
     */
    public static final int JOB_ID = 1;

    public BaseJobIntentService() {
        // Logs at construction, before onCreate runs and before the instance is registered.
        log();
    }

    /**
     * Reorders arguments into JobIntentService.enqueueWork(context, class, id, work) and uses
     * an id derived from JOB_ID and the class name, stable per class.
     */
    public static void enqueueWork(Class jobService, Context context, Intent work) {
        // The argument order selects JobIntentService's four-argument overload rather than this
        // method. Because int addition wraps, a name whose hashCode is Integer.MAX_VALUE gives an
        // id of Integer.MIN_VALUE. Two class names with equal hash codes get the same id.
        enqueueWork(context, jobService, JOB_ID + jobService.getName().hashCode(), work);
    }

    @Override
    public void onCreate() {
        log();
        ServiceRegistry.registerService(this);
        // The returned task is discarded; only the call's own effects matter here, and they happen
        // before super.onCreate.
        BookingService.getServiceTask();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        log();
        // Removed from the registry before the platform tears the service down.
        ServiceRegistry.unregisterService(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Logs the start id, then defers to JobIntentService for the actual handling.
        log("id: %s", startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The default work handling only logs the intent's data URI; subclasses override it to do
        // real work.
        log(intent.getDataString() );
    }

    public void shutdown() {
        log();
        // The flag is set before leaving the bus, so isShutdown already returns true while
        // unregistering runs.
        isShuttedDown = true;
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }
    }

    public boolean isShutdown() {
        return isShuttedDown;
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
        // A wrong USER mapping in ServiceFactory would show up here as a ClassCastException.
        return (UserService) ServiceFactory.get(ServiceFactory.Service.USER);
    }

    public SystemService getSystemService() {
        return (SystemService)ServiceFactory.get(ServiceFactory.Service.SYSTEM);
    }

    public BookingService getBookingService() {
        return (BookingService) ServiceFactory.get(ServiceFactory.Service.BOOKING);
    }

    public NotificationService getNotificationService() {
        // Resolved through ServiceFactory like the other getters, so it returns the same singleton
        // as a direct getInstance call.
        return (NotificationService)ServiceFactory.get(ServiceFactory.Service.NOTIFICATION);
    }
}
