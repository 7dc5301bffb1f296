/*
 * Walks RegisterActivity's step-by-step registration with a chain of next(id) calls. Each call
 * waits until a view with that id is shown, clicks it and idles the run, so every step's screen or
 * dialog is in place before its fields are set. After the last step the test waits for the user to
 * appear on the ParkingApiServer and checks its fields. It then waits for UserService to report a
 * login with that user's token, and for the activity to finish. A fresh AppRun and UserSteps are
 * made per test and stopped afterwards.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.user.activities.RegisterActivity;
import com.belbetia.belbetia_service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/** Job 6: register step by step. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterStepsTest {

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

    /**
     * RegisterActivity's RegisterFlow: type, country, names, email, password, gender dialogs →
     * POST /user → logged in, the screen closes. No screen of the app opens RegisterActivity, so it
     * is started by its intent over Home.
     */
    @Test
    public void registerStepByStep() throws Exception {
        steps.home();
        // run.start builds the activity straight from the intent. The returned activity is kept so
        // isFinishing can be polled at the end.
        Activity register = run.start(new Intent(run.app, RegisterActivity.class));

        next(R.id.email_button);
        // Entry 0 of the country picker is chosen, and the server record is expected to carry DE
        // for it.
        steps.pick(onScreen(R.id.input_country), 0);
        next(R.id.forward_action);
        ((EditText) onScreen(R.id.input_first_name)).setText("Dora");
        ((EditText) onScreen(R.id.input_last_name)).setText("Keller");
        next(R.id.forward_action);
        ((EditText) onScreen(R.id.input_email)).setText("dora@example.com");
        next(R.id.forward_action);
        ((EditText) onScreen(R.id.input_password)).setText("secret3");
        ((EditText) onScreen(R.id.input_confirm)).setText("secret3");
        next(R.id.forward_action);
        // The gender choice is tapped through next like any button. The forward action after it is
        // the step that sends the registration.
        next(R.id.male);
        next(R.id.forward_action);

        // Polls until the server knows the user, because the lookup returns null before that; it
        // is looked up again to read its fields.
        assertTrue(run.waitFor(() -> run.api.findUserByEmail("dora@example.com") != null));
        ParkingApiServer.User dora = run.api.findUserByEmail("dora@example.com");
        assertEquals("Keller", dora.lastname);
        assertEquals("DE", dora.country);
        assertEquals("male", dora.gender);
        // Login is awaited on its own, since the server can hold the user before UserService
        // reports logged in.
        assertTrue(run.waitFor(() -> UserService.getInstance().isLoggedIn()));
        assertEquals(dora.token, UserService.getInstance().getUserManager().getToken());
        assertTrue(run.waitFor(register::isFinishing));
    }

    private void next(int id) {
        // The message names the resource entry, so a failed wait tells which step's view never
        // appeared.
        assertTrue("on screen: " + run.app.getResources().getResourceEntryName(id), run.waitFor(() -> onScreen(id) != null));
        onScreen(id).performClick();
        // Idling lets the click's effects, such as a new step or dialog, settle before the next
        // onScreen lookup.
        run.idle();
    }
}
