/*
 * Gives non-Android-component service classes shared access to the app's singleton services,
 * thread helpers, logging and the shared EventBus. Getters resolve each service through its
 * getInstance call on every invocation, so nothing is cached here. The thread helpers queue a
 * Runnable on a Handler: the caller's looper, a given looper, the main looper, or a temporary
 * HandlerThread when the calling thread has no looper. shutdown sets a one-way flag and removes
 * this object from the EventBus if it was registered there.
 */
package com.belbetia.belbetia_service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.interfaces.ServiceInterface;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.tracking.TrackingService;
import com.belbetia.belbetia_service.user.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/***
 *  Abstract class that serves as a root class for all the other belbetia implementations.
 */

public abstract class Base implements ServiceInterface {

    /**
     * Set only by shutdown and never reset, so once true it stays true for the object's lifetime.
     */
    private boolean isShuttedDown = false;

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
        return UserService.getInstance();
    }

    public SystemService getSystemService() {
        return SystemService.getInstance();
    }

    public BookingService getBookingService() {
        return BookingService.getInstance();
    }

    /**
     * Reached through SystemService rather than a singleton of its own, so its lifetime follows
     * whatever SystemService holds.
     */
    public TrackingService getFirebaseHelper() {
        return getSystemService().getFirebaseHelper();
    }

    public NetworkService getNetworkService() {
        return NetworkService.getInstance();
    }

    /* thread management */

    public void runOnThread(Runnable r, Looper looper) {
        // If the Handler cannot be built or posting throws, the error is logged and reported and
        // the Runnable is not run.
        try {
            new Handler(looper).post(r);
        } catch (Exception e) {
            log(e);
            CrashlyticsHelper.logException(e);
        }
    }

    public void runOnOtherThread(Runnable r) {
        // Handler() needs a looper on the current thread; if absent, the runnable runs on a
        // short-lived worker thread instead. Otherwise it is queued on the calling thread's looper.
        if (Looper.myLooper() == null) {
            postOnWorker(r, 0);
            return;
        }
        try {
            new Handler().post(r);
        } catch (Exception e) {
            log(e);
            CrashlyticsHelper.logException(e);
        }
    }


    /**
     * start_after is a delay in milliseconds and follows the same looper check as the no-delay
     * overload; for example, 500 on a looper-less thread starts a worker that runs r after about
     * 500 ms.
     */
    public void runOnOtherThread(Runnable r, long start_after) {
        if (Looper.myLooper() == null) {
            postOnWorker(r, start_after);
            return;
        }
        try {
            new Handler().postDelayed(r, start_after);
        } catch (Exception e) {
            log(e);
            CrashlyticsHelper.logException(e);
        }
    }


    /**
     * Each call starts a new HandlerThread named after the concrete class. The finally block quits
     * that thread once r finishes, even if r throws, so every call leaves exactly one short-lived
     * thread behind it. Failure to start or post is only logged and reported.
     */
    private void postOnWorker(final Runnable r, long delayMillis) {
        try {
            final HandlerThread thread = new HandlerThread(getClass().getSimpleName());
            thread.start();
            new Handler(thread.getLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        thread.quit();
                    }
                }
            }, delayMillis);
        } catch (Exception e) {
            log(e);
            CrashlyticsHelper.logException(e);
        }
    }

    /**
     * Unlike the other helpers, a failure here is only sent to Crashlytics and not written to the
     * local log.
     */
    public void runOnUiThread(Runnable r) {
        try {
            new Handler(Looper.getMainLooper()).post(r);
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    @Override
    public void shutdown() {
        log();
        isShuttedDown = true;
        // The isRegistered guard lets shutdown be called on objects that never subscribed, and
        // lets it be called more than once.
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }
    }

    public boolean isShutdown() {
        return isShuttedDown;
    }

    /* Logging & EventBus delegation */

    protected void log() {
        Log.functionCall(getClass());
    }

    protected void log(Exception ex) {
        Log.e(ex);
    }

    /**
     * The value itself becomes the format, and an empty string is passed as its only parameter.
     */
    protected void log(Object value) {
        log(value, "");
    }

    protected void log(Object format, Object... parameters) {
        Log.d(getClass(), format, parameters);
    }

    /**
     * params must be non-null. Each entry becomes a "key = value" string in the map's iteration
     * order; for example, {id=7, ok=true} yields "id = 7" and "ok = true" as two parameters for
     * format.
     */
    protected void log(Object format, Map<String, Object> params) {
        List<String> paramsList = new ArrayList<>();
        for (String key : params.keySet()) {
            paramsList.add(String.format("%s = %s", key, params.get(key)));
        }
        log(format, paramsList.toArray());
    }

    protected EventBus getEventBus() {
        // Looked up on every call, so all subclasses post to and unregister from the same bus that
        // EventService holds.
        return EventService.getInstance().getEventBus();
    }

    protected boolean hasSubscriberForEvent(Class<?> event) {
        return getEventBus().hasSubscriberForEvent(event);
    }

    protected void postEvent(Object event) {
        getEventBus().post(event);
    }

    protected void postStickyEvent(Object event) {
        getEventBus().postSticky(event);
    }
}
