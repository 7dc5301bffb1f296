/*
 * Gives the phone a maps app that handles VIEW intents for google.navigation: and geo: URIs, books
 * a car park for the driver and opens that booking's details from the drawer. Tapping the
 * navigation button must send a VIEW intent whose data is a navigation URI to the car park.
 * Robolectric records that outgoing intent instead of launching the maps app, and
 * BookingSteps.outside reads it back.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.book;
import static com.belbetia.belbetia_app.jobs.BookingSteps.driver;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.BookingDetailsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import parkingapi.ParkingApiServer;

/** Job 25: from a booking's details, driving directions to the car park in the phone's maps app. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigateTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        BookingSteps.phoneInCarParkZone(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void driveToTheCarPark() throws Exception {
        // A maps app on the phone that navigates (google.navigation:) and shows places (geo:).
        ShadowPackageManager packages = shadowOf(run.app.getPackageManager());
        // The component needs no real code; it only has to exist for the package manager.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.NavigationActivity");
        packages.addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        filter.addDataScheme("geo");
        // With the activity and filter registered, any lookup for a DEFAULT VIEW activity on these
        // two schemes finds one.
        packages.addIntentFilterForActivity(maps, filter);

        ParkingApiServer.User user = driver(run, "DE");
        // The booking's reference is what identifies the right details screen below.
        ParkingApiServer.Booking booking = book(run, user, "grp-central-indoor", 120, 180, null);
        run.launch(null);
        Activity home = run.next();
        BookingSteps.tapDrawerItem(run, home, 106);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        BookingSteps.tapRow(run, (RecyclerView) bookings.findViewById(R.id.transaction_list), 1);
        BookingDetailsActivity details = open(run, BookingDetailsActivity.class);
        // Waits until the details show this booking's reference, so the button checks apply to the
        // right booking.
        assertTrue(run.waitFor(() -> details.bookingCode.getText().toString().equals(booking.reference)));
        assertEquals(View.VISIBLE, details.navigationButton.getVisibility());

        details.navigationButton.performClick();
        Intent navigation = BookingSteps.outside(run, Intent.ACTION_VIEW);
        // Only the navigation intent is checked. Its data string must match exactly, coordinates
        // and mode included.
        assertEquals("google.navigation:q=52.525,13.369&mode=d", navigation.getDataString());
    }
}
