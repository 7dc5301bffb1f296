package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.notification.FirebaseNotificationService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.belbetia.belbetia_app.host.AppTestRunner;

import parkingapi.ParkingApiServer;

/** Job 41: a push message on the user's topic makes the app fetch the booking it names again. */
@RunWith(AppTestRunner.class)
public class PushTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.belbetia.logger.Log.level(0);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void bookingExtendedElsewhereIsRefreshed() throws Exception {
        ParkingApiServer.User user = SystemSteps.logIn(run, "ada@mail.example");
        ParkingApiServer.Booking booking = SystemSteps.addBooking(run, user, "7002", -30, 60);
        run.launch(null);
        run.next();
        assertTrue(run.waitFor(() -> BookingService.getInstance().getOffstreetBookingById("7002") != null));

        // Extended on another device; the server then messages the user's topic (Firebase plays the host).
        synchronized (run.api) {
            booking.end = booking.end.plusHours(1);
        }
        Bundle message = new Bundle();
        message.putString("from", "/topics/" + user.notification_topic);
        message.putString("type", "BOOKING_EXTENDED");
        message.putString("booking", "7002");
        Robolectric.buildService(FirebaseNotificationService.class).create().get().onMessageReceived(new RemoteMessage(message));

        long newEnd = booking.end.toInstant().toEpochMilli();
        assertTrue(run.waitFor(() -> {
            OffstreetBooking known = BookingService.getInstance().getOffstreetBookingById("7002");
            return known.getLocalEndDateTime().getMillis() == newEnd;
        }));
    }
}
