/*
 * Reserves and pays for a space, starting from the app's first launch. The provider's group is
 * made to require two fields, and a driver is created. A deep link then opens the location
 * details, and the flow goes details → reserve → additional requirements → payment. On the
 * requirements screen, a first submit with nothing filled must show an error and keep the screen
 * open. After paying, each screen's result is handed back down the chain before the bookings list
 * is expected. Finally the server's booking is checked for its status and the required field
 * values.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.driver;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static com.belbetia.belbetia_app.jobs.BookingSteps.returnResult;
import static com.belbetia.belbetia_app.jobs.BookingSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.EditText;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.AdditionalRequirementsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ReserveActivity;
import com.belbetia.belbetia_app.ui.booking.views.AdditionalFieldView;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentsActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/** Job 21: reserving and paying for a space, from the app's start against the parking-API stand-in. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReserveTest {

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

    /**
     * Job 21: details → reserve (time, vehicle, phone) → the provider's required fields (an empty
     * one is refused) → payment by card → POST /bookings → the bookings list.
     */
    @Test
    public void reserveWithRequiredFieldsAndPay() throws Exception {
        // These two names are the keys later read from booking.requiredFields.
        BookingSteps.requireFields(run, "grp-central-indoor", "return_flight", "travellers");
        run.launch(null);
        run.next();
        ParkingApiServer.User user = driver(run, "DE");

        run.launch(Uri.parse("parku://p/loc-central"));
        ParkingLocationActivity details = open(run, ParkingLocationActivity.class);
        // Waits for the action button to be shown before tapping it.
        assertTrue(run.waitFor(() -> details.findViewById(R.id.action_button).isShown()));
        details.findViewById(R.id.action_button).performClick();

        ReserveActivity reserve = open(run, ReserveActivity.class);
        // Waits until the reserve screen shows the vehicle's plate. The phone number is then
        // checked in the same view tree without a further wait.
        assertTrue(run.waitFor(() -> texts(reserve.findViewById(android.R.id.content)).contains("B-DD 42")));
        assertTrue(texts(reserve.findViewById(android.R.id.content)).contains("+4930123456"));
        reserve.findViewById(R.id.checkout_button).performClick();

        AdditionalRequirementsActivity fields = open(run, AdditionalRequirementsActivity.class);
        // Two field views are expected, one per name passed to requireFields.
        assertTrue(run.waitFor(() -> fields.requiredFieldsView.getFieldViews().size() == 2));
        List<AdditionalFieldView> inputs = fields.requiredFieldsView.getFieldViews();
        // Submitting with the fields empty must set an error on the first one and leave the screen
        // open, which proves an empty required field is refused.
        fields.findViewById(R.id.check_out_button_layout).performClick();
        run.idle();
        assertNotNull(inputs.get(0).getInputFieldLayout().getError());
        assertFalse(fields.isFinishing());

        ((EditText) inputs.get(0).getInputField()).performClick();
        // The first field is filled through dialogs opened by tapping it, confirmed twice with the
        // positive button, rather than by typed text.
        BookingSteps.tapDialogButton(run, AlertDialog.BUTTON_POSITIVE);
        BookingSteps.tapDialogButton(run, AlertDialog.BUTTON_POSITIVE);
        ((EditText) inputs.get(1).getInputField()).setText("2");
        fields.findViewById(R.id.check_out_button_layout).performClick();

        PaymentsActivity payment = open(run, PaymentsActivity.class);
        // The pay button's label carries the amount, and waiting for it ensures the price has
        // loaded before paying.
        assertTrue(run.waitFor(() -> payment.payNowButton.getText().toString().contains("3.00")));
        run.screenshot(payment, "job21-payment");
        payment.payNowButton.performClick();
        // Results go back in reverse order of opening: payment to fields, fields to reserve, then
        // reserve to details.
        returnResult(run, payment, fields);
        returnResult(run, fields, reserve);
        returnResult(run, reserve, details);

        BookingsActivity bookings = open(run, BookingsActivity.class);
        assertTrue(run.waitFor(() -> texts(bookings.findViewById(android.R.id.content)).contains("Bahnhofstraße 12")));
        run.screenshot(bookings, "job21-bookings");
        // Takes the first booking the server lists for the user created in this test.
        ParkingApiServer.Booking booking = run.api.getBookings(user).get(0);
        assertEquals("active", booking.status);
        assertEquals("2", booking.requiredFields.get("travellers").getAsString());
        // return_flight was set through dialogs, so only its presence is checked, not its value.
        assertNotNull(booking.requiredFields.get("return_flight"));
    }
}
