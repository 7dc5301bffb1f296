/*
 * Builds a GET for the locations path whose reply is LocationsAndClusters, and lets callers attach
 * query settings before sending. Each setter first registers a name with addRequestUrlParam and
 * then stores its value with addParam under that same name, so the two calls stay paired. The
 * setters are independent of each other and can be called in any order. The map form of setFilters
 * fans out to the single-filter form.
 */
package com.belbetia.belbetia_api.locations;

import android.text.TextUtils;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.offstreet.LocationsAndClusters;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class LocationsAndClustersRequest extends GetRequest<LocationsAndClusters> {

    private static final String URL = "/locations";
    private static Class<LocationsAndClusters> OBJ_CLASS = LocationsAndClusters.class;

    public LocationsAndClustersRequest(Response.Listener<LocationsAndClusters> listener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, listener, errorListener);
    }

    /**
     * Each corner becomes "lat,lon". Locale.ENGLISH keeps the decimal mark a dot, so it can't be
     * confused with the comma between the two numbers. %f gives six decimals: 52.37 and 4.9 give
     * "52.370000,4.900000".
     */
    public void setBounds(LatLngBounds bounds) {
        final String NORTH_EAST = "ne";
        addRequestUrlParam(NORTH_EAST);
        addParam(NORTH_EAST, String.format(Locale.ENGLISH, "%f,%f", bounds.northeast.latitude, bounds.northeast.longitude));

        final String SOUTH_WEST = "sw";
        addRequestUrlParam(SOUTH_WEST);
        addParam(SOUTH_WEST, String.format(Locale.ENGLISH, "%f,%f", bounds.southwest.latitude, bounds.southwest.longitude));
    }

    public void setBookabilityAll() {
        setBookability(null);
    }

    /**
     * A null argument sends "all"; otherwise the Boolean's text is sent, "true" or "false".
     */
    public void setBookability(Boolean bookableOnly) {
        final String BOOKABILITY = "bookability";
        addRequestUrlParam(BOOKABILITY);
        if(bookableOnly != null) {
            addParam(BOOKABILITY, bookableOnly.toString());
        } else {
            addParam(BOOKABILITY, "all");
        }
    }

    public void setAvailabilityAll() {
        setAvailability(null);
    }

    /**
     * Follows the same rule as setBookability: null sends "all".
     */
    public void setAvailability(Boolean availableOnly) {
        final String AVAILABILITY = "availability";
        addRequestUrlParam(AVAILABILITY);
        if(availableOnly != null) {
            addParam(AVAILABILITY, availableOnly.toString());
        } else {
            addParam(AVAILABILITY, "all");
        }
    }

    /**
     * String.valueOf turns a Joda DateTime into its ISO 8601 text, and a null argument into
     * "null".
     */
    public void setTime(DateTime dateStart, DateTime dateEnd) {
        final String DATE_START = "date_start";
        final String DATE_END = "date_end";
        addRequestUrlParam(DATE_START);
        addRequestUrlParam(DATE_END);

        addParam(DATE_START, String.valueOf(dateStart));
        addParam(DATE_END, String.valueOf(dateEnd));

    }

    public void setFieldsAll() {
        setFields(Arrays.asList("all"));
    }

    public void setFieldsCompact() {
        setFields(Arrays.asList("parking_space_groups", "street", "street_number", "postcode",
                "city", "country", "latitude", "longitude", "price", "price_period", "pricing",
                "provider", "bookable", "availability", "options", "type", "settings", "currency",
                "image_urls", "has_live_details"));
    }

    /**
     * A null list adds nothing, while an empty list still adds the name with an empty value. Items
     * are comma-joined: ["street","city"] gives "street,city".
     */
    public void setFields(List<String> fields) {
        if (fields != null) {
            final String FIELDS = "fields";
            addRequestUrlParam(FIELDS);
            addParam(FIELDS, TextUtils.join(",", fields));
        }
    }

    /**
     * A null or empty set is skipped. Otherwise the name gets a "filter_" prefix, so "type" with
     * {"garage"} gives filter_type=garage. With several items, HashSet iteration order decides the
     * join order.
     */
    public void setFilters(String filterName, HashSet<String> filterSet) {
        if (filterSet != null && !filterSet.isEmpty()) {
            final String FILTER = "filter_"+filterName;
            addRequestUrlParam(FILTER);
            addParam(FILTER, TextUtils.join(",", filterSet));
        }
    }

    /**
     * A key mapped to null is skipped by the single-filter overload.
     */
    public void setFilters(Map<String, HashSet<String>> filters) {
        if (filters != null && !filters.keySet().isEmpty()) {
            Set<String> filterTags = filters.keySet();
            for (String tag : filterTags) {
                setFilters(tag, filters.get(tag));
            }
        }
    }

}
