package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.book;
import static com.belbetia.belbetia_app.jobs.BookingSteps.driver;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static com.belbetia.belbetia_app.jobs.BookingSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import parkingapi.ParkingApiServer;

/** Job 23: the bookings list of a post-payment user, with its transactions and statements tabs. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookingsListTest {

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
    public void transactionsAndStatements() throws Exception {
        ParkingApiServer.User user = BookingSteps.postPaymentDriver(run);
        ParkingApiServer.Booking booking = book(run, user, "grp-central-indoor", 120, 180, null);
        run.launch(null);
        Activity home = run.next();
        BookingSteps.tapDrawerItem(run, home, 106);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        View screen = bookings.findViewById(android.R.id.content);

        assertTrue(run.waitFor(() -> bookings.findViewById(R.id.bookings_tabs) != null));
        TabLayout tabs = bookings.findViewById(R.id.bookings_tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(run.waitFor(() -> texts(screen).contains("Bahnhofstraße 12")));
        assertTrue(texts(screen).contains("€3.79"));
        run.screenshot(bookings, "job23-transactions");

        tabs.getTabAt(1).select();
        String month = booking.start.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMM"));
        assertTrue(run.waitFor(() -> texts(screen).contains("ST-" + month + "-" + user.code)));
        run.screenshot(bookings, "job23-statements");
    }
}
