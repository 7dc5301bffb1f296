/*
 * Logs a user in, opens the account screen through the drawer and checks it shows the stored last
 * name. It then changes the last name and gender and saves through the options menu. The test
 * waits for the "Saved" toast before reading the new values from the server's user record.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.user.activities.AccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import parkingapi.ParkingApiServer;

/** Job 9: edit profile. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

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

    /** Drawer → Profile shows the stored name; a new last name and gender, then Save → PUT /user. */
    @Test
    public void editProfile() throws Exception {
        Activity account = steps.drawerTo(steps.homeLoggedIn("erik@example.com", "secret1"), 105);
        assertTrue(String.valueOf(account), account instanceof AccountActivity);
        // "User" is the last name the logged-in account holds on the server, so this shows the
        // form was filled from stored data.
        assertEquals("User", ((EditText) account.findViewById(R.id.txt_last_name)).getText().toString());

        type(account, R.id.txt_last_name, "Lund");
        account.findViewById(R.id.female).performClick();
        // Save is an options-menu item, so it is pressed with Robolectric's clickMenuItem on the
        // activity's shadow, not by a view click.
        Shadows.shadowOf(account).clickMenuItem(R.id.action_save);

        // The server record is read only after this toast, so the update has been applied by the
        // time the fields are compared.
        assertTrue(run.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast())));
        // Looked up after the save, so its fields hold the values the save wrote.
        ParkingApiServer.User erik = run.api.findUserByEmail("erik@example.com");
        assertEquals("Lund", erik.lastname);
        assertEquals("female", erik.gender);
    }
}
