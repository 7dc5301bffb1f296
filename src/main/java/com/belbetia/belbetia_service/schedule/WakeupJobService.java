/*
 * Handles queued wakeup work and keeps wakeup intents open in a static map, keyed by their
 * OPEN_KEY extra, until they are completed. onHandleWork records the intent and hands it to
 * WakeupService. A CompleteWakefullEvent removes the matching intent and shuts down all registered
 * services once the app is not started and no intents remain. A BookingsUpdatedEvent for an intent
 * still waiting either re-runs the wakeup handling or completes the intent if the update failed.
 */
package com.belbetia.belbetia_service.schedule;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.event.common.CompleteWakefullEvent;
import com.belbetia.belbetia_service.BaseJobIntentService;
import com.belbetia.belbetia_service.ServiceRegistry;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.BookingsUpdatedEvent;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WakeupJobService extends BaseJobIntentService {

    /**
     * Static, so open intents are shared by every instance of this service and survive between
     * work items.
     */
    private static Map<String, Intent> openIntents = new HashMap<>();

    public static final String OPEN_KEY = "open_by_id";

    /**
     * Returns false only when the id is not open; otherwise the result of
     * completeOpenWakefulIntent, which is always true.
     */
    public static boolean completeExistingWakefulIntent(String id){
        if (openIntents.containsKey(id)) {
            return completeOpenWakefulIntent(openIntents.get(id));
        }
        return false;
    }


    /**
     * An intent with an open key is removed by that key. One without a key, or with an unknown
     * key, is removed from every entry that maps to it. The method returns true even when nothing
     * was found.
     */
    public static boolean completeOpenWakefulIntent(Intent intent){
        String key = getId(intent);

        if (key == null || !openIntents.containsKey(key)) {
            if (openIntents.containsValue(intent)) {
                openIntents.values().removeAll(Collections.singleton(intent));
                Log.d(com.belbetia.belbetia_service.schedule.WakeupReceiver.class, "removing unidentified to waiting");
            } else {
                Log.d(com.belbetia.belbetia_service.schedule.WakeupReceiver.class, "removing intent failed because not be found");
            }
        } else {
            openIntents.remove(key);

            Log.d(com.belbetia.belbetia_service.schedule.WakeupReceiver.class, "removing %s to waiting list", key);
        }

        Log.d(com.belbetia.belbetia_service.schedule.WakeupReceiver.class, "Firing actual completeWakefulIntent");
        return true;
    }

    private static boolean hasOpenKey(Intent intent){
        return intent.hasExtra(OPEN_KEY);
    }

    private static String getId(Intent intent){
        return hasOpenKey(intent) ? intent.getStringExtra(OPEN_KEY) : null;
    }

    @Override
    public void onHandleWork(Intent intent) {
        super.onHandleWork(intent);
        log(" --- Alarm signal received --- ");

        // Intents without OPEN_KEY are still handled but never tracked, so no completion event can
        // find them by id.
        String id = getId(intent);
        if (id != null) {
            openIntents.put(id, intent);
        }

        WakeupService.getInstance().handleWakeupIntent(getBaseContext(), intent);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompleteWakefullEvent(CompleteWakefullEvent event){
        log("Completing");
        Intent intent = getOpenIntent(event);
        if (intent != null) {
            completeOpenWakefulIntent(intent);
        } else {
            log("Intent cannot be found");
        }

        boolean isAppStarted = SystemService.getInstance().isAppStarted();
        // Read after the completion above, so an intent that was just removed no longer keeps the
        // app alive.
        boolean hasOpenIntents = !openIntents.values().isEmpty();
        if (isAppStarted || hasOpenIntents) {
            log("App will NOT be killed: appStarted: %s, openRequests: %s", isAppStarted, openIntents.size());
            if (hasOpenIntents) {
                for (String key : openIntents.keySet()) {
                    log("Waiting to finish: %s", key);
                }
            }
        } else {
            log(" <<<<< App will now be killed >>>>> ");
            // Example: the app is not started and the last open intent was just completed, so the
            // map is empty and every registered service is shut down.
            ServiceRegistry.shutdownAllRegisteredServices(false);
        }


        // single use
        if (
                !hasOpenIntents &&
                EventService.getInstance().getEventBus().isRegistered(this)
                ) {
            EventService.getInstance().getEventBus().unregister(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookingsUpdatedEvent(BookingsUpdatedEvent event){
        log("event received: %s", event);
        // Acts only when the event names an id that is still open; updates for unknown or already
        // completed ids are ignored.
        if (
                event.hasPassedData(OPEN_KEY) && openIntents.containsKey(event.getPassedData().getString(OPEN_KEY))
        ) {


            log("was waiting for bookings update");
            Intent intent = getOpenIntent(event.getPassedData().getString(OPEN_KEY));

            if (!event.hasError()) {
                // The update succeeded, so the wakeup handling runs again for the same intent,
                // which stays open.
                runWakeupService(getBaseContext(), intent);
            } else {
                completeOpenWakefulIntent(intent);
            }
        }
    }

    @Nullable
    private Intent getOpenIntent(CompleteWakefullEvent event) {
        return getOpenIntent(event.getConnectionId());
    }

    @Nullable
    private Intent getOpenIntent(String connectionId){
        return openIntents.containsKey(connectionId) ? openIntents.get(connectionId) : null;
    }

    /**
     * True only when the intent has a notification_id, bookings have been requested at least once,
     * and a booking with that id exists.
     */
    private boolean isBookingRequestedAndFound(BookingService bookingService, Intent intent){
        final boolean wasRequested;
        boolean bookingPresent = false;
        String bookingId = null;

        if (intent.hasExtra("notification_id")) {
            bookingId = intent.getStringExtra("notification_id");

            if (bookingService.hasRequestedOnce()) {
                bookingPresent = bookingService.getBookingById(bookingId) != null;
            }
        }


        wasRequested = bookingPresent;
        log("Booking %s found: %s", bookingId, wasRequested);

        return wasRequested;
    }

    private void runWakeupService(Context context, Intent intent){
        log();
        // Runs on a new thread because this is called from a MAIN-thread subscriber.
        new Thread(() -> WakeupService.getInstance().handleWakeupIntent(context, intent)).start();
    }

    private boolean isBootCheck(Intent intent){
        return WakeupService.isBootEvent(intent);
    }

}
