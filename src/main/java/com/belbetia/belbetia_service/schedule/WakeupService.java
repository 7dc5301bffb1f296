/*
 * Schedules and cancels exact alarm-manager wake-ups per booking and lifecycle state, and reacts
 * when those alarms fire or the device boots by asking BookingService to fetch the affected
 * bookings. Schedule and cancel requests arrive as ScheduleRequestEvents on the event bus.
 * Scheduling by booking turns each state's alert time into a minute-aligned Calendar and records
 * its PendingIntent under an action id in three maps that are kept in step. Fired alarms, boots
 * and topic notifications add booking ids to the static openTasks set before requesting them. A
 * non-test scheduleWakeUpCall(BaseBooking) removes the id again and may shut everything down and
 * kill the process.
 */
package com.belbetia.belbetia_service.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.belbetia.belbetia_app.model.notifications.TopicNotification;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceRegistry;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.booking.BookingLifecycleService;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.OnstreetBookingEvent;
import com.belbetia.belbetia_service.event.ScheduleRequestEvent;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.ImageCache;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

@SuppressWarnings("WeakerAccess")
public class WakeupService extends Base {

    /**
     * Intent extra keys: NOTIFICATION_ID carries the booking id and NOTIFICATION_TYPE the
     * lifecycle state int. Body and title are only set by the title/body createPendingIntent
     * overload.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION_BODY_KEY = "notification_body";
    public static final String NOTIFICATION_TITLE_KEY = "notification_title";

    /**
     * Static set of booking ids whose fetch is pending; finishTask only kills the app once it is
     * empty. Every access synchronizes on the set itself because the subscribers run on background
     * threads.
     */
    private static HashSet<String> openTasks = new HashSet<>();

    /**
     * Keyed by action id; alarmTimes holds the minute-aligned Calendar for the same key and
     * alarmIdsByBooking lists each booking's action ids. All three must be changed together, and
     * none of them is synchronized.
     */
    private Map<String, PendingIntent> alarms = new HashMap<>();
    private Map<String, Calendar> alarmTimes = new HashMap<>();
    private Map<String, List<String>> alarmIdsByBooking = new HashMap<>();

    /**
     * Set by handleWakeupIntent; while it is null, getContext falls back to SystemService's
     * context.
     */
    private Context context;
    private AlarmManager alarmManager;

