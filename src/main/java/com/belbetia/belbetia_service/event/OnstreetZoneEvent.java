/*
 * Carries one step of an on-street zone lookup, typed REQUEST or RESPONSE. A request needs a
 * position and a request id. A response pairs the same id with a Zone or with an ApiError, where a
 * 404 status is read as no zone. isValid checks these combinations, and cloneMe copies the event
 * through AppHelper.
 */
package com.belbetia.belbetia_service.event;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.utils.AppHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OnstreetZoneEvent {
    public static final int NO_ZONE_HTTP_STATUS_CODE = 404;

    // @info Types
    public static final int REQUEST             = 0;
    public static final int RESPONSE            = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}


    private @Type int     type;
    private Zone          zone;
    private LatLng        latLng;
    private Integer       requestId;
    private ApiError error;

    public OnstreetZoneEvent(@Type int type) {
        this.type = type;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public OnstreetZoneEvent setRequestId(Integer requestId) {
        this.requestId = requestId;
        return OnstreetZoneEvent.this;
    }

    public @Type int getType() {
        return type;
    }

    public boolean isRequest() {
        return type == REQUEST;
    }

    public boolean isResponse() {
        return type == RESPONSE;
    }

    /**
     * A request needs both latLng and requestId. A response needs requestId plus either a zone or
     * a 404 no-zone error with latLng set; for example, zone null, status 404, latLng set and id 7
     * is valid, but the same event with status 500 is not.
     */
    public boolean isValid() {
        boolean isValid = true;

        if ( isRequest() ) {
            if ( latLng == null || requestId == null ) {
                isValid = false;
            }
        }
        else {
            if ( ( zone == null && ( !hasNoZone() || latLng == null ) ) || requestId == null ) {
                isValid = false;
            }
        }

        return isValid;
    }

    public OnstreetZoneEvent setType(@Type int type) {
        this.type = type;
        return OnstreetZoneEvent.this;
    }

    public Zone getZone() {
        return zone;
    }

    public OnstreetZoneEvent setZone(Zone zone) {
        this.zone = zone;
        return OnstreetZoneEvent.this;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public OnstreetZoneEvent setLatLng(LatLng latLng) {
        this.latLng = latLng;
        return OnstreetZoneEvent.this;
    }

    public OnstreetZoneEvent setGeolocation(Geolocation geolocation) {
        return setLatLng(geolocation.getLatLng());
    }

    /**
     * Counts an error only when it carries a network response, so an ApiError without one reads as
     * no error and also makes hasNoZone return false.
     */
    public boolean hasError() {
        return ( error != null && error.networkResponse != null );
    }

    public boolean hasNoZone() {
        return ( hasError() && error.networkResponse.statusCode == NO_ZONE_HTTP_STATUS_CODE );
    }

    public VolleyError getError() {
        return error;
    }

    public OnstreetZoneEvent setError(ApiError error) {
        this.error = error;
        return OnstreetZoneEvent.this;
    }

    /**
     * The cast to T is unchecked, so a T that does not match the copy fails with a
     * ClassCastException where the result is assigned.
     */
    public <T> T cloneMe() {
        return (T) AppHelper.clone(this);
    }
}
