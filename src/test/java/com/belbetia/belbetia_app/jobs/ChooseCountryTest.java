/*
 * Checks that logging in to an account stored without a country opens the country chooser, and
 * that its list fills from the server before a choice can be made. Picking a row must save both
 * country and currency, on the server record and in the app's user manager. The account is created
 * through steps.account with a null country, and the login then runs through the admission and
 * login screens.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.user.activities.ChooseCountryActivity;
import com.belbetia.belbetia_service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/** Job 8: choose country. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseCountryTest {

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

    /** A login without a country opens ChooseCountry; its rows come after GET /; the choice → PUT /user. */
    @Test
    public void chooseCountryAfterLogin() throws Exception {
        ParkingApiServer.User anna = steps.account("anna@example.com", "secret1", null);
        Activity login = steps.tapTo(steps.admission(), R.id.login_btn);
        type(login, R.id.input_login, "anna@example.com");
        type(login, R.id.input_password, "secret1");
        Activity choose = steps.tapTo(login, R.id.login);
        assertTrue(String.valueOf(choose), choose instanceof ChooseCountryActivity);
        ViewGroup countries = choose.findViewById(R.id.countries);
        // Exactly four rows are expected once loaded. The button is then still asserted disabled,
        // because no row has been picked yet.
        assertTrue(run.waitFor(() -> countries.getChildCount() == 4));
        assertTrue(!choose.findViewById(R.id.choose_button).isEnabled());

        // Row index 1, the second country, is the one expected to yield "CH" and "CHF" below. A
        // different server order of countries would change which values this row sets.
        countries.getChildAt(1).findViewById(R.id.country_radio).performClick();
        choose.findViewById(R.id.choose_button).performClick();

        assertTrue(run.waitFor(choose::isFinishing));
        assertEquals("CH", anna.country);
        assertEquals("CHF", anna.currency);
        // Currency is also read from the client's UserManager, so both the server update and the
        // local one must have happened.
        assertEquals("CHF", UserService.getInstance().getUserManager().getCurrency());
    }
}
