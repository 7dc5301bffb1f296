/*
 * Books the same car park twice for one driver: one booking later and one running now. It opens
 * each booking's details from the bookings list and taps the door button. For the later booking
 * the server must record no gate opening, and the app shows a toast with the time from which the
 * gate opens. For the running booking the server must record exactly one opening, at
 * DOOR-CENTRAL-1 for that booking. The details helper finds a booking's screen by trying list rows
 * one by one.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.book;
import static com.belbetia.belbetia_app.jobs.BookingSteps.driver;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.BookingDetailsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;

import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import parkingapi.ParkingApiServer;

/**
 * Job 27: the car park's door opens from the details of the booking running there now, and is
 * refused for a booking that starts later.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenDoorTest {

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
    public void openTheDoorOfTheRunningBookingOnly() throws Exception {
        ParkingApiServer.User user = driver(run, "DE");
        // Both bookings are made before the app launches, so the bookings list shows them
        // together.
        ParkingApiServer.Booking later = book(run, user, "grp-central-indoor", 120, 180, null);
        ParkingApiServer.Booking now = book(run, user, "grp-central-indoor", 0, 60, null);
        run.launch(null);
        Activity home = run.next();
        BookingSteps.tapDrawerItem(run, home, 106);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        RecyclerView list = bookings.findViewById(R.id.transaction_list);

        BookingDetailsActivity details = details(bookings, list, later);
        details.findViewById(R.id.door_fla_button).performClick();
        // The refusal toast shows the later booking's start minus 15 minutes as HH:mm; for a start
        // at 14:30 it would read 14:15.
        String from = later.start.minusMinutes(15).format(DateTimeFormatter.ofPattern("HH:mm"));
        assertTrue(run.waitFor(() -> details.getString(R.string.gate_from, from).equals(ShadowToast.getTextOfLatestToast())));
        // No opening may reach the server for the booking that hasn't started.
        assertTrue(run.api.getGateOpenings().isEmpty());
        // The first details screen must have finished before the second row is opened from the
        // same list.
        details.onBackPressed();
        assertTrue(run.waitFor(details::isFinishing));

        BookingDetailsActivity running = details(bookings, list, now);
        running.findViewById(R.id.door_fla_button).performClick();
        // Exactly one gate opening must be recorded, and only after the tap on the running
        // booking.
        assertTrue(run.waitFor(() -> run.api.getGateOpenings().size() == 1));
        assertEquals("DOOR-CENTRAL-1", run.api.getGateOpenings().get(0).gate);
        assertEquals(now.id, run.api.getGateOpenings().get(0).bookingId);
    }

    /** Taps the list row of this booking and returns its details screen once it shows the booking. */
    private BookingDetailsActivity details(BookingsActivity bookings, RecyclerView list, ParkingApiServer.Booking booking) throws Exception {
        // Tries rows from position 1 upward with no fixed end. It returns the screen whose code
        // matches the booking's reference and backs out of every other screen before trying the
        // next row.
        for (int position = 1; ; position++) {
            BookingSteps.tapRow(run, list, position);
            BookingDetailsActivity details = open(run, BookingDetailsActivity.class);
            // Waits until the code is filled, so a screen that hasn't loaded yet isn't taken for a
            // different booking.
            assertTrue(run.waitFor(() -> details.bookingCode.getText().length() > 0));
            if (details.bookingCode.getText().toString().equals(booking.reference)) {
                // The returned screen must already show the door button, so the caller's tap has
                // something to hit.
                assertTrue(run.waitFor(() -> details.findViewById(R.id.door_fla_button).isShown()));
                return details;
            }
            // Closes a screen that shows another booking and lets the looper run, so the next tap
            // lands on the list again.
            details.onBackPressed();
            run.idle();
        }
    }
}
