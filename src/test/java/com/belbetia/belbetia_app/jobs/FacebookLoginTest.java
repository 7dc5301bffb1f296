package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.user.activities.ChooseCountryActivity;
import com.belbetia.belbetia_service.user.UserService;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import parkingapi.ParkingApiServer;

/** Job 7: Facebook login and registration; the Facebook SDK's login screen is the host a test plays. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookLoginTest {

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
     * The admission screen's Facebook button starts the SDK's FacebookActivity; it answers with an
     * access token (played here) → LoginButton callback → POST /facebook/login → a new account,
     * logged in, asked for its country.
     */
    @Test
    public void registerWithFacebook() throws Exception {
        Activity admission = steps.admission();
        admission.findViewById(R.id.authButton).performClick();
        run.idle();
        // Taken off the started list, so that waiting for the next screen does not start it.
        Intent facebook = Shadows.shadowOf(admission).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        Shadows.shadowOf(admission).receiveResult(facebook, Activity.RESULT_OK, facebookAnswer(facebook, "fb-access-token-anna"));

        Activity choose = steps.nextScreen();
        assertTrue(String.valueOf(choose), choose instanceof ChooseCountryActivity);
        ParkingApiServer.User anna = run.api.findUserByEmail("anna.berg@example.com");
        assertNotNull(anna);
        assertEquals("100000000000001", anna.facebook_id);
        assertEquals(anna.token, UserService.getInstance().getUserManager().getToken());
    }

    /** What the SDK's FacebookActivity returns after the user logged in on Facebook: its request and a token. */
    private static Intent facebookAnswer(Intent facebook, String token) throws Exception {
        Bundle extras = facebook.getBundleExtra("com.facebook.LoginFragment:Request");
        Object request = extras.getParcelable("request");
        AccessToken accessToken = new AccessToken(token, "facebook-app-id", "100000000000001",
                Arrays.asList("public_profile", "email"), Collections.emptyList(), null, new Date(System.currentTimeMillis() + 3600000L),
                new Date(), null);
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        Object result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                ClassParameter.from(requestType, request), ClassParameter.from(AccessToken.class, accessToken));
        Bundle answer = new Bundle();
        answer.putParcelable("com.facebook.LoginFragment:Result", (android.os.Parcelable) result);
        return new Intent().putExtras(answer);
    }
}
