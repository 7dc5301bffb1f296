/*
 * Checks both ways a login is refused on one login screen. A malformed address is marked on the
 * field and blocks the submit with a toast. A well-formed address with the wrong password reaches
 * the server, which answers with "Login failed", leaving the user logged out and the screen open.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 3's refusals: the form refuses a malformed email; the API refuses a wrong password. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogInRefusedTest {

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

    @Test
    public void malformedEmailThenWrongPassword() throws Exception {
        // The account exists with password secret1, so secret2 on the second attempt is wrong only
        // on the server side.
        steps.account("anna@example.com", "secret1", "DE");
        Activity login = steps.tapTo(steps.admission(), R.id.login_btn);

        type(login, R.id.input_login, "anna@example");
        type(login, R.id.input_password, "secret1");
        // The field error is set as soon as "anna@example" is typed, before any submit.
        assertEquals("Please enter a valid email address.", String.valueOf(((EditText) login.findViewById(R.id.input_login)).getError()));
        steps.tap(login, R.id.login);
        // This toast comes from the form's own check, not from the server.
        assertEquals("Please correct the marked fields.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.input_login, "anna@example.com");
        ((EditText) login.findViewById(R.id.input_login)).setError(null);
        type(login, R.id.input_password, "secret2");
        steps.tap(login, R.id.login);
        // The wait's result isn't asserted; the next line fails instead, showing the toast that
        // was actually seen.
        run.waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(UserService.getInstance().isLoggedIn());
        // A refused login keeps the login screen open, unlike a successful one, which finishes it.
        assertFalse(login.isFinishing());
    }
}
