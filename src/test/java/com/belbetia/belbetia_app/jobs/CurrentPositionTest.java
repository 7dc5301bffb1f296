/*
 * Gives the device a location fix and registers geocoder addresses, then checks three things.
 * Home's map must start at the fix, the "my location" button must zoom in to 15 and narrow the
 * shown car parks to one, and GeolocationService must resolve the fix to a known address.
 * GeocoderHost takes the platform geocoder's place through the @Config shadows entry. All
 * addresses are registered before AppRun starts.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.GeocoderHost;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.Config;

/** Job 20: the device's position from its location provider, and the address there. */
@RunWith(AppTestRunner.class)
@Config(shadows = GeocoderHost.class)
public class CurrentPositionTest {

    private AppRun run;
    private ParkingSteps steps;

    @Before
    public void setUp() throws Exception {
        // The fix used below (52.5428, 13.3512) is 0.0002 degrees from this entry on each axis,
        // against 0.0208 and 0.0618 for the Am Markt entry. The final assertion expects the
        // Seestraße address back.
        GeocoderHost.know("Seestraße 40, 13353 Berlin", 52.543, 13.351);
        GeocoderHost.know("Am Markt 3, 10178 Berlin", 52.522, 13.413);
        run = new AppRun();
        steps = new ParkingSteps(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** GPS fix at Seestraße → Home's map starts there, "my location" zooms in on its car park; the address of the fix is known. */
    @Test
    public void myLocationShowsTheCarParksAroundTheDevice() throws Exception {
        // Set before home() so the map's first camera target is the device position, checked to
        // within 1e-6 degrees.
        steps.devicePosition(52.5428, 13.3512);
        HomeActivity home = steps.home();
        assertTrue(steps.mapShows("loc-central", "loc-market", "loc-park-ride", "loc-airport"));
        LatLng start = steps.map.map.getCameraPosition().target;
        assertEquals(52.5428, start.latitude, 1e-6);
        assertEquals(13.3512, start.longitude, 1e-6);

        home.findViewById(R.id.offstreet_mylocation_button).performClick();

        assertTrue(steps.mapShows("loc-park-ride"));
        // Compared with a tolerance of 0.01 since the camera zoom is a float.
        assertEquals(15, steps.map.map.getCameraPosition().zoom, 0.01);
        // Awaited because the current address can still be null right after the click;
        // getAddressLine is read only once it is set.
        assertTrue(run.waitFor(() -> GeolocationService.getInstance().getCurrentAddress() != null));
        assertEquals("Seestraße 40, 13353 Berlin", GeolocationService.getInstance().getCurrentAddress().getAddressLine(0));
    }
}
