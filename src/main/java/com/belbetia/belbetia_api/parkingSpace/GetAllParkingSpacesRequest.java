/*
 * Builds a location search whose URL template already holds sw, ne, bookability and availability
 * placeholders. Only the template and listeners go to BaseSearchRequest. The listener is typed to
 * LocationsAndClusters.
 */
package com.belbetia.belbetia_api.parkingSpace;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.search.BaseSearchRequest;
import com.belbetia.belbetia_app.model.offstreet.LocationsAndClusters;

public class GetAllParkingSpacesRequest extends BaseSearchRequest {

    /**
     * The four brace names are slots in the template, joined here by & as query parameters.
     */
    private static final String URL =
            "/locations?sw={sw}" +
            "&ne={ne}" +
            "&bookability={bookability}" +
            "&availability={availability}";

    public GetAllParkingSpacesRequest(Response.Listener<LocationsAndClusters> listener,
                                      ApiErrorListener errorListener
    ) {
        super(URL, listener, errorListener);
    }

}
