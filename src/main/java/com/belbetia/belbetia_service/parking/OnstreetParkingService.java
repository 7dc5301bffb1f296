/*
 * Looks up on-street parking zones for a location and reports the results over the event bus. A
 * single instance, created lazily through the CREATOR holder's ServiceTask, subscribes itself to
 * events. A valid request OnstreetZoneEvent sends a ZoneRequest on the Volley queue and replaces
 * any request still in flight. A success posts an OnstreetZoneEvent with the zone, and a failure
 * posts one with the error and location; both carry the caller's request id. A 401 for a logged-in
 * user instead forces logout and navigation.
 */
package com.belbetia.belbetia_service.parking;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.onstreet.ZoneRequest;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.home.common.LocalEvent;
import com.belbetia.belbetia_app.event.home.common.LocationProviderEvent;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.OnstreetZoneEvent;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.UserService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.springframework.http.HttpStatus;

public class OnstreetParkingService extends Base {

    /**
     * The most recently queued zone request; requestZone replaces it on every call.
     */
    private Request lastRequest;
    private RequestQueue requestQueue;
    /**
     * Matches by reference, so cancelling with this filter removes only the one request stored in
     * lastRequest and leaves other requests on the shared queue alone.
     */
    private RequestQueue.RequestFilter lastRequestFilter = new RequestQueue.RequestFilter() {
        public boolean apply(Request<?> request) {
            return request == lastRequest;
        }
    };

    /**
     * If registration throws, the failure is only logged and the instance still exists, but it
     * will receive no zone or location events.
     */
    private OnstreetParkingService(){
        this.requestQueue = getSystemService().getRequestQueue(false);
        try {
            getEventBus().register(this);
        } catch (Exception e) {
            log(e);
        }
        log("Service created");
    }


    /**
     * Client accessability
     * @return Returns Singleton instance
     */

    public static OnstreetParkingService getInstance(){
        return (OnstreetParkingService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    @Override
    public void shutdown() {
        log();
        super.shutdown();


        getServiceTask().cancel();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocationProviderEnabledEvent(LocationProviderEvent event){
        log("onLocationProviderEnabledEvent");
        // Only GPS provider events lead to a LocalEvent; events from other providers are ignored.
        if (event.isGPSProvider()) {
            postEvent(new LocalEvent(this, 0));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onOnstreetZoneEvent(OnstreetZoneEvent event){
        // Events that are not requests, or that fail validation, are ignored, so response events
        // posted by this service do not send another request.
        if (event.isRequest() && event.isValid()) { // request
            requestZone(event.getRequestId(), event.getLatLng());
        }
    }

    /**
     * Each callback captures this call's requestId and location, so a reply is tagged for the
     * caller that asked even though calls share one queue. Returns this for chaining.
     */
    private OnstreetParkingService requestZone(Integer requestId, LatLng latLng){
        log("requestZone :: %s", requestId);
        ZoneRequest onstreetRequest =
                new ZoneRequest(
                        responseReceived(requestId),
                        onError(requestId, latLng)
                );
        onstreetRequest.setLocation(latLng);

        // Cancelling the previous request means a zone for an older location cannot arrive after a
        // newer one was asked for; a cancelled Volley request delivers neither a response nor an
        // error.
        if (lastRequest != null) {
            this.requestQueue.cancelAll(lastRequestFilter);
        }

        // set last request
        this.lastRequest = onstreetRequest.init();

        this.requestQueue.add(lastRequest);



        return this;
    }

    private Response.Listener<Zone> responseReceived(final Integer requestId){
        return zone -> {
            log("response: %s", requestId);
            postEvent(new OnstreetZoneEvent(1).setZone(zone).setRequestId(requestId));
        };
    }

    private ApiErrorListener onError(final Integer requestId, final LatLng target){
        return new ApiErrorListener() {
            @Override
            public void onErrorResponse(ApiError volleyError) {
                // A 401 only forces logout when a user is logged in; a 401 without a login falls
                // through and is posted as an ordinary error event.
                if (isUnauthorizedError(volleyError) && UserService.getInstance().isLoggedIn()) {
                    log("401 UNAUTHORIZED - Forcing logout");
                    NotificationService.showToast(SystemService.getInstance().getContext(), R.string.must_login);
                    UserService.getInstance().logout(this);

                    // Already on the home screen means going back; anywhere else returns to home.
                    if (NavigationService.getInstance().isHome()) {
                        NavigationService.getInstance().goBack();
                    } else {
                        NavigationService.getInstance().goHome();
                    }
                } else {
                    log("response: %s", requestId);
                    postEvent(
                            new OnstreetZoneEvent(1).setLatLng(target)
                                    .setError(volleyError)
                                    .setRequestId(requestId)
                    );
                }
            }
        };
    }

    private boolean isUnauthorizedError(VolleyError error) {
        // isProperError checks first, so an error with no network response, such as a timeout,
        // gives false instead of a NullPointerException.
        return isProperError(error) && error.networkResponse.statusCode == HttpStatus.UNAUTHORIZED.value();
    }

    private boolean isNotFound(VolleyError error) {
        return error.networkResponse != null && error.networkResponse.statusCode == HttpStatus.NOT_FOUND.value();
    }

    private boolean isProperError(VolleyError error) {
        return error != null && error.networkResponse != null;
    }

    /*
     * static current class holder
     */

    private static final class  CREATOR {
        private static final ServiceTask INSTANCE = new ServiceTask(OnstreetParkingService.class);
    }
}
