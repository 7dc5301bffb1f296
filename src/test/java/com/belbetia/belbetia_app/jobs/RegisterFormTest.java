/*
 * Drives the older registration form from the admission screen through to a logged-in app. An
 * existing account supplies an invitation code. The form is filled field by field, and the test
 * waits for the code check's success icon before tapping register. It then checks the user the
 * ParkingApiServer recorded and that UserService holds that user's token. Each test gets a new
 * AppRun with a UserSteps bound to it, and tearDown stops the run.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.user.activities.OldRegisterActivity;
import com.belbetia.belbetia_service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import parkingapi.ParkingApiServer;

/** Job 5: register with the form. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterFormTest {

    private AppRun run;
    private UserSteps steps;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        steps = new UserSteps(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Admission → Register form with an invitation code, checked while typing (GET /invitations/{code}) → POST /user → logged in. */
    @Test
    public void registerWithInvitation() throws Exception {
        // The inviter has to exist on the server first. Its code is typed into the form later, and
        // its token is what the new user's invitedBy must equal.
        ParkingApiServer.User inviter = steps.account("ben@example.com", "secret1", "DE");
        Activity form = steps.tapTo(steps.admission(), R.id.register_btn);
        // The cast to OldRegisterActivity below, used to reach countrySpinner, relies on this
        // check passing.
        assertTrue(form instanceof OldRegisterActivity);
        type(form, R.id.input_firstname, "Clara");
        type(form, R.id.input_lastname, "Maier");
        type(form, R.id.input_login, "clara@example.com");
        type(form, R.id.input_password, "secret2");
        form.findViewById(R.id.female).performClick();
        steps.pick(((OldRegisterActivity) form).countrySpinner, 1);
        type(form, R.id.input_invitation_code, inviter.code);
        // Register is tapped only once the success icon shows, which is the sign that the typed
        // code passed the check made while typing.
        assertTrue(run.waitFor(() -> form.findViewById(R.id.validation_code_icon_success).getVisibility() == View.VISIBLE));
        form.findViewById(R.id.register).performClick();

        assertTrue(run.waitFor(() -> "Registration successful".equals(ShadowToast.getTextOfLatestToast())));
        ParkingApiServer.User clara = run.api.findUserByEmail("clara@example.com");
        assertNotNull(clara);
        assertEquals("Maier", clara.lastname);
        assertEquals("female", clara.gender);
        assertEquals(inviter.token, clara.invitedBy);
        // The token must be the one the server issued to the new user, not the inviter's, so this
        // proves the app logged in as the newly registered account.
        assertEquals(clara.token, UserService.getInstance().getUserManager().getToken());
    }
}
