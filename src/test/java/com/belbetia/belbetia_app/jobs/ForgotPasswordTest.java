/*
 * Creates an account with country "DE", opens the login screen, types the account's email and
 * opens the forgot-password dialog, which must already hold that email. Confirming the dialog
 * sends the reset request. The test waits for the confirmation toast and then expects that address
 * as the server's first recorded reset.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 4: forgot password. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgotPasswordTest {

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

    /** The login screen's dialog, prefilled with the typed email → GET /password?for= → the stand-in sends the mail. */
    @Test
    public void resetRequest() throws Exception {
        steps.account("anna@example.com", "secret1", "DE");
        Activity login = steps.tapTo(steps.admission(), R.id.login_btn);
        type(login, R.id.input_login, "anna@example.com");
        // The email is typed before the dialog opens, because the dialog must come up holding what
        // the login field contains.
        steps.tap(login, R.id.forgot_password);
        AlertDialog dialog = steps.alert("Forgot password");
        assertEquals("anna@example.com", ((EditText) dialog.findViewById(R.id.input_email)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(run.waitFor(() -> "We have sent you an email to reset your password.".equals(ShadowToast.getTextOfLatestToast())));
        // Read only after the toast has appeared, and the address must be the first entry in the
        // server's list of resets.
        assertEquals("anna@example.com", run.api.getPasswordResets().get(0));
    }
}
