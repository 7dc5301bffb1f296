/*
 * Drives one booking through the app's screens against the API server the run holds. A driver with
 * 100 credit opens a car park from a deep link and reserves. At checkout the driver validates two
 * coupons, applies one and pays. The test then reads the server's records to confirm which coupon
 * was used, how much credit went and what the card was charged. Each test builds its own AppRun
 * and stops it afterwards.
 */
package com.belbetia.belbetia_app.rules;

import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static com.belbetia.belbetia_app.jobs.BookingSteps.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.jobs.BookingSteps;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ReserveActivity;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/** At checkout a coupon comes off the parking fee, then the driver's credit, and the card pays the rest. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutRulesTest {

    /**
     * Created before each test and stopped after it; the test reaches the server's users, bookings
     * and coupon uses through its api field.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Puts the phone inside a car park zone before any screen starts.
        BookingSteps.phoneInCarParkZone(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void couponThenCreditThenCard() throws Exception {
        // An hourly rate of 1000 is the €10.00 fee that the later comments count from.
        BookingSteps.seedGroup(run, "grp-central-indoor").getAsJsonObject("rates").addProperty("hourly", 1000);
        run.launch(null);
        run.next();
        ParkingApiServer.User user = BookingSteps.driver(run, "DE");
        // Set on the server's user before the deep link opens the car park, so checkout sees 100
        // (€1.00) of credit; this is why the first total reads €9.00, the €10.00 fee less that
        // credit.
        user.credit = 100;
        run.launch(Uri.parse("parku://p/loc-central"));
        ParkingLocationActivity details = open(run, ParkingLocationActivity.class);
        // Clicks only once the button is shown, that is, once the location screen has loaded.
        assertTrue(run.waitFor(() -> details.findViewById(R.id.action_button).isShown()));
        details.findViewById(R.id.action_button).performClick();
        ReserveActivity reserve = open(run, ReserveActivity.class);
        // The driver's plate appearing shows that the reservation screen has the user's data
        // before checkout is pressed.
        assertTrue(run.waitFor(() -> BookingSteps.texts(reserve.findViewById(android.R.id.content)).contains("B-DD 42")));
        reserve.findViewById(R.id.checkout_button).performClick();

        PaymentsActivity payment = open(run, PaymentsActivity.class);
        assertTrue(run.waitFor(() -> payment.textViewTotalFeeValue.getText().toString().equals("€9.00")));
        payment.findViewById(R.id.add_coupon_row).findViewById(R.id.edit_row_content).performClick();
        // Lets the coupon dialog open so its views can be found.
        run.idle();
        EditText code = BookingSteps.find(R.id.coupon_code);
        // The dialog tells what a coupon takes off the €10.00 fee: a 10 % coupon €1.00, a €3 coupon €3.00.
        code.setText("SPRING10");
        assertTrue(run.waitFor(() -> deducted("€1.00")));
        // Replacing the text validates the new code; only the code in the box when the use button
        // is pressed is applied.
        code.setText("WELCOME3");
        assertTrue(run.waitFor(() -> deducted("€3.00")));
        BookingSteps.find(R.id.coupon_use_button).performClick();
        run.idle();
        // €9.00 less the €3.00 coupon.
        assertTrue(run.waitFor(() -> payment.textViewTotalFeeValue.getText().toString().equals("€6.00")));
        run.screenshot(payment, "rules-checkout");

        payment.payNowButton.performClick();
        assertTrue(run.waitFor(payment::isFinishing));
        ParkingApiServer.Booking booking = run.api.getBookings(user).get(0);
        // SPRING10 was only validated, so the first recorded use is WELCOME3.
        assertEquals("WELCOME3", run.api.getCouponUses().get(0).code);
        assertEquals(100, booking.creditsUsed);
        // All 100 credit went, leaving the driver none; in the charge asserted next, 1.4 % of 649
        // is 9.09, counted as 9.
        assertEquals(0, (int) user.credit);
        // 10.00 fee + 0.49 transaction fee - 3.00 coupon - 1.00 credit = 6.49 by card, plus its 1.4 % + 0.25.
        assertEquals(649 + 9 + 25, booking.charged);
    }

    /**
     * True only when the success icon is present and the message names exactly this amount, so a
     * message left over from the other coupon does not count.
     */
    private static boolean deducted(String amount) {
        TextView result = BookingSteps.find(R.id.validation_result);
        return BookingSteps.find(R.id.validation_icon_success) != null && result.getText().toString().equals("Coupon valid: " + amount + " will be deducted.");
    }
}
