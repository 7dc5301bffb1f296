/*
 * Reports an app installation with a POST to /user/tracking/installation. The request registers
 * itself as both success and error listener and only logs the outcome, so callers just construct
 * and queue it. The body holds the device id and the installation's campaigns.
 */
package com.belbetia.belbetia_api.tracking;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendJSONRequest;
import com.belbetia.belbetia_app.model.tracking.Campaign;
import com.belbetia.belbetia_app.model.tracking.Installation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingInstallationRequest extends SendJSONRequest<String> implements Response.Listener<String>, ApiErrorListener {
    private static Class<Installation> OBJ_CLASS = Installation.class;
    private static final String URL = "/user/tracking/installation";
    private static final int METHOD = Request.Method.POST;

    /**
     * The listeners are set to this object before setData fills the body, so no outside callbacks
     * are needed.
     */
    public TrackingInstallationRequest(Installation installation) {
        super(URL, METHOD, OBJ_CLASS);
        setErrorListener(this);
        setSuccessListener(this);
        setData(installation);
    }

    @Override
    public void onResponse(String response) {
        log("Installation successfully tracked");
    }

    @Override
    public void onErrorResponse(ApiError apiError) {
        log(apiError);
    }

    private void setData(Installation installation) {
        addParam("device_id", installation.getDeviceId());

        // Each campaign becomes a map of id and type. For two campaigns, "campaigns" is sent as a
        // list of two such maps, and a campaign list with no entries sends an empty list.
        List<Map<String, Object>> campaigns = new ArrayList<>();
        for(Campaign campaign : installation.getCampaigns()) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", campaign.getId());
            map.put("type", campaign.getType());
            campaigns.add(map);
        }
        addParam("campaigns", campaigns);
    }
}
