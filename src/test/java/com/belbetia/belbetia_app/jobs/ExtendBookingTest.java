/*
 * Creates a driver and a booking, opens the booking's details from the bookings list, and picks
 * the one-hour extension. The extension is paid on the payments screen, and the test checks that
 * the booking's end moved by 60 minutes on the server and on the details screen. Activity results
 * are handed back by BookingSteps.returnResult, from payments to the extend screen and then from
 * there to details, in that order. setUp places the phone inside the car-park zone before anything
 * is launched.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.book;
import static com.belbetia.belbetia_app.jobs.BookingSteps.driver;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static com.belbetia.belbetia_app.jobs.BookingSteps.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.BookingDetailsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ExtendBookingActivity;
import com.belbetia.belbetia_app.ui.booking.views.ExtendBookingRadioItem;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentsActivity;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/** Job 22: extending a running booking from its details, paid by card. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtendBookingTest {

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
    public void extendByAnHour() throws Exception {
        ParkingApiServer.User user = driver(run, "DE");
        ParkingApiServer.Booking booking = book(run, user, "grp-central-indoor", 0, 60, null);
        // OffsetDateTime is immutable, so end keeps the old value after booking.end changes. The
        // checks at the end compare booking.end, read again, with end plus 60 minutes.
        OffsetDateTime end = booking.end;
        run.launch(null);
        Activity home = run.next();
        BookingSteps.tapDrawerItem(run, home, 106);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        BookingSteps.tapRow(run, (RecyclerView) bookings.findViewById(R.id.transaction_list), 1);
        BookingDetailsActivity details = open(run, BookingDetailsActivity.class);
        // Waits until the shown booking code equals the booking's reference, so the details belong
        // to the booking made above before the extension row is used.
        assertTrue(run.waitFor(() -> details.bookingCode.getText().toString().equals(booking.reference)));
        details.extendRow.performClick();

        ExtendBookingActivity extend = open(run, ExtendBookingActivity.class);
        // More than one child is needed because index 1 is read next; with only one child,
        // getChildAt(1) would give null.
        assertTrue(run.waitFor(() -> extend.prolongBookingItemGroup.getChildCount() > 1));
        ExtendBookingRadioItem hour = (ExtendBookingRadioItem) extend.prolongBookingItemGroup.getChildAt(1);
        // The item at index 1 must offer 60 minutes, the amount every later check adds to the old
        // end.
        assertEquals(60, hour.getAvailableSlot().getMinutes());
        hour.findViewById(R.id.slot_item_container).performClick();
        run.idle();
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
        // The expected text is the old end plus 60 minutes in day-first form; an end at 10:15
        // gives a text ending in "11:15".
        assertEquals(end.plusMinutes(60).format(shown), extend.extensionUntil.getText().toString());
        // The one-hour price shown here must also appear on the pay button, which is awaited to
        // contain "3.00".
        assertEquals("€3.00", extend.extensionPrice.getText().toString());
        run.screenshot(extend, "job22-extend");
        extend.extendButton.performClick();

        PaymentsActivity payment = open(run, PaymentsActivity.class);
        assertTrue(run.waitFor(() -> payment.payNowButton.getText().toString().contains("3.00")));
        payment.payNowButton.performClick();
        // The payment result reaches the extend screen first, and only then does the extend
        // screen's result reach details.
        returnResult(run, payment, extend);
        returnResult(run, extend, details);

        assertEquals(end.plusMinutes(60), booking.end);
        // Only the time part is checked, as a suffix of the shown value: an old end of 10:15 must
        // make it end with "11:15".
        assertTrue(run.waitFor(() -> details.endTimeView.getValue().endsWith(end.plusMinutes(60).format(DateTimeFormatter.ofPattern("HH:mm")))));
        run.screenshot(details, "job22-details");
    }
}
