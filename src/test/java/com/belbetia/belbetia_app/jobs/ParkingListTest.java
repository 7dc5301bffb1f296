package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.home.fragments.offstreet.LocationListFragment;
import com.belbetia.belbetia_service.system.AppSettings;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;

/** Job 16: the car parks of the search as a list, sorted as the user picks. */
@RunWith(AppTestRunner.class)
public class ParkingListTest {

    private AppRun run;
    private ParkingSteps steps;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        steps = new ParkingSteps(run);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** List button → nearest first (from Berlin's centre); the availability tab puts the car parks with counted free spaces first (fewest first) and the one without a count last. */
    @Test
    public void listSortsByDistanceThenByAvailability() throws Exception {
        // searched for tomorrow at ten, when every car park is open
        DateTime start = DateTime.now(DateTimeZone.forID(run.api.getSeed().get("time_zone").getAsString())).plusDays(1).withTime(10, 0, 0, 0);
        AppSettings.getInstance().getDateTimeSettings().save(start.toString(), start.plusHours(1).toString());
        HomeActivity home = steps.home();
        assertTrue(steps.mapShows("loc-central", "loc-market", "loc-park-ride", "loc-airport"));

        home.findViewById(R.id.offstreet_sort_button).performClick();
        LocationListFragment list = ParkingSteps.fragment(home, LocationListFragment.class);
        assertTrue(list.isShowing());
        assertTrue(run.waitFor(() -> ParkingSteps.rows(list.locationList).size() == 4));
        assertEquals(Arrays.asList("Am Markt 3", "Bahnhofstraße 12", "Seestraße 40", "Flughafenallee 1"),
                ParkingSteps.rows(list.locationList));

        ParkingSteps.touch(list.sortParkingSpaceListMenuView.availabilityTab);

        assertTrue(run.waitFor(() -> ParkingSteps.rows(list.locationList).get(3).equals("Seestraße 40")));
        assertEquals(Arrays.asList("Am Markt 3", "Bahnhofstraße 12", "Flughafenallee 1", "Seestraße 40"), ParkingSteps.rows(list.locationList));
    }
}
