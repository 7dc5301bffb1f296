package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.belbetia.belbetia_app.database.tables.UserSearchRecord;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_service.system.DatabaseService;
import com.belbetia.belbetia_service.system.SystemService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 43: install tracking on the first run, and the stored searches sent when the app goes to the background. */
@RunWith(AppTestRunner.class)
public class TrackingTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void firstRunAndSearchesAreTracked() throws Exception {
        // A device grants INTERNET at install; Robolectric doesn't, so Adjust refused the app's start. Grant it and let
        // the app start Adjust again.
        shadowOf(run.app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ReflectionHelpers.callInstanceMethod(SystemService.getInstance(), "initAdjust");
        Activity launcher = run.launch(null);
        Activity home = run.next();

        // Adjust (the host) answers the first session: the device's adid, then the attribution callback.
        ActivityHandler adjust = ReflectionHelpers.getField(Adjust.getDefaultInstance(), "activityHandler");
        assertTrue(run.waitFor(() -> ReflectionHelpers.getField(adjust, "activityState") != null));
        ReflectionHelpers.setField(ReflectionHelpers.getField(adjust, "activityState"), "adid", "adid-4711");
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = "trk001";
        ReflectionHelpers.<OnAttributionChangedListener>getField(adjust.getAdjustConfig(), "onAttributionChangedListener")
                .onAttributionChanged(attribution);
        assertTrue(run.waitFor(() -> !run.api.getInstallations().isEmpty()));
        JsonObject installation = run.api.getInstallations().get(0);
        assertEquals("adid-4711", installation.get("device_id").getAsString());
        assertEquals("trk001", installation.getAsJsonArray("campaigns").get(0).getAsJsonObject().get("id").getAsString());

        // A search the user made (stored as the address search stores it), then the app goes to the background.
        UserSearchRecord search = new UserSearchRecord();
        search.setSearchedLocation("Alexanderpl");
        search.setSelectedAddress("Alexanderplatz, Berlin");
        search.setSearchedAt("2026-12-17T10:00:00.000+01:00");
        search.setSelectedLatitude(52.5219);
        search.setSelectedLongitude(13.4132);
        search.setUserPositionLatitude(52.5250);
        search.setUserPositionLongitude(13.3690);
        search.setBoundsNeLatitude(52.53);
        search.setBoundsNeLongitude(13.43);
        search.setBoundsSwLatitude(52.51);
        search.setBoundsSwLongitude(13.39);
        DatabaseService.getInstance().addOrUpdate(search);
        // The launcher stops behind Home, then the user leaves Home.
        for (Activity activity : new Activity[] {launcher, home}) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }

        assertTrue(run.waitFor(() -> !run.api.getTrackingEvents().isEmpty()));
        assertEquals("Alexanderplatz, Berlin", run.api.getTrackingEvents().get(0).getAsJsonArray("searches")
                .get(0).getAsJsonObject().get("selected_address").getAsString());
        assertTrue(DatabaseService.getInstance().getAll(UserSearchRecord.class).get(0).getIsTracked());
    }
}
