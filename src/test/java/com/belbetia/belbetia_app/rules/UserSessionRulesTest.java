package com.belbetia.belbetia_app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.model.user.User;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;

/**
 * The session UserManager keeps in the app's preferences: what a restart (a new UserManager)
 * finds, what logging out leaves, and defaults kept per user.
 */
@RunWith(AppTestRunner.class)
public class UserSessionRulesTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void sessionSurvivesARestartEndsWithLogoutAndKeepsDefaultsPerUser() {
        UserManager session = new UserManager().setUserData(user("token-a"));
        session.setDefaultVehicle(session.getVehicles().get(1));

        UserManager restarted = new UserManager();
        assertTrue(restarted.isLoggedIn());
        assertEquals("anna@example.com", restarted.getEmail());
        assertEquals("EUR", restarted.getCurrency());
        assertEquals(Integer.valueOf(250), restarted.getCredit());
        assertEquals("M-XY 42", restarted.getDefaultVehicle().getLicensePlate());
        assertEquals("+491701234567", restarted.getDefaultPhone().getPhoneNumber());

        restarted.logOut();
        UserManager loggedOut = new UserManager();
        assertFalse(loggedOut.isLoggedIn());
        assertNull(loggedOut.getEmail());
        assertNull(loggedOut.getVehicles());
        assertNull(loggedOut.getPhones());
        assertEquals(Integer.valueOf(0), loggedOut.getCredit());

        loggedOut.setUserData(user("token-b"));
        UserManager otherUser = new UserManager();
        // two vehicles and nothing chosen under this user's token: no default
        assertNull(otherUser.getDefaultVehicle());
        // a single phone is the default by itself
        assertEquals("+491701234567", otherUser.getDefaultPhone().getPhoneNumber());
    }

    /** A user as the API's reply carries it (Gson, as the app reads it). */
    private static User user(String token) {
        return AppHelper.getGson().fromJson("{\"token\":\"" + token + "\",\"email\":\"anna@example.com\",\"firstname\":\"Anna\","
                + "\"lastname\":\"Berg\",\"country\":\"DE\",\"currency\":\"EUR\",\"credit\":250,\"post_payment\":false,"
                + "\"cars\":[{\"id\":1,\"vehicle\":\"VW Golf\",\"license_plate\":\"B-AB 123\"},{\"id\":2,\"vehicle\":\"Audi A3\",\"license_plate\":\"M-XY 42\"}],"
                + "\"phone_numbers\":[{\"id\":3,\"phone_number\":\"+491701234567\"}]}", User.class);
    }
}
