/*
 * Sets up a logged-in user with one stored card and one saved search, then logs out through the
 * drawer and its confirmation dialog. After that the login state, the stored token, the loaded
 * cards and the search history must all be gone, and Home must be the next screen. cardOnFile
 * fills the server record before Home opens, so the app can load the card as part of the user's
 * data.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.database.tables.UserSearchRecord;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_service.system.DatabaseService;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.PaymentService;
import com.belbetia.belbetia_service.user.UserService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/** Job 13: log out from the drawer. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogOutTest {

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

    /** Drawer item "Log out", confirmed: the session, payment methods and the search history are gone. */
    @Test
    public void logOut() throws Exception {
        // The card is added to the server's user before Home opens, so it is among the payment
        // methods the app loads.
        cardOnFile(run.loggedInUser("erik@example.com", "secret1"));
        HomeActivity home = steps.home();
        // Exactly one card must be loaded first, otherwise the empty list after logout would prove
        // nothing.
        assertTrue(run.waitFor(() -> PaymentService.getInstance().getCreditCards().size() == 1));
        // The saved search is written straight to the local database, so clearing it must come
        // from logout itself.
        UserSearchRecord search = new UserSearchRecord();
        search.setSearchedLocation("Alexanderplatz");
        DatabaseService.getInstance().addOrUpdate(search);
        assertEquals(1, DatabaseService.getInstance().getAll(UserSearchRecord.class).size());

        steps.drawerTap(home, 112);
        // Confirms the logout dialog, which is found by its title string.
        steps.alert(home.getString(R.string.dialog_logout_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(run.waitFor(() -> !UserService.getInstance().isLoggedIn()));
        // The token saved under key_token must be removed from preferences, not only dropped from
        // memory.
        assertNull(SystemService.getInstance().getPreferences().getString("key_token", null));
        assertTrue(run.waitFor(() -> PaymentService.getInstance().getCreditCards().isEmpty()));
        assertTrue(run.waitFor(() -> DatabaseService.getInstance().getAll(UserSearchRecord.class).isEmpty()));
        // After logout the app goes to Home again.
        assertTrue(steps.nextScreen() instanceof HomeActivity);
    }

    /**
     * Builds a stripe payment method with id pm_1, marked primary. Its provider object holds
     * source_id, instrument_type credit_card and a nested instrument with number and type. The
     * method is appended to the user's payment methods, and the test expects the app to count it
     * as one credit card.
     */
    private static void cardOnFile(ParkingApiServer.User user) {
        ParkingApiServer.PaymentMethod card = new ParkingApiServer.PaymentMethod();
        card.id = "pm_1";
        card.provider_type = "stripe";
        card.primary = true;
        card.provider = new JsonObject();
        card.provider.addProperty("source_id", "tok_4242");
        card.provider.addProperty("instrument_type", "credit_card");
        JsonObject instrument = new JsonObject();
        instrument.addProperty("number", "4242");
        instrument.addProperty("type", "card");
        card.provider.add("instrument", instrument);
        user.paymentMethods.add(card);
    }
}
