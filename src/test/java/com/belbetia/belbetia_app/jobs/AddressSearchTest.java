/*
 * Drives the home screen's search bar against canned autocomplete and geocode web replies plus a
 * known geocoder address, checking that a chosen place moves the map and is kept as a recent
 * search. setUp registers both replies and the geocoder entry before building the AppRun and its
 * ParkingSteps; tearDown stops the run, then uninstalls the web host. Each test opens the popup by
 * clicking the bar's view, types into its field, waits for the list to hold one row and then picks
 * it by row click or the search key. address reads a row's SearchLocation complete address.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.GeocoderHost;
import com.belbetia.belbetia_app.host.GoogleWebHost;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.home.fragments.common.SearchLocationFragment;
import com.belbetia.belbetia_app.ui.home.views.common.SearchLocationView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** Job 17: an address typed into the search bar, the map moved there, and the search kept as a recent one. */
@RunWith(AppTestRunner.class)
@Config(shadows = GeocoderHost.class)
public class AddressSearchTest {

    /**
     * Autocomplete reply with a single prediction; the tests wait for exactly one list row whose
     * address equals its description.
     */
    private static final String PREDICTIONS = "{\"status\":\"OK\",\"predictions\":[{\"description\":\"Seestraße 40, Berlin, Deutschland\","
            + "\"place_id\":\"place-seestrasse-40\",\"types\":[\"street_address\",\"geocode\"]}]}";
    /**
     * Geocode reply for the chosen place with a point and a small viewport around it; after the
     * pick, the map is expected to show only loc-park-ride.
     */
    private static final String GEOCODE = "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"Seestraße 40, 13353 Berlin, Deutschland\","
            + "\"address_components\":[],\"geometry\":{\"location\":{\"lat\":52.543,\"lng\":13.351},"
            + "\"viewport\":{\"northeast\":{\"lat\":52.5445,\"lng\":13.3525},\"southwest\":{\"lat\":52.5415,\"lng\":13.3495}}}}]}";

    private AppRun run;
    private ParkingSteps steps;
    private GoogleWebHost google;

    @Before
    public void setUp() throws Exception {
        // Replies are registered by path fragment; noResultsRowIsNotSearched replaces the
        // autocomplete one before it opens the home screen.
        google = new GoogleWebHost().install().answer("place/autocomplete", PREDICTIONS).answer("geocode", GEOCODE);
        // The platform Geocoder shadow resolves this address to the same point that the geocode
        // reply gives.
        GeocoderHost.know("Seestraße 40, 13353 Berlin", 52.543, 13.351);
        run = new AppRun();
        steps = new ParkingSteps(run);
    }

    @After
    public void tearDown() {
        run.stop();
        google.uninstall();
    }

    /** Search bar → "Seestr" → the place Google suggests → map there, its car park found; cleared, the bar offers it as a recent search. */
    @Test
    public void chosenPlaceMovesTheMapAndComesBackAsRecentSearch() throws Exception {
        // Placing the device first makes the map start with four car parks in view.
        steps.devicePosition(52.5219, 13.4132);
        HomeActivity home = steps.home();
        assertTrue(steps.mapShows("loc-central", "loc-market", "loc-park-ride", "loc-airport"));
        SearchLocationFragment bar = ParkingSteps.fragment(home, SearchLocationFragment.class);
        // The popup is a private field of the fragment, so it is read by reflection.
        SearchLocationView search = ReflectionHelpers.getField(bar, "searchPopup");

        bar.getView().performClick();
        assertTrue(search.isShowing());
        search.search.setText("Seestr");
        // Polls because the autocomplete request completes off the test thread; a single matching
        // row means the reply was parsed into the list.
        assertTrue(run.waitFor(() -> search.listView.getCount() == 1 && address(search, 0).equals("Seestraße 40, Berlin, Deutschland")));
        // A null view at position 0 selects the first row.
        search.listView.performItemClick(null, 0, 0);

        assertTrue(steps.mapShows("loc-park-ride"));
        // The bar shows a shorter form of the address than the suggestion row does.
        assertEquals("Seestraße 40, Berlin", bar.search.getText().toString());
        // The first recorded call is the autocomplete request, which carries the typed text as its
        // input parameter.
        assertTrue(google.calls().get(0).getQuery().contains("input=Seestr"));

        // Cancelling clears the bar; reopening then shows one recent-search row, an empty field
        // and no my-location row.
        bar.searchCancel.performClick();
        bar.getView().performClick();
        assertTrue(run.waitFor(() -> search.listView.getCount() == 1));
        assertEquals("", search.search.getText().toString());
        assertEquals("Seestraße 40, Berlin, Deutschland", address(search, 0));
        assertEquals(View.GONE, search.myLocationItem.getVisibility());
    }

    /** "Seestr" and the keyboard's search key → the only place Google suggests → map there. */
    @Test
    public void searchKeyTakesTheOnlySuggestion() throws Exception {
        HomeActivity home = steps.home();
        SearchLocationFragment bar = ParkingSteps.fragment(home, SearchLocationFragment.class);
        SearchLocationView search = ReflectionHelpers.getField(bar, "searchPopup");

        bar.getView().performClick();
        search.search.setText("Seestr");
        assertTrue(run.waitFor(() -> search.listView.getCount() == 1 && address(search, 0).equals("Seestraße 40, Berlin, Deutschland")));
        // The search key with no row picked takes the list's only suggestion.
        search.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertTrue(steps.mapShows("loc-park-ride"));
        assertEquals("Seestraße 40, Berlin", bar.search.getText().toString());
    }

    /** A place Google does not know → the "No results" row; tapped, it is not searched: the popup stays open and the bar keeps its text. */
    @Test
    public void noResultsRowIsNotSearched() throws Exception {
        google.answer("place/autocomplete", "{\"status\":\"ZERO_RESULTS\",\"predictions\":[]}");
        HomeActivity home = steps.home();
        SearchLocationFragment bar = ParkingSteps.fragment(home, SearchLocationFragment.class);
        SearchLocationView search = ReflectionHelpers.getField(bar, "searchPopup");
        String before = bar.search.getText().toString();

        bar.getView().performClick();
        // Typing starts once the popup has settled: its focus touch 200 ms on, and the recent searches it asks for in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Reading EventBus's private executor lets the test wait until its pool has no running
        // task.
        ThreadPoolExecutor background = ReflectionHelpers.getField(EventBus.getDefault(), "executorService");
        assertTrue(run.waitFor(() -> background.getActiveCount() == 0));
        search.search.setText("Qxzvbn");
        assertTrue(run.waitFor(() -> search.listView.getCount() == 1 && address(search, 0).equals("No results")));
        search.listView.performItemClick(null, 0, 0);
        // Drains pending work so any reaction to the tap has happened before the checks.
        run.idle();

        assertTrue(search.isShowing());
        assertEquals("Qxzvbn", search.search.getText().toString());
        assertEquals(before, bar.search.getText().toString());
        // A tapped "No results" row must not lead to any geocode request.
        assertTrue(google.calls().stream().noneMatch(call -> call.getPath().contains("geocode")));
    }

    private static String address(SearchLocationView search, int row) {
        return ((SearchLocation) search.listView.getItemAtPosition(row)).getCompleteAddress();
    }
}
