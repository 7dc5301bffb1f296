/*
 * Drives an iDEAL payment end to end against the test server: a driver with country NL opens a car
 * park from a deep link, reserves, picks iDEAL as the payment method and taps pay. The bank's
 * screen is then built by hand from the intent the payment screen started, and its web view must
 * load the entrance URL the server put on the booking. The test then stops the bank screen, flips
 * the booking to active on the server and restarts it, simulating a trip to the bank and back.
 * Finally it walks back through the screens and checks that the bookings list shows the car park.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.driver;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static com.belbetia.belbetia_app.jobs.BookingSteps.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.payment.items.IdealItem;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ReserveActivity;
import com.belbetia.belbetia_app.ui.payment.activities.IdealPaymentActivity;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/**
 * Job 29: a Dutch driver pays a booking with iDEAL: the bank's page in a web view, then the
 * booking's status from the server when the driver comes back from the bank.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdealPaymentTest {

    /**
     * Fresh app run for each test; the server, its bookings and the started screens all hang off
     * it.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Prepares the run with BookingSteps before the test's first launch.
        BookingSteps.phoneInCarParkZone(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void payWithIdeal() throws Exception {
        run.launch(null);
        run.next();
        // Returns the server-side user record, which the test uses later to read back the booking
        // the app creates.
        ParkingApiServer.User user = driver(run, "NL");
        run.launch(Uri.parse("parku://p/loc-central"));
        ParkingLocationActivity details = open(run, ParkingLocationActivity.class);
        assertTrue(run.waitFor(() -> details.findViewById(R.id.action_button).isShown()));
        details.findViewById(R.id.action_button).performClick();
        ReserveActivity reserve = open(run, ReserveActivity.class);
        assertTrue(run.waitFor(() -> BookingSteps.texts(reserve.findViewById(android.R.id.content)).contains("B-DD 42")));
        reserve.findViewById(R.id.checkout_button).performClick();
        PaymentsActivity payment = open(run, PaymentsActivity.class);
        assertTrue(run.waitFor(() -> payment.payNowButton.getText().toString().contains("3.00")));

        // Opens the payment-method list, whose rows are read from the adapter below rather than
        // from laid-out views.
        payment.findViewById(R.id.payment_fragment).performClick();
        run.idle();
        ListView methods = BookingSteps.find(R.id.paying_method_list);
        // Each adapter item that is a static iDEAL method gets a click on the foreground view of a
        // row view built fresh by getView with a null convertView. That way the click reaches the
        // row's listener even if the row isn't attached to the ListView.
        for (int position = 0; position < methods.getAdapter().getCount(); position++) {
            PaymentMethodWrapper method = (PaymentMethodWrapper) methods.getAdapter().getItem(position);
            if (method != null && method.isStaticPaymentMethod() && method.getStaticPaymentMethod() instanceof IdealItem) {
                methods.getAdapter().getView(position, null, methods).findViewById(R.id.foregroundView).performClick();
            }
        }
        run.idle();
        payment.payNowButton.performClick();

        // Robolectric records the intent the payment screen started without launching it. The bank
        // screen is therefore built from that recorded intent, and setup() takes it through
        // create, start and resume.
        ActivityController<IdealPaymentActivity> bank = Robolectric.buildActivity(IdealPaymentActivity.class,
                BookingSteps.started(run, IdealPaymentActivity.class)).setup();
        run.idle();
        IdealPaymentActivity ideal = bank.get();
        // The first booking the server holds for this user must still wait for payment before the
        // bank round trip.
        ParkingApiServer.Booking booking = run.api.getBookings(user).get(0);
        assertEquals("waiting-for-payment", booking.status);
        WebView page = (WebView) ((FrameLayout) ideal.findViewById(R.id.webviewFrameLayout)).getChildAt(0);
        // The web view is the frame layout's first child, and its last loaded URL must equal
        // payment.urls.entrance from the server's booking.
        assertEquals(booking.payment.getAsJsonObject("urls").get("entrance").getAsString(), shadowOf(page).getLastLoadedUrl());

        // The driver pays in the bank's app, the bank tells the server, and the driver comes back.
        bank.pause().stop();
        // Writes the status while holding run.api's monitor, since the server object can be read
        // by the app's requests while the test changes it.
        synchronized (run.api) {
            booking.status = "active";
        }
        bank.restart().start().resume();
        // Results go back one screen at a time in stack order (bank to payment, payment to
        // reserve, reserve to details) before the bookings screen is expected.
        returnResult(run, ideal, payment);
        returnResult(run, payment, reserve);
        returnResult(run, reserve, details);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        assertTrue(run.waitFor(() -> BookingSteps.texts(bookings.findViewById(android.R.id.content)).contains("Bahnhofstraße 12")));
        // The server must have recorded the payment type as "ideal" by the time the bookings list
        // shows the car park.
        assertEquals("ideal", booking.paymentType);
    }
}