    public WakeupService() {
        log("Service created");
        getEventBus().register(this);
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    @SuppressWarnings("unused")
    public static WakeupService getInstance() {
        // Casts whatever the shared ServiceTask from the CREATOR holder yields.
        return (WakeupService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    public static boolean isBootEvent(Intent intent) {
        // Both actions count as a boot. A null action matches neither, so such intents go to the
        // single-booking path.
        return Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                Intent.ACTION_REBOOT.equals(intent.getAction());
    }

    public WakeupService handleWakeupIntent(Context context, Intent intent) {
        // Kept so that later getContext calls use the receiver's context.
        this.context = context;
        return isBootEvent(intent) ?
                handleBoot()
                : handleSingleBookingIntent(intent);
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onOnstreetBookingEvent(OnstreetBookingEvent event) {
        // Only logs; no alarm is scheduled or cancelled here.
        log("OnstreetBooking event received: %s", event);

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScheduleRequestEvent(ScheduleRequestEvent event) {
        // Action 0 sets a schedule, anything else cancels
        log("request received - enable: %s", event.getAction() == 0);
        if (event.getAction() == 0) {
            scheduleByEvent(event);
        } else {
            cancelByEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTopicNotificationEvent(TopicNotification event) {
        // Request of new booking from topic notification
        log("%s reseived: %s", event.getBookingId(), event.getType());
        // Marking the booking open before the request keeps finishTask from killing the app while
        // this fetch is still pending.
        synchronized (openTasks) {
            openTasks.add(event.getBookingId());
        }
        getBookingService().requestBookingById(event.getBookingId());
    }

    @Override
    public void shutdown() {
        log();
        super.shutdown();
    }

    public WakeupService setAlarmManager(AlarmManager alarmManager) {
        // Replaces the manager used by every later schedule and cancel call.
        this.alarmManager = alarmManager;
        return this;
    }

    /**
     * Despite its name, the first argument is used as an absolute wall-clock trigger time in ms,
     * as RTC_WAKEUP expects; the overload below passes now plus offset. From API 19 plain set may
     * be deferred, so setExact is used.
     */
    public WakeupService scheduleWakeUpCall(Long timeFromNowMillis, PendingIntent alarmIntent) {
        if (APIChecker.isAPI19()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeFromNowMillis, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeFromNowMillis, alarmIntent);
        }

        // Enables the WakeupReceiver component each time an alarm is set, so the fired broadcast
        // has an enabled receiver.
        ComponentName receiver = new ComponentName(getContext(), WakeupReceiver.class);
        PackageManager pm = getContext().getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                0);
        return this;
    }

    public WakeupService scheduleWakeUpCall(String id, Calendar timeToWakeUp, Integer lifecycleState) {
        // Action id such as "42_2" for booking 42, state 2.
        String actionId = String.format("%s_%s", id, lifecycleState);
        Calendar scheduledCal = Calendar.getInstance();
        scheduledCal.setTimeInMillis(System.currentTimeMillis());
        scheduledCal.set(Calendar.SECOND, 0);
        scheduledCal.set(Calendar.MILLISECOND, 0);
        // Mutates the caller's Calendar, which is then stored by reference in alarmTimes.
        // Truncating both times makes the offset whole minutes: now 10:05:40 and target 10:07:15
        // give 120000 ms, while a target of 10:05:50 gives 0 and counts as already passed.
        timeToWakeUp.set(Calendar.SECOND, 0);
        timeToWakeUp.set(Calendar.MILLISECOND, 0);
        Long timeFromNow = timeToWakeUp.getTimeInMillis() - scheduledCal.getTimeInMillis();

        // A state disabled in settings schedules nothing and leaves any existing alarm for it in
        // place.
        if(!AppSettings.getInstance().getNotificationSettingByLifecycleState(lifecycleState)) {
            log("WakeUp %s blocked by user settings", lifecycleState);
        } else if (timeFromNow <= 0) {
            log("WakeUp time of %s already passed for %s. Not setting up schedule %s",
                    BookingLifecycleService.getStateString(lifecycleState),
                    actionId,
                    timeToWakeUp.getTime().toString());
        } else {
            // An alarm already stored for the same minute is left alone, so repeated requests do
            // not reset it.
            if (needsRescheduling(actionId, timeToWakeUp)) {
                // Scheduling the alarm
                PendingIntent pendingIntent = createPendingIntent(id, lifecycleState);

                // The old alarm is cancelled before the new one is set, so at most one alarm per
                // action id is held in the maps.
                if (alarms.containsKey(actionId)) {
                    // Canceling the alarm for reschedule
                    alarmManager.cancel(alarms.get(actionId));
                    alarms.remove(actionId);
                    alarmTimes.remove(actionId);
                    log("Re-Scheduling %s", actionId);
                }
                alarms.put(actionId, pendingIntent);
                alarmTimes.put(actionId, timeToWakeUp);

                // Adding to the booking alarms
                if (alarmIdsByBooking.containsKey(id) && ! alarmIdsByBooking.get(id).contains(actionId)) {
                    alarmIdsByBooking.get(id).add(actionId);
                } else if (!alarmIdsByBooking.containsKey(id)) {
                    alarmIdsByBooking.put(id, new ArrayList<String>());
                    alarmIdsByBooking.get(id).add(actionId);
                }

                log(" >> WakeUp set %s ( %s ) in %s ( %s ms ) << ",
                        actionId,
                        BookingLifecycleService.getStateString(lifecycleState),
                        timeToWakeUp.getTime().toString(),
                        timeFromNow.toString());

                // Because the current time is read again, the trigger is the target minute plus
                // the seconds already elapsed in the current minute. For example, at 10:05:40 a
                // 10:07 target fires near 10:07:40.
                scheduleWakeUpCall(timeFromNow + System.currentTimeMillis(),
                        pendingIntent);
            } else {
                log("No need for re-scheduling for %s. WakeUp call in %s", actionId, timeToWakeUp.getTime().toString());
            }
        }

        return this;
    }

    public WakeupService scheduleWakeUpCall(BaseBooking booking, Integer lifecycleState) {
        // Same settings check as the string overload, done early so no alert time is computed for
        // a blocked state.
        if(!AppSettings.getInstance().getNotificationSettingByLifecycleState(lifecycleState)) {
            log("WakeUp (%s) %s blocked by user settings", booking.getTypeStr(),lifecycleState);
        } else {
            // Copies year, day of year, hour and minute from the alert DateTime into a Calendar in
            // the device's default zone, leaving seconds and milliseconds at zero.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            DateTime dateTime = BookingLifecycleService.getTimeBasedStateAlertTime(booking, lifecycleState);
            calendar.set(Calendar.YEAR, dateTime.getYear());
            calendar.set(Calendar.DAY_OF_YEAR, dateTime.getDayOfYear());
            calendar.set(Calendar.HOUR_OF_DAY, dateTime.getHourOfDay());
            calendar.set(Calendar.MINUTE, dateTime.getMinuteOfHour());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            scheduleWakeUpCall(booking.getId(),
                    calendar,
                    lifecycleState);
        }
        return this;
    }

    public WakeupService scheduleWakeUpCall(BaseBooking booking) {
        return scheduleWakeUpCall(booking,false);
    }

    public WakeupService scheduleWakeUpCall(BaseBooking booking, boolean isTest) {
        // States 1, 2 and 3 are each scheduled independently; any of them may be skipped as
        // blocked or already past.
        scheduleWakeUpCall(booking, 1);

        scheduleWakeUpCall(booking, 2);

        scheduleWakeUpCall(booking, 3);

        // Runs after all three states, so the app is never killed between them.
        if (!isTest) {
            // Unless this is a test, finish the task and stop the app if nothing else is open
            finishTask(booking.getId());
        }

        return this;
    }

    public WakeupService cancelScheduledWakeUpCall(String actionId, String bookingId) {
        // Unknown action ids are ignored. bookingId must be the key the action id was recorded
        // under.
        if (alarms.containsKey(actionId)) {
            log("Canceling notification %s", actionId);
            PendingIntent pendingIntent = alarms.get(actionId);
            alarmManager.cancel(pendingIntent);
            alarms.remove(actionId);
            alarmTimes.remove(actionId);
            // remove from booking alarms
            alarmIdsByBooking.get(bookingId).remove(actionId);
            // Dropping empty lists keeps containsKey in cancelScheduledWakeUpCalls meaning that
            // the booking has live alarms.
            if (alarmIdsByBooking.get(bookingId).size() == 0) {
                alarmIdsByBooking.remove(bookingId);
            }

        }

        return this;
    }

    public WakeupService cancelScheduledWakeUpCall(BaseBooking booking, Integer lifecycleState) {
        String actionId = NotificationService.getActionId(booking, lifecycleState);
        return cancelScheduledWakeUpCall(actionId, booking.getId());
    }

    public WakeupService cancelScheduledWakeUpCall(String id, Integer lifecycleState) {
        String actionId = NotificationService.getActionId(id, lifecycleState);
        return cancelScheduledWakeUpCall(actionId,id);
    }

    public WakeupService cancelScheduledWakeUpCalls(String bookingId) {
        if (alarmIdsByBooking.containsKey(bookingId)) {
            // Copying is required because each cancel removes from this same list; iterating it
            // directly would throw ConcurrentModificationException.
            ArrayList<String> workingList = new ArrayList<>(alarmIdsByBooking.get(bookingId));
            // copy ongoing collection
            for (String actionId : workingList) {
                cancelScheduledWakeUpCall(actionId, bookingId);
            }
            // alarmIdsByBooking gets cleaned in cancelScheduledWakeUpCall (ACTION, ID)
        }

        return this;
    }

    public WakeupService cancelScheduledWakeUpCalls(BaseBooking booking) {
        return cancelScheduledWakeUpCalls(booking.getId());
    }

    /**
     * Cancels every stored PendingIntent, then empties all three maps. openTasks is not touched.
     */
    public WakeupService cancelAllSchedules() {
        if (alarms != null && !alarms.isEmpty()) {
            for (PendingIntent pendingIntent : alarms.values()) {
                alarmManager.cancel(pendingIntent);
            }
        }
        if (alarms != null) {
            alarms.clear();
            alarmTimes.clear();
            alarmIdsByBooking.clear();
        }
        return this;
    }

    /**
     * Uses request code 0. With FLAG_UPDATE_CURRENT, a matching existing PendingIntent gets the
     * new extras. dataMap entries are added last and overwrite NOTIFICATION_ID or
     * NOTIFICATION_TYPE if they reuse those keys.
     */
    public PendingIntent createPendingIntent(String bookingId, Map<String, String> dataMap, Integer lifecycleState) {
        Intent intent = new Intent(getContext(), WakeupReceiver.class);

        intent.setAction(NotificationService.getActionId(bookingId, lifecycleState))
                .putExtra(NOTIFICATION_ID, bookingId)
                .putExtra(NOTIFICATION_TYPE, lifecycleState);

        for (Map.Entry<String, String> dataPair : dataMap.entrySet()) {
            intent.putExtra(dataPair.getKey(), dataPair.getValue());
        }

        return PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createPendingIntent(String bookingId, String title, String body, Integer lifecycleState) {
        String actionId = NotificationService.getActionId(bookingId, lifecycleState);

        Intent intent = new Intent(getContext(), WakeupReceiver.class);
        intent.setAction(actionId)
                .putExtra(NOTIFICATION_ID, bookingId)
                .putExtra(NOTIFICATION_TYPE, lifecycleState)
                .putExtra(NOTIFICATION_BODY_KEY, body)
                .putExtra(NOTIFICATION_TITLE_KEY, title);
        // The request code together with the action decides which existing PendingIntent
        // FLAG_UPDATE_CURRENT updates.
        int pendingIntentId = NotificationService.getPendingIntentId(actionId, lifecycleState);

        return PendingIntent.getBroadcast(
                getContext(),
                pendingIntentId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Overload used by scheduling; it carries only the booking id and state extras.
     */
    public PendingIntent createPendingIntent(String bookingId, Integer lifecycleState) {
        String actionId = NotificationService.getActionId(bookingId, lifecycleState);

        Intent intent = new Intent(getContext(), WakeupReceiver.class)
                .setAction(actionId)
                .putExtra(NOTIFICATION_ID, bookingId)
                .putExtra(NOTIFICATION_TYPE, lifecycleState);
        int pendingIntentId = NotificationService.getPendingIntentId(actionId, lifecycleState);

        return PendingIntent.getBroadcast(
                getContext(),
                pendingIntentId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createPendingIntent(OffstreetBooking booking, Integer lifecycleState) {
        return createPendingIntent(booking.getId(), lifecycleState);
    }

    @NonNull
    private WakeupService handleBoot() {
        // Starts the system service if the process was brought up only for this broadcast.
        if (!getSystemService().isAppStarted()) {
            getSystemService().init();
        }
        synchronized (openTasks) {
            // Every saved booking is marked open before any request goes out, so no early reply
            // can find openTasks empty.
            openTasks.addAll(getBookingService().getLastSavedCurrentBookingIds());
        }
        for (String itemId : getBookingService().getLastSavedCurrentBookingIds()) {
            getBookingService().requestBookingById(itemId);
        }
        return this;
    }

    @NonNull
    private WakeupService handleSingleBookingIntent(Intent intent) {
        String action = intent.getAction();
        String bookingId = null;

        if (intent.hasExtra(NOTIFICATION_ID)) {
            bookingId = intent.getStringExtra(NOTIFICATION_ID);

        }
        // State 4 is the default that is logged when the intent has no type extra.
        log("   ---- WakeUp fired %s: %s ----", action, BookingLifecycleService.getStateString(intent.getIntExtra(NOTIFICATION_TYPE, 4)));

        // Without an action or a booking id nothing is refreshed or requested.
        if (action != null && bookingId != null) {
            // Refresh data
            ImageCache.getServiceTask();
            if (!getSystemService().isAppStarted()) {
                getSystemService().init();
            }
            synchronized (openTasks) {
                openTasks.add(bookingId);
            }
            getBookingService().requestBookingById(bookingId);
        }

        return this;
    }

    private WakeupService scheduleByEvent(ScheduleRequestEvent event) {
        // Branch order decides the overload when an event carries several fields: booking plus
        // state first, then millis plus intent, then id plus calendar plus state. Booking alone
        // comes last and schedules all three states, then runs finishTask. An event matching none
        // is ignored.
        if (event.getBooking() != null && event.getLifecycleState() != null) {
            // ScheduleRequest with booking and state
            scheduleWakeUpCall(event.getBooking(), event.getLifecycleState());
        } else if (event.getWakeUpMillis() != null && event.getAlarmIntent() != null) {
            // ScheduleRequest based on wake-up millis and Alarm PendingIntent
            scheduleWakeUpCall(event.getWakeUpMillis(), event.getAlarmIntent());
        } else if (event.getId() != null && event.getTimeToWakeUp() != null && event.getLifecycleState() != null) {
            // ScheduleRequest based on booking ID, calendar time and lifecycle state
            scheduleWakeUpCall(event.getId(), event.getTimeToWakeUp(), event.getLifecycleState());
        } else if (event.getBooking() != null) {
            // ScheduleRequest only with booking
            scheduleWakeUpCall(event.getBooking());
        }

        return this;
    }

    private WakeupService cancelByEvent(ScheduleRequestEvent event) {
        // Target 0 cancels everything, whatever other fields are set; otherwise the first matching
        // branch wins, with per-state cancels tried before whole-booking cancels.
        if (event.getTarget() == 0) {

            // Cancel all schedule
            return cancelAllSchedules();
        } else if (event.getBooking() != null && event.getLifecycleState() != null) {
            // Cancel by booking and state
            return cancelScheduledWakeUpCall(event.getBooking(), event.getLifecycleState());
        } else if (event.getBookingId() != null && event.getLifecycleState() != null) {
            // Cancel by booking ID and state
            return cancelScheduledWakeUpCall(event.getBookingId(), event.getLifecycleState());
        } else if (event.getBookingId() != null) {
            // Cancel all for booking id
            return cancelScheduledWakeUpCalls(event.getBookingId());
        } else if (event.getBooking() != null) {
            // Cancel all for booking
            return cancelScheduledWakeUpCalls(event.getBooking());
        }

        return this;
    }

    private boolean needsRescheduling(String actionId, Calendar schedule) {
        // True when nothing is stored under the id, or when the stored time differs at millisecond
        // level. Both sides are minute-aligned, so two requests for 10:07 compare equal.
        return !alarms.containsKey(actionId) ||
                // if it doesn't exist
                (alarmTimes.containsKey(actionId)
                        // or it exists and ...
                        && alarmTimes.get(actionId).getTimeInMillis() != schedule.getTimeInMillis()
                // ... is set for another time
                );
    }

    private void finishTask(String bookingId) {
        boolean noOpenTasks;
        // Removal and the emptiness check share one lock, so no other thread can add a task
        // between them.
        synchronized (openTasks) {
            openTasks.remove(bookingId);
            noOpenTasks = openTasks.isEmpty();
        }
        log(bookingId);

        // The process is only killed if the app was not started normally and no other booking
        // fetch is pending. Failures from killApp are logged, not rethrown.
        if (!SystemService.getInstance().isAppStarted() && noOpenTasks) {
            log("Trying to stop");
            ServiceRegistry.shutdownAllRegisteredServices(false);
            log(" <<<<< App will now be killed >>>>> ");
            try {
                AppHelper.killApp();
            } catch (Exception e) {
                log(e);
            }
        }
    }

    private boolean isBookingRequestedAndFound(BookingService bookingService, Intent intent) {
        // Returns false when the intent has no id, when BookingService has never requested
        // bookings, or when it does not hold this booking.
        boolean found = false;
        String bookingId = null;
        if (intent.hasExtra(NOTIFICATION_ID)) {
            bookingId = intent.getStringExtra(NOTIFICATION_ID);

            if (bookingService.hasRequestedOnce() && bookingService.getBookingById(bookingId) != null) {
                found = true;
            }
        }

        log("Booking %s found: %s", bookingId, found);
        return found;
    }

    private Context getContext() {
        // Prefers the context from the last handleWakeupIntent call.
        return context == null ? SystemService.getInstance().getContext() : context;
    }

    /**
     * Holder class: INSTANCE is created on first access to CREATOR, which is the first
     * getServiceTask call.
     */
    private final static class CREATOR {
        private static final ServiceTask INSTANCE = new ServiceTask(WakeupService.class);
    }

}
