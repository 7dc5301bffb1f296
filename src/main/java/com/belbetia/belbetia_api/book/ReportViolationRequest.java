/*
 * Posts to the violation sub-path of one booking, which the {booking_id} placeholder selects, and
 * gives the reply to the listener as a ViolationReportResponse. The path, method and result class
 * are the only settings it supplies.
 */
package com.belbetia.belbetia_api.book;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.ViolationReportResponse;

public class ReportViolationRequest extends SendRequest {

    private static final String URL = "/bookings/{booking_id}/violation";
    private static final int METHOD = Request.Method.POST;
    private static Class<ViolationReportResponse> OBJ_CLASS = ViolationReportResponse.class;

    public ReportViolationRequest(Response.Listener<ViolationReportResponse> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }
}
