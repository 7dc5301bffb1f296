/*
 * Fetches one location by its {id} path placeholder through a raw GetRequest. The reply is read as
 * a Group.
 */
package com.belbetia.belbetia_api.parkingSpace;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.offstreet.Group;

public class GetParkingSpaceRequest extends GetRequest {

    private static final String URL = "/locations/{id}";
    /**
     * The listener passed in must accept this same Group type.
     */
    private static Class<Group> OBJ_CLASS = Group.class;

    public GetParkingSpaceRequest(Response.Listener<Group> listener,
                                  ApiErrorListener errorListener)
    {
        super(URL, OBJ_CLASS, listener, errorListener);
    }

}
