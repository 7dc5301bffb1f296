/*
 * Holds an invitation code with public fields for an error message and the resolved
 * InvitationCode; hasError looks only at the error string.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_app.model.InvitationCode;

public class InvitationCodeValidationEvent {
    public String         error;
    public String         invitationCode;
    public InvitationCode invitation;

    public InvitationCodeValidationEvent(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isValid() {
        return invitation.isValid();
    }
}
