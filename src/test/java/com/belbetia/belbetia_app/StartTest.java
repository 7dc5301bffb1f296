package com.belbetia.belbetia_app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.MapHost;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.user.activities.UserAdmissionActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the app starts from the manifest's launcher. Also the README's start command. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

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
    public void launcherLeadsHomeAndBackLeadsALoggedOutUserToAdmission() throws Exception {
        run.launch(null);
        Activity home = run.next();
        assertTrue(home instanceof HomeActivity);
        new MapHost(new LatLng(52.52, 13.405), 13).attach((HomeActivity) home);
        run.googleApisConnected();
        assertNotNull(home.findViewById(R.id.tabs));
        run.screenshot(home, "home");

        home.onBackPressed();
        run.idle();
        Activity admission = run.next();
        assertTrue(String.valueOf(admission), admission instanceof UserAdmissionActivity);
        run.screenshot(admission, "user_admission");
    }

    @Test
    public void launcherLeadsALoggedInUserStraightHome() throws Exception {
        run.loggedInUser("anna@example.org", "secret12");
        run.launch(null);
        assertTrue(run.next() instanceof HomeActivity);
        assertTrue(com.belbetia.belbetia_service.user.UserService.getInstance().isLoggedIn());
    }
}
