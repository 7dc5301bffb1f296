/*
 * Covers on-street parking on Home's second tab: the zone at the map's position, moving in and out
 * of zones with long presses, starting parking, its notification, and stopping it. setUp removes
 * the opening hours from every seeded zone, so the zone charges whenever the test runs. The test
 * then checks the server's booking record directly; the same object goes from "running" to
 * "finished", which shows the server updates that record in place.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.home.fragments.onstreet.OnstreetFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import parkingapi.ParkingApiServer;

/** Job 19: on-street parking in the zone of a position: start, the sticky notification, stop; no zone, no parking. */
@RunWith(AppTestRunner.class)
public class OnstreetParkingTest {

    private AppRun run;
    private ParkingSteps steps;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        steps = new ParkingSteps(run);
        // Edits the seed's zones in place in setUp, before any screen is opened.
        for (JsonElement zone : run.api.getSeed().getAsJsonArray("zones")) {
            // Charged around the clock, so the test holds at any time of day.
            ((JsonObject) zone).remove("open");
            ((JsonObject) zone).remove("close");
        }
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * On-street tab → zone "Mitte 1" at the map's position; a long press outside every zone shows the
     * no-zone banner, one inside brings the zone back; Start → 30 minutes → parking runs (sticky
     * notification); Stop → confirmed → ended with its price.
     */
    @Test
    public void startAndStopParkingInTheZoneOfAPosition() throws Exception {
        ParkingApiServer.User driver = steps.loggedInDriver();
        HomeActivity home = steps.home();
        // Index 1 is the on-street tab.
        home.tabs.getTabAt(1).select();
        OnstreetFragment onstreet = ParkingSteps.fragment(home, OnstreetFragment.class);
        View noZone = onstreet.getView().findViewById(R.id.no_zone_banner);
        Toolbar zone = onstreet.getView().findViewById(R.id.onstreet_tool_bar);
        // Both the zone title and the start button must be visible before the long presses, so the
        // zone was resolved from the map's starting position.
        assertTrue(run.waitFor(() -> "Mitte 1".equals(zone.getTitle()) && onstreet.streetParkingDetails.parkingBtn.isShown()));
        assertEquals("Start parking", onstreet.streetParkingDetails.parkingTxt.getText().toString());

        // 52.60, 13.20 lies outside every zone, so the no-zone banner appears and the start button
        // is hidden.
        onstreet.onMapLongClick(new LatLng(52.60, 13.20));
        assertTrue(run.waitFor(() -> noZone.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, onstreet.streetParkingDetails.parkingBtn.getVisibility());
        // 52.52, 13.40 lies inside a zone again, which hides the banner and brings the button
        // back.
        onstreet.onMapLongClick(new LatLng(52.52, 13.40));
        assertTrue(run.waitFor(() -> noZone.getVisibility() == View.GONE && onstreet.streetParkingDetails.parkingBtn.isShown()));

        onstreet.streetParkingDetails.parkingBtn.performClick();
        run.idle();
        // The start dialog is confirmed without any change; the booking below must then last
        // exactly 30 minutes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(run.waitFor(() -> "Stop parking".equals(onstreet.streetParkingDetails.parkingTxt.getText().toString())));
        // The first booking on the server for this driver is the one just started.
        ParkingApiServer.Booking booking = run.api.getBookings(driver).get(0);
        assertEquals("running", booking.status);
        assertEquals("zone-mitte", booking.zoneId);
        assertEquals("B-OB 123", booking.license_plate);
        // End minus start must be exactly 30 minutes.
        assertEquals(30, java.time.Duration.between(booking.start, booking.end).toMinutes());
        // Exactly one notification is expected while parking runs.
        List<Notification> notifications = shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Street parking active", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // FLAG_NO_CLEAR keeps the notification from being removed by clear-all; that is the sticky
        // part.
        assertTrue((notifications.get(0).flags & Notification.FLAG_NO_CLEAR) != 0);

        // The same button now stops parking, and its dialog is again confirmed with the positive
        // button.
        onstreet.streetParkingDetails.parkingBtn.performClick();
        run.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(run.waitFor(() -> "Start parking".equals(onstreet.streetParkingDetails.parkingTxt.getText().toString())));
        assertEquals("finished", booking.status);
        // The latest dialog is now the summary shown after the stop, not the confirmation.
        AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Parking ended", shadowOf(ended).getTitle().toString());
        // Only the prefix is checked; the amount after the euro sign isn't asserted.
        assertTrue(shadowOf(ended).getMessage().toString().startsWith("Your parking has ended. Total: €"));
        // Stopping must also remove the notification.
        assertTrue(shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
