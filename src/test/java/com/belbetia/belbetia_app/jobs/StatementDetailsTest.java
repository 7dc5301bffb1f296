package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.book;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.StatementDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/** Job 28: a statement of the bookings list opens its details screen (the Kotlin StatementDetailsActivity). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatementDetailsTest {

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
    public void tapAStatement() throws Exception {
        ParkingApiServer.User user = BookingSteps.postPaymentDriver(run);
        ParkingApiServer.Booking booking = book(run, user, "grp-central-indoor", 120, 180, null);
        run.launch(null);
        Activity home = run.next();
        BookingSteps.tapDrawerItem(run, home, 106);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        assertTrue(run.waitFor(() -> bookings.findViewById(R.id.bookings_tabs) != null));
        ((TabLayout) bookings.findViewById(R.id.bookings_tabs)).getTabAt(1).select();
        assertTrue(run.waitFor(() -> bookings.findViewById(R.id.statement_list) != null));
        BookingSteps.tapRow(run, (RecyclerView) bookings.findViewById(R.id.statement_list), 0);

        StatementDetailsActivity details = open(run, StatementDetailsActivity.class);
        Statement statement = details.getIntent().getParcelableExtra("unknown");
        String month = booking.start.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMM"));
        assertEquals("ST-" + month + "-" + user.code, statement.getCode());
        assertEquals("€3.79", statement.getTotalTransactionsWithCurrency());
        assertTrue(details.findViewById(R.id.transaction_list).isShown());
    }
}
