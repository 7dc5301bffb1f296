/*
 * Fetches a single statement through the {statement_id} path placeholder and gives the reply to
 * the listener as a Statement model, using the shared GET base class.
 */
package com.belbetia.belbetia_api.bookings;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;

public class GetStatementRequest extends GetRequest {

    private static final String URL = "/statements/{statement_id}";
    private static Class<Statement> OBJ_CLASS = Statement.class;

    public GetStatementRequest(Response.Listener<Statement> listener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, listener, errorListener);
    }
}
