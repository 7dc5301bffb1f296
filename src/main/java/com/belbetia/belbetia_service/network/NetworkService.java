/*
 * Holds a singleton that caches the device's active network state and posts a NetworkEvent when
 * update sees a change. The singleton is reached through a ServiceTask created once in the CREATOR
 * holder. isOnline, isOnlineAndUsable and checkAndShowOfflineWarning all read the cached
 * NetworkInfo, so they stay stale until the constructor or update refreshes it. The class also
 * hands out Volley request queues, either one shared, lazily built queue or a fresh queue on each
 * call.
 */
package com.belbetia.belbetia_service.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.NetworkEvent;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.SystemService;

public class NetworkService extends Base {

    private RequestQueue requestQueue;
    private NetworkInfo activeNetInfo;

    public static RequestQueue getNewRequestQueue(){
        return Volley.newRequestQueue(BelbetiaApplication.getContext());
    }

    public static NetworkService getInstance() {
        // Casts whatever the shared ServiceTask returns; that task is built with
        // NetworkService.class.
        return (NetworkService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    private NetworkService() {
        // Seeds the cache so the online checks have a value before the first update.
        activeNetInfo = getNetworkInfo();
    }

    @Override
    public void shutdown() {
        log();
        super.shutdown();
    }

    public RequestQueue getRequestQueue() {
        return getRequestQueue(true);
    }

    /**
     * @param cached
     *                  if set to true the request queue is persisted
     */
    public RequestQueue getRequestQueue(boolean cached) {
        // When cached is true, the queue is built on first use and then reused. When it is false,
        // each call builds a new queue that is never stored.
        if(cached && requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        return cached ?
                requestQueue :  Volley.newRequestQueue(getContext());
    }

    public void update() {
        NetworkInfo current = getNetworkInfo();
        // The field is assigned before the event is built, so the event reports the new state. The
        // else branch still stores current, which keeps the cache fresh even when nothing is
        // posted.
        if(hasChanged(current)) {
            activeNetInfo = current;
            postEvent(new NetworkEvent(isOnline(), isNetworkUsable(activeNetInfo)));
        } else {
            activeNetInfo = current;
        }
    }

    public NetworkInfo getActiveNetInfo() {
        if(activeNetInfo == null) {
            activeNetInfo = getNetworkInfo();
        }
        return activeNetInfo;
    }

    public boolean isOnline() {
        // Reads the cached info, not the live system state.
        return activeNetInfo != null
                && activeNetInfo.isConnectedOrConnecting();
    }

    public boolean isOnlineAndUsable() {
        return isOnline()
                && isNetworkUsable(activeNetInfo);
    }

    /**
     * The toast is skipped while the app is in the background, but the returned flag is the same
     * either way.
     */
    public boolean checkAndShowOfflineWarning() {
        boolean isOnline = isOnlineAndUsable();
        if(!isOnline
                && !SystemService.getInstance().appInBackground()) {
            NotificationService.showToast(getContext(), R.string.msg_server_not_reachable);
        }
        return isOnline;
    }

    /**
     * A null info or a null detailed state counts as unusable. For example, CONNECTED returns true
     * and VERIFYING_POOR_LINK returns false. Any state not listed, such as CONNECTING, counts as
     * usable.
     */
    private boolean isNetworkUsable(NetworkInfo info) {
        if(info == null || info.getDetailedState() == null) {
            return false;
        }
        switch (info.getDetailedState()) {
            case DISCONNECTED:
            case DISCONNECTING:
            case BLOCKED:
            case FAILED:
            case SUSPENDED:
            case VERIFYING_POOR_LINK:
                return false;
            default:
                return true;
        }
    }

    private NetworkInfo getNetworkInfo() {
        return ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    // Only a lost network whose previous state was already unusable counts as unchanged
    private boolean hasChanged(NetworkInfo current) {
        // Any non-null current counts as changed, even if it is the same network as before. A null
        // current after a null cache also counts as changed, so each such broadcast posts an
        // event.
        if (current == null
                && activeNetInfo != null
                && isNetworkUsable(activeNetInfo) == isNetworkUsable(current)) {
            return false;
        }
        return true;
    }

    private Context getContext() {
        return BelbetiaApplication.getContext();
    }

    /**
     * The JVM initializes this nested holder on first access to INSTANCE, so the ServiceTask is
     * created lazily and only once.
     */
    private static final class CREATOR {
        private static final ServiceTask INSTANCE
                = new ServiceTask(NetworkService.class);
    }
}
