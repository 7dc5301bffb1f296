/*
 * Checks OffstreetBooking's status and timing rules, its formatted price parts, and
 * PriceFormatter's coupon handling on a group total, all on objects parsed with plain Gson from
 * JSON shaped like the API's. booking builds each case from a status string and a start and end
 * relative to now, always with the same price, so only status and timing differ between cases. The
 * application context is used only by PriceFormatter.
 */
package com.belbetia.belbetia_app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the booking screens rest on: a booking's state and price parts as the API sends them, and a coupon on a total. */
@RunWith(AppTestRunner.class)
public class BookingRulesTest {

    /** A booking as GET /bookings sends it, parsed as the app's requests do (plain Gson). */
    private static OffstreetBooking booking(String status, DateTime start, DateTime end) {
        // DateTime's toString gives ISO-8601 text with an offset for the date fields. Amounts are
        // in cents (exponent -2): total 379 = parking 300 + transaction 49 + provider 30.
        return new Gson().fromJson("{\"id\":\"1\",\"type\":\"offstreet\",\"status\":\"" + status + "\","
                + "\"date_start\":\"" + start + "\",\"date_end\":\"" + end + "\",\"price\":{\"currency\":\"EUR\","
                + "\"currency_exponent\":-2,\"total\":379,\"parking_fee\":300,\"transaction_fee\":49,\"payment_provider_fee\":30}}",
                OffstreetBooking.class);
    }

    @Test
    public void bookingStates() {
        DateTime now = DateTime.now();
        // An "active" booking starting in two hours counts as prospective and not as active;
        // isActiveOrProspective covers both.
        OffstreetBooking coming = booking("active", now.plusHours(2), now.plusHours(3));
        assertTrue(coming.isProspective());
        assertFalse(coming.isActive());
        assertTrue(coming.isActiveOrProspective());

        // The status string "code-1" maps to ACTIVE; ten minutes in with fifty to go, the booking
        // is both active and ongoing.
        OffstreetBooking running = booking("code-1", now.minusMinutes(10), now.plusMinutes(50));
        assertEquals(OffstreetBooking.BookingStatus.ACTIVE, running.getBookingStatus());
        assertTrue(running.isActive());
        assertTrue(running.isOngoing());
        assertFalse(running.isProspective());

        // The same time window with "waiting-for-payment" is not active, so the status decides and
        // not only the time.
        OffstreetBooking unpaid = booking("waiting-for-payment", now.minusMinutes(10), now.plusMinutes(50));
        assertEquals(OffstreetBooking.BookingStatus.WAITING_FOR_PAYMENT, unpaid.getBookingStatus());
        assertFalse(unpaid.isActive());

        // Ended two hours ago it is not just finished, while ended five minutes ago it is, so that
        // window ends somewhere between the two.
        OffstreetBooking over = booking("active", now.minusHours(3), now.minusHours(2));
        assertFalse(over.isActive());
        assertFalse(over.isActiveOrProspective());
        assertFalse(over.isJustFinished());
        assertTrue(booking("active", now.minusHours(1), now.minusMinutes(5)).isJustFinished());

        // Status strings map as checked here: "code-9" to CANCELED, "canceled-for-prolonging" to
        // its own value, and "finished" to no status at all (null).
        assertEquals(OffstreetBooking.BookingStatus.CANCELED, booking("code-9", now, now.plusHours(1)).getBookingStatus());
        assertEquals(OffstreetBooking.BookingStatus.CANCELED_FOR_PROLONGING, booking("canceled-for-prolonging", now, now.plusHours(1)).getBookingStatus());
        assertNull(booking("finished", now, now.plusHours(1)).getBookingStatus());
    }

    @Test
    public void bookingPriceParts() {
        OffstreetBooking booking = booking("active", DateTime.now(), DateTime.now().plusHours(1));
        // parking_fee 300 at exponent -2 prints as €3.00.
        assertEquals("€3.00", booking.getParkingFee());
        // The service fee is the transaction fee and the payment provider's fee together.
        assertEquals("€0.79", booking.getServiceFee());
        // The price info shows the total: 379 cents as €3.79.
        assertEquals("€3.79", PriceFormatter.getBookingPriceInfo(RuntimeEnvironment.getApplication(), booking));
    }

    @Test
    public void aCouponComesOffTheTotalOnlyWhileThereIsSomethingToPay() {
        // The group's total is 300 cents.
        Group group = new Gson().fromJson("{\"id\":\"g\",\"price\":{\"currency\":\"EUR\",\"currency_exponent\":-2,\"total\":300}}", Group.class);
        assertEquals("€3.00", PriceFormatter.printTotalFee(group));
        // Coupon A takes off 100 cents, 300 − 100 = 200 giving €2.00; coupon B takes off exactly
        // the total, giving €0.00.
        assertEquals("€2.00", PriceFormatter.printTotalFee(group, new Coupon().setCode("A").setValue(100).setDeduction(100)));
        assertEquals("€0.00", PriceFormatter.printTotalFee(group, new Coupon().setCode("B").setValue(300).setDeduction(300)));
        // Coupon C's 500 exceeds the 300 total, so it is not applied and the total stays €3.00
        // rather than going below zero.
        assertEquals("€3.00", PriceFormatter.printTotalFee(group, new Coupon().setCode("C").setValue(500).setDeduction(500)));
    }
}
