/*
 * Tests a booking's details screen: opened from the bookings list, where a coming booking can be
 * cancelled, and opened by the app on its own for a booking that starts soon. Each test gets a
 * fresh AppRun with the phone placed in the car park zone, seeds a driver and a booking on the
 * parking API server, and launches the app. The cancel test then goes Home, drawer, bookings list,
 * first tapped row, details, confirm dialog, and checks both the app's toast and the booking's
 * status on the server.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.book;
import static com.belbetia.belbetia_app.jobs.BookingSteps.driver;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static com.belbetia.belbetia_app.jobs.BookingSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowToast;

import parkingapi.ParkingApiServer;

/** Job 24: a booking's details from the bookings list, and cancelling a coming booking. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CancelBookingTest {

    /**
     * Built anew for each test in setUp and stopped in tearDown.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Must run before the app is launched, so Home starts with the phone already in the car
        // park zone.
        BookingSteps.phoneInCarParkZone(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void detailsOfAComingBookingAndCancel() throws Exception {
        // A driver registered for country "DE" on the server.
        ParkingApiServer.User user = driver(run, "DE");
        ParkingApiServer.Booking booking = book(run, user, "grp-central-indoor", 120, 180, null);
        run.launch(null);
        Activity home = run.next();

        BookingSteps.tapDrawerItem(run, home, 106);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        RecyclerView list = bookings.findViewById(R.id.transaction_list);
        // Taps the list row at index 1, which is expected to hold the booking seeded above and
        // opens its details.
        BookingSteps.tapRow(run, list, 1);

        BookingDetailsActivity details = open(run, BookingDetailsActivity.class);
        // The code fills in once the details load, so the test waits until it equals the server
        // booking's reference.
        assertTrue(run.waitFor(() -> details.bookingCode.getText().toString().equals(booking.reference)));
        assertTrue(texts(details.findViewById(android.R.id.content)).contains("Bahnhofstraße 12"));
        // For a coming booking the cancel block is shown and the report-a-blocking-car block stays
        // hidden.
        assertEquals(View.VISIBLE, details.cancelBlock.getVisibility());
        assertEquals(View.GONE, details.reportBlockingCar.getVisibility());
        run.screenshot(details, "job24-details");

        details.btnCancel.performClick();
        // Cancelling asks for confirmation; the positive button confirms it.
        BookingSteps.tapDialogButton(run, AlertDialog.BUTTON_POSITIVE);
        // The details screen finishes itself once the cancel succeeds, so waiting for that orders
        // the toast and status checks after it.
        assertTrue(run.waitFor(details::isFinishing));
        assertEquals(details.getString(R.string.booking_cancelled), ShadowToast.getTextOfLatestToast());
        // The server's own booking record is read, so this checks that the cancel reached the
        // server.
        assertEquals("canceled", booking.status);
    }

    /** Opened within half an hour before a booking starts, the app shows that booking's details by itself. */
    @Test
    public void bookingStartingSoonOpensItsDetails() throws Exception {
        ParkingApiServer.User user = driver(run, "DE");
        ParkingApiServer.Booking booking = book(run, user, "grp-central-indoor", 30, 90, null);
        run.launch(null);
        // Consumes the activity started by the launch; the details screen is then expected to open
        // without any tap.
        run.next();

        BookingDetailsActivity details = open(run, BookingDetailsActivity.class);
        assertTrue(run.waitFor(() -> details.bookingCode.getText().toString().equals(booking.reference)));
    }
}
