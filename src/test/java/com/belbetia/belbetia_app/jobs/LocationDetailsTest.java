/*
 * Opens Home, switches the off-street map to its list, taps the row for "Bahnhofstraße 12" and
 * checks the details screen that opens. Its fields are filled once the location arrives from the
 * server, so the test waits on the description first and then reads the address, rates, properties
 * and reserve button without further waiting.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.booking.fragments.ParkingLocationFragment;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.home.fragments.offstreet.LocationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 18: a car park's details, loaded in full from GET /locations/{id}. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationDetailsTest {

    private AppRun run;
    private ParkingSteps steps;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        steps = new ParkingSteps(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** List → "Bahnhofstraße 12" → details: address, rates, properties, description and the reserve button. */
    @Test
    public void tappedCarParkShowsItsDetails() throws Exception {
        HomeActivity home = steps.home();
        // All four seeded car parks must be on the map before the list is opened, so the list has
        // its data.
        assertTrue(steps.mapShows("loc-central", "loc-market", "loc-park-ride", "loc-airport"));
        home.findViewById(R.id.offstreet_sort_button).performClick();
        LocationListFragment list = ParkingSteps.fragment(home, LocationListFragment.class);
        assertTrue(run.waitFor(() -> ParkingSteps.rows(list.locationList).contains("Bahnhofstraße 12")));
        // The row index comes from the order of the row texts, so this assumes that order matches
        // the ListView's attached children and that the row is among them.
        list.locationList.getChildAt(ParkingSteps.rows(list.locationList).indexOf("Bahnhofstraße 12")).performClick();

        // The tap must have started exactly the next activity, and that activity must be the
        // details screen.
        Activity details = run.next();
        assertTrue(details instanceof ParkingLocationActivity);
        ParkingLocationFragment fragment = (ParkingLocationFragment) ((ParkingLocationActivity) details)
                .getSupportFragmentManager().findFragmentById(R.id.parking_location_fragment);
        // Only the description is awaited. The asserts that follow assume the address, rates and
        // properties were filled in the same update.
        assertTrue(run.waitFor(() -> fragment.descriptionText.getText().toString().startsWith("Covered garage")));
        assertEquals("Bahnhofstraße 12", fragment.addressLine1.getText().toString());
        assertEquals("10557 Berlin", fragment.addressLine2.getText().toString());
        // Rates show the euro sign and two decimals, for example €3.00 per hour and €24.00 per
        // day.
        assertEquals("€3.00", fragment.pricingPerHour.getText().toString());
        assertEquals("€24.00", fragment.pricingPerDay.getText().toString());
        // Three property views are expected for this car park.
        assertEquals(3, fragment.propertiesView.getChildCount());
        assertEquals(View.VISIBLE, fragment.actionButton.getVisibility());
        assertEquals("Reserve now", fragment.actionButtonText.getText().toString());
        // Stores an image of the details screen under the name "parking_location".
        run.screenshot(details, "parking_location");
    }
}
