/*
 * Logs in through Home's menu, admission and the login screen with the email and password of an
 * account on the test server. Success is judged by the login screen finishing, a "Logged in"
 * toast, and the app's user service holding the server's token and the account's country.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import parkingapi.ParkingApiServer;

/** Job 3: log in with email and password. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogInTest {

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

    /** Home's menu → admission → Login; email and password → POST /login → logged in, the login screen closes. */
    @Test
    public void logInWithEmail() throws Exception {
        // The returned server record supplies the token the app must end up holding.
        ParkingApiServer.User anna = steps.account("anna@example.com", "secret1", "DE");
        Activity login = steps.tapTo(steps.admission(), R.id.login_btn);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.input_login, "anna@example.com");
        type(login, R.id.input_password, "secret1");
        login.findViewById(R.id.login).performClick();

        // Waits until the login screen finishes, which is the signal that the server accepted the
        // login.
        assertTrue(run.waitFor(login::isFinishing));
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // The token must be exactly the one the server issued to this account, not merely some
        // token.
        assertEquals(anna.token, UserService.getInstance().getUserManager().getToken());
        // The country comes back from the server's user, set as "DE" when the account was created.
        assertEquals("DE", UserService.getInstance().getUser().getCountry());
    }
}
