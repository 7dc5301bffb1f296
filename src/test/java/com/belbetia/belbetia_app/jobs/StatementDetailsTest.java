/*
 * Opens a statement from the bookings list and checks its transactions. setUp books for a
 * post-payment driver. tapTheStatement goes from Home to drawer item 106 and the bookings' second
 * tab, then waits for the single statement, runs beforeTap and opens it. The first test expects
 * one transaction whose code, amount and start time match the booking. The second test sets the
 * booking's status to canceled between listing and tapping, then expects a server-error toast and
 * an empty transaction list.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.book;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.StatementDetailsActivity;
import com.belbetia.belbetia_app.utils.time.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import parkingapi.ParkingApiServer;

/** Job 28: a statement of the bookings list opens to its transactions (GET /statements/{id}). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatementDetailsTest {

    private AppRun run;
    private ParkingApiServer.Booking booking;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        BookingSteps.phoneInCarParkZone(run);
        // The booking is kept so tests can compare its reference and start time, or change its
        // status before the tap.
        booking = book(run, BookingSteps.postPaymentDriver(run), "grp-central-indoor", 120, 180, null);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void aStatementShowsItsTransactions() throws Exception {
        // An empty Runnable leaves the booking unchanged, so the details load normally.
        RecyclerView transactions = (RecyclerView) tapTheStatement(() -> { }).findViewById(R.id.transaction_list);
        assertTrue(run.waitFor(() -> transactions.getAdapter().getItemCount() == 1));
        BookingSteps.tapRow(run, transactions, 0);
        android.view.View row = transactions.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(booking.reference, ((TextView) row.findViewById(R.id.statement_code)).getText().toString());
        assertEquals("3.79 EUR", ((TextView) row.findViewById(R.id.statement_amount)).getText().toString());
        // The expected start time is formatted by the app's own TimeUtils from the booking's
        // start, so the check follows the app's formatting rather than a fixed string.
        assertEquals(TimeUtils.printDateWithLocalFormat(TimeUtils.belbetiaTime(booking.start.toString())),
                ((TextView) row.findViewById(R.id.statement_start_time)).getText().toString());
    }

    @Test
    public void aStatementTheServerNoLongerHasShowsTheError() throws Exception {
        // Clears earlier toasts, so only one raised by this flow can match.
        ShadowToast.reset();
        // The status change happens after the statement is listed, so only the details request
        // sees it and fails.
        RecyclerView transactions = (RecyclerView) tapTheStatement(() -> booking.status = "canceled").findViewById(R.id.transaction_list);
        assertTrue(run.waitFor(() -> "Something went wrong on the server. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        // After the error, no transaction is shown.
        assertEquals(0, transactions.getAdapter().getItemCount());
    }

    /** Bookings → Statements → the first statement; beforeTap runs once the statement is listed. */
    private StatementDetailsActivity tapTheStatement(Runnable beforeTap) throws Exception {
        run.launch(null);
        Activity home = run.next();
        BookingSteps.tapDrawerItem(run, home, 106);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        // Each wait guards a view that exists only after the previous step has taken effect.
        assertTrue(run.waitFor(() -> bookings.findViewById(R.id.bookings_tabs) != null));
        ((TabLayout) bookings.findViewById(R.id.bookings_tabs)).getTabAt(1).select();
        assertTrue(run.waitFor(() -> bookings.findViewById(R.id.statement_list) != null));
        RecyclerView statements = bookings.findViewById(R.id.statement_list);
        // The adapter is checked for null first, because the list can exist before its adapter is
        // set.
        assertTrue(run.waitFor(() -> statements.getAdapter() != null && statements.getAdapter().getItemCount() == 1));
        // beforeTap runs after the statement is listed and before the tap, so any change it makes
        // affects only the details request.
        beforeTap.run();
        BookingSteps.tapRow(run, statements, 0);
        return open(run, StatementDetailsActivity.class);
    }
}
