/*
 * Tests the bookings list of a post-payment driver against the parking API server, each test
 * getting a fresh AppRun in setUp that tearDown stops. A test seeds the server with a user and
 * bookings through BookingSteps and SystemSteps, then launches the app and takes the Home activity
 * from run.next(). bookingsScreen and statementsTab open the bookings screen from Home's drawer,
 * and the tests wait for server-loaded text or list sizes to appear. One test also switches the
 * app's server address in AppSettings to make the statements load fail, then points it back before
 * refreshing.
 */
package com.belbetia.belbetia_app.jobs;

import static com.belbetia.belbetia_app.jobs.BookingSteps.book;
import static com.belbetia.belbetia_app.jobs.BookingSteps.open;
import static com.belbetia.belbetia_app.jobs.BookingSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.fragments.StatementsFragment;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.system.AppSettings;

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

    /**
     * Shared by the tests and the two screen helpers; it is built anew before each test and
     * stopped after it.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Runs before any test launches the app, so the phone is already in the car park zone when
        // Home starts.
        BookingSteps.phoneInCarParkZone(run);
    }

    @After
    public void tearDown() {
        // Stops this test's run, so the next test's setUp starts from a new AppRun.
        run.stop();
    }

    @Test
    public void transactionsAndStatements() throws Exception {
        ParkingApiServer.User user = BookingSteps.postPaymentDriver(run);
        ParkingApiServer.Booking booking = book(run, user, "grp-central-indoor", 120, 180, null);
        // Launches the app; run.next() then returns the activity it started (Home), which
        // bookingsScreen opens the drawer from.
        run.launch(null);
        BookingsActivity bookings = bookingsScreen(run.next());
        View screen = bookings.findViewById(android.R.id.content);

        TabLayout tabs = bookings.findViewById(R.id.bookings_tabs);
        // One tab for transactions and one for statements, which is index 1.
        assertEquals(2, tabs.getTabCount());
        // The booking's address arrives from the server, so this waits; the price check below
        // relies on that same load having finished.
        assertTrue(run.waitFor(() -> texts(screen).contains("Bahnhofstraße 12")));
        assertTrue(texts(screen).contains("€3.79"));
        run.screenshot(bookings, "job23-transactions");

        // Statements load separately when their tab is chosen, so the statement code is waited for
        // rather than read at once.
        tabs.getTabAt(1).select();
        assertTrue(run.waitFor(() -> texts(screen).contains(statementCode(booking, user))));
        run.screenshot(bookings, "job23-statements");
    }

    /** Scrolled to the end of a full page of fifty statements, the list loads the next page. */
    @Test
    public void statementsLoadTheNextPageAtTheEnd() throws Exception {
        ParkingApiServer.User user = BookingSteps.postPaymentDriver(run);
        // Makes 51 bookings, each moved back by its own number of months (1 to 51), so each lies
        // in a different month and yields its own statement; that is one more than a full page of
        // 50.
        for (int month = 1; month <= 51; month++) {
            ParkingApiServer.Booking booking = SystemSteps.addBooking(run, user, String.valueOf(8000 + month), -120, -60);
            // Edits the bookings under run.api's lock, so they do not interleave with any other
            // code that holds that lock on the server.
            synchronized (run.api) {
                booking.start = booking.start.minusMonths(month);
                booking.end = booking.end.minusMonths(month);
                booking.charged = 400;
            }
        }
        run.launch(null);
        RecyclerView list = statementsTab(run.next()).findViewById(R.id.statement_list);
        // getAdapter() can be null until the list is set up, so it is checked before counting; 50
        // means only the first page has loaded.
        assertTrue(run.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50));

        // Position 49 is the last row of the first page; reaching it should request the next page,
        // which holds the single remaining statement.
        list.scrollToPosition(49);
        assertTrue(run.waitFor(() -> list.getAdapter().getItemCount() == 51));
    }

    /** Statements that failed to load (the server out of reach) come on the next pull of the list. */
    @Test
    public void failedStatementsComeOnTheNextPull() throws Exception {
        ParkingApiServer.User user = BookingSteps.postPaymentDriver(run);
        ParkingApiServer.Booking booking = book(run, user, "grp-central-indoor", 120, 180, null);
        run.launch(null);
        Activity home = run.next();
        // Points the app at an address where nothing answers, after Home has started but before
        // the statements tab opens, so the first statements request fails.
        AppSettings.getInstance().saveDevServerMode("http://localhost:1", "", "");
        BookingsActivity bookings = statementsTab(home);
        // Waits until the failed request has been made, so the address is not restored before the
        // app tried it.
        assertTrue(run.waitFor(() -> BookingService.getInstance().hasStatementRequestedOnce()));

        // Restores the real server address, then calls onRefresh directly as if the user pulled
        // the list.
        AppSettings.getInstance().saveDevServerMode(run.api.getAddress(), "", "");
        ParkingSteps.fragment(bookings, StatementsFragment.class).onRefresh();
        assertTrue(run.waitFor(() -> texts(bookings.findViewById(android.R.id.content)).contains(statementCode(booking, user))));
    }

    /** The code of the stand-in's statement for the month of this booking. */
    private static String statementCode(ParkingApiServer.Booking booking, ParkingApiServer.User user) {
        // Joins "ST-", the booking start's four-digit year and two-digit month, a dash and the
        // user's code.
        return "ST-" + booking.start.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMM")) + "-" + user.code;
    }

    /** The bookings screen opened from Home's drawer, with its tabs shown. */
    private BookingsActivity bookingsScreen(Activity home) throws Exception {
        // Opens the drawer on Home and taps the item with this id; open then waits for the
        // BookingsActivity that starts.
        BookingSteps.tapDrawerItem(run, home, 106);
        BookingsActivity bookings = open(run, BookingsActivity.class);
        // The tabs are built after the activity starts, so this waits until they exist before
        // callers use them.
        assertTrue(run.waitFor(() -> bookings.findViewById(R.id.bookings_tabs) != null));
        return bookings;
    }

    /** The bookings screen opened from Home's drawer, on the statements tab. */
    private BookingsActivity statementsTab(Activity home) throws Exception {
        BookingsActivity bookings = bookingsScreen(home);
        ((TabLayout) bookings.findViewById(R.id.bookings_tabs)).getTabAt(1).select();
        // Lets the tab switch and the statements fragment settle before the caller looks for its
        // views.
        run.idle();
        return bookings;
    }
}
