/*
 * Location search over a time window and map area, whose template carries the date and corner
 * placeholders that setTime and the inherited setBounds fill by name.
 */
package com.belbetia.belbetia_api.search;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_app.model.offstreet.LocationsAndClusters;

import org.joda.time.DateTime;

public class SearchRequest extends BaseSearchRequest {
    private static final String URL = "/locations?date_start={date_start}&date_end={date_end}&sw={sw}&ne={ne}";

    public SearchRequest(Response.Listener<LocationsAndClusters> successListener, ApiErrorListener errorListener) {
        super(URL, successListener, errorListener);
    }

    /**
     * String.valueOf uses Joda's ISO-8601 toString, and a null start or end is sent as the text
     * "null".
     */
    public void setTime(DateTime start, DateTime end) {
        addParam("date_start", String.valueOf(start));
        addParam("date_end", String.valueOf(end));
    }
}
