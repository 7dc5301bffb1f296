/*
 * Checks an invitation code with a GET on /invitations/{code}, parsed into an InvitationCode.
 */
package com.belbetia.belbetia_api.user;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.InvitationCode;

public class ValidateInvitationCodeRequest extends GetRequest<InvitationCode> {
    private static Class<InvitationCode> OBJ_CLASS = InvitationCode.class;
    private static final String URL = "/invitations/{code}";

    public ValidateInvitationCodeRequest(Response.Listener<InvitationCode> successListener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, successListener, errorListener);
    }
}
