/*
 * Starts Home and attaches a MapHost centred on 52.52, 13.405 at zoom 13, then reports Google APIs
 * as connected, all in setUp. The test moves the map and waits until one of the host's markers has
 * the title "loc-central".
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertTrue;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.MapHost;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;

/** Jobs 14 to 20: finding parking. */
@RunWith(AppTestRunner.class)
public class FindParkingTest {

    private AppRun run;
    private HomeActivity home;
    private MapHost mapHost;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        run.launch(null);
        home = (HomeActivity) run.next();
        mapHost = new MapHost(new LatLng(52.5200, 13.4050), 13);
        mapHost.attach(home);
        run.googleApisConnected();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void offstreetSearchShowsCarParksOfTheMapArea() throws Exception {
        // Moves the camera to 52.525, 13.369 at zoom 14. Markers are matched by the "Title" entry
        // of each marker the host reports.
        mapHost.moveTo(new LatLng(52.5250, 13.3690), 14);
        assertTrue(run.waitFor(() -> mapHost.markers().stream()
                .anyMatch(marker -> "loc-central".equals(marker.get("Title")))));
    }
}
