package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.linking.LinkingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: a location link the app builds opens Home and, above it, that car park's details. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.belbetia.logger.Log.level(0);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void locationLinkOpensTheCarPark() throws Exception {
        LinkingService linking = (LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING);
        run.launch(Uri.parse(linking.getDeepLinkString(LinkingService.Link.LOCATION, "loc-central")));
        Activity location = run.next();
        assertTrue(location instanceof ParkingLocationActivity);
        assertTrue(run.waitFor(() -> SystemSteps.texts(location.getWindow().getDecorView()).contains("Bahnhofstraße")));
        run.screenshot(location, "deeplink-location");
        System.out.println("TEXTS " + SystemSteps.texts(location.getWindow().getDecorView()));
        // Back from the details leads Home: the link started Home below them.
        assertTrue(run.next() instanceof HomeActivity);
    }
}
