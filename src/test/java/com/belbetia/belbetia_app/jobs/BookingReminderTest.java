package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_service.schedule.WakeupJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import parkingapi.ParkingApiServer;

/**
 * Job 40: a booking's reminder alarm reaches the wakeup job, which fetches the booking again and shows the
 * "ending soon" notification.
 */
@RunWith(AppTestRunner.class)
public class BookingReminderTest {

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
    public void reminderAlarmShowsTheEndingNotification() throws Exception {
        ParkingApiServer.User user = SystemSteps.logIn(run, "ada@mail.example");
        ParkingApiServer.Booking booking = SystemSteps.addBooking(run, user, "7001", -60, 15);
        run.launch(null);
        run.next();

        // The app set the "ending soon" alarm for ten minutes before the end (to the minute).
        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] ending = new ShadowAlarmManager.ScheduledAlarm[1];
        assertTrue(run.waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if ("7001_1".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    ending[0] = alarm;
                }
            }
            return ending[0] != null;
        }));
        assertTrue(Math.abs(booking.end.minusMinutes(10).toInstant().toEpochMilli() - ending[0].getTriggerAtMs()) < 60000);

        // Eight minutes later (the stand-in's booking moves eight minutes earlier instead) the alarm goes off.
        synchronized (run.api) {
            booking.start = booking.start.minusMinutes(8);
            booking.end = booking.end.minusMinutes(8);
        }
        ending[0].operation.send();
        run.idle();
        // The system runs the job WakeupReceiver enqueued, with the alarm's intent as its work.
        JobInfo job = ((JobScheduler) run.app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(WakeupJobService.class.getName(), job.getService().getClassName());
        Intent work = shadowOf(ending[0].operation).getSavedIntent();
        long firedAt = System.currentTimeMillis();
        Robolectric.buildService(WakeupJobService.class).create().get().onHandleWork(work);

        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(run.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(run.app.getString(R.string.booking_notification_ending_title), shown.extras.getString(Notification.EXTRA_TITLE));
        // Seven minutes left (whole minutes, so six if a minute turned while the job ran).
        String text = shown.extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text, text.equals(endingText(booking, firedAt)) || text.equals(endingText(booking, System.currentTimeMillis())));
    }

    private String endingText(ParkingApiServer.Booking booking, long now) {
        return run.app.getString(R.string.booking_notification_ending_text,
                (booking.end.toInstant().toEpochMilli() - now / 60000 * 60000) / 60000);
    }
}
