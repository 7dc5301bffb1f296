/*
 * Seeds saved filter settings as if left over from an earlier run, then checks that the first
 * off-street search on Home shows the airport car park. Next it switches the filter panel to
 * park-and-ride and applies it, and finally resets. Each step is checked both on the map, through
 * ParkingSteps.mapShows, and on the filter type saved in AppSettings, which becomes null after
 * reset. The FiltersFragment found on the first opening is used again for the second.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.home.fragments.offstreet.FiltersFragment;
import com.belbetia.belbetia_service.system.AppSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;

/** Job 15: filters narrow the off-street search and stay saved; clearing them searches again. */
@RunWith(AppTestRunner.class)
public class FilterParkingTest {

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

    /**
     * A driver whose last run left the airport filter on: the first search shows only the airport;
     * filter button → "park and ride" → Apply: saved, searched with filter_type; Reset: all car parks.
     */
    @Test
    public void savedFilterNarrowsTheSearchUntilReset() throws Exception {
        steps.loggedInDriver();
        HashSet<String> airports = new HashSet<>(Arrays.asList("airport-parking", "harbor-parking"));
        // The same set is saved as type and as options, with price saved empty. All three are
        // written before home(), so the first search is made with them.
        AppSettings.getInstance().saveFilterType(airports);
        AppSettings.getInstance().saveFilterPrice(new HashSet<>());
        AppSettings.getInstance().saveFilterOptions(airports);
        HomeActivity home = steps.home();
        assertTrue(steps.mapShows("loc-airport"));

        home.findViewById(R.id.offstreet_filter_button).performClick();
        FiltersFragment filters = ParkingSteps.fragment(home, FiltersFragment.class);
        assertTrue(filters.isShowing());
        // After Apply, the saved type must be exactly {"park-and-ride"}, so the airport and harbor
        // types saved earlier are dropped, not kept alongside it.
        filters.filterLocationByTypeView.parkAndRideFiltersContainer.performClick();
        // Apply and Reset are views in the fragment's toolbar, pressed through ParkingSteps.touch
        // rather than performClick.
        ParkingSteps.touch(filters.toolbar.findViewById(R.id.applyTxt));

        assertTrue(steps.mapShows("loc-park-ride"));
        assertEquals(Collections.singleton("park-and-ride"), AppSettings.getInstance().getSavedFilterType());

        home.findViewById(R.id.offstreet_filter_button).performClick();
        // The filter button opens the panel again, and the fragment reference found before is used
        // to reach Reset.
        ParkingSteps.touch(filters.toolbar.findViewById(R.id.resetTxt));

        assertTrue(steps.mapShows("loc-central", "loc-market", "loc-park-ride", "loc-airport"));
        // Reset must leave the saved type null, not an empty set.
        assertEquals(null, AppSettings.getInstance().getSavedFilterType());
    }
}
