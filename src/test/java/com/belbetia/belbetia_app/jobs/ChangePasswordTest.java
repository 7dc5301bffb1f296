/*
 * Drives the change-password form against the test server held by run.api. A logged-in user
 * reaches the form through the drawer and the account screen, then submits twice: first with a
 * confirmation that differs from the new password, then with a matching one. The first submit must
 * leave the form open and put an error on the confirmation field. The second must finish the
 * screen, change the password on the server's user record and show a toast. Each test gets a fresh
 * AppRun in setUp, and tearDown stops it.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.user.activities.ChangePassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import parkingapi.ParkingApiServer;

/** Job 12: change password. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePasswordTest {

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

    /** Profile → change password: a mismatched confirmation is refused on the form, a matching one → PUT /password. */
    @Test
    public void changePassword() throws Exception {
        // Logs in first so the drawer leads to the account screen. drawerTo returns the screen the
        // drawer item opens, and tapTo returns the screen a tapped view starts.
        Activity account = steps.drawerTo(steps.homeLoggedIn("erik@example.com", "secret1"), 105);
        Activity change = steps.tapTo(account, R.id.change_pass);
        assertTrue(String.valueOf(change), change instanceof ChangePassActivity);
        // The server's user object is fetched before any change, and its password field is read
        // only at the end, so the request must update this same object for the final check to
        // pass.
        ParkingApiServer.User erik = run.api.findUserByEmail("erik@example.com");

        type(change, R.id.input_old_pass, "secret1");
        type(change, R.id.input_new_pass, "better22");
        type(change, R.id.input_new_pass_confirm, "better23");
        steps.tap(change, R.id.btn_change_pass);
        // "better22" and "better23" differ in one character. The refusal shows as the error text
        // on the confirmation EditText, and isFinishing staying false shows the form stayed open.
        assertEquals("The passwords do not match.", String.valueOf(((EditText) change.findViewById(R.id.input_new_pass_confirm)).getError()));
        assertFalse(change.isFinishing());

        // Only the confirmation is retyped; the old and new password fields keep what was typed
        // above.
        type(change, R.id.input_new_pass_confirm, "better22");
        steps.tap(change, R.id.btn_change_pass);
        // The assertion requires waitFor to return true once the screen finishes, so the server
        // answer has arrived before the stored password and the toast are checked.
        assertTrue(run.waitFor(change::isFinishing));
        assertEquals("better22", erik.password);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
    }
}
