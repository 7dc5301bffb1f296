/*
 * Builds the notifications for parking bookings and posts them through the Android
 * NotificationManager. Booking and lifecycle state go into a NotificationInfo carrying a deep
 * link, texts and ids. notify(NotificationInfo) shows it only if its store id is not yet recorded
 * in AppSettings and the user setting for that state allows it, then always posts a
 * NotificationEvent. The onstreet sticky notification, toasts and the Firebase topic subscription
 * are handled here as well. The instance comes from a lazily created ServiceTask and shares the
 * cached topic and the NotificationManager between calls.
 */
package com.belbetia.belbetia_service.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.model.user.User;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.NotificationEvent;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.SystemService;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class NotificationService extends Base {

    /**
     * These ids come from getNotificationId for lifecycle states 1 to 3, with 1000 for any other
     * state; the sticky onstreet notification always uses 999.
     */
    public static final int BOOKING_ENDING_NOTIFICATION_ID = 103;
    public static final int BOOKING_ENDED_NOTIFICATION_ID = 104;
    public static final int BOOKING_CLEANOUT_NOTIFICATION_ID = 105;
    public static final int ONSTREET_STICKY_NOTIFICATION_ID = 999;
    public static final int UNDEFINED_NOTIFICATION_ID = 1000;

    /**
     * Requested toast durations above this many seconds are stretched by re-showing the toast with
     * a timer.
     */
    private static final int TOAST_SHORT_DURATION_SEC = 2;
    private static final int SCHEDULE_THRESHOLD_MINUTES = 1;

    private LinkingService linkingService;
    private NotificationManager notificationManager;
    /**
     * Cached Firebase topic: set lazily by getFirebaseTopic and cleared only after a successful
     * unsubscribe, so a non-null value marks a current subscription.
     */
    private String topic;

    /**
     * Private so that instances are created only through the ServiceTask in CREATOR; both
     * collaborators are fetched once and kept for the service's lifetime.
     */
    private NotificationService() {
        linkingService = (LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING);
        notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationService getInstance() {
        // CREATOR.INSTANCE is built on first use of the holder class, and the cast relies on that
        // task being created for NotificationService.
        return (NotificationService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    /**
     * Check to see if the booking is expired by 1 min. offstreet or is a non-running onstreet.
     * @return true if notification should be removed.
     */
    public static boolean notificationCanBeRemoved(DateTime t, BaseBooking booking) {
        // An offstreet booking becomes removable one minute after its local end; for example, an
        // end at 10:00 gives true once t is at or past 10:01. Any booking that is not offstreet is
        // cast to OnstreetBooking and is removable as soon as it is not running.
        boolean remove = false;

        if (booking.isOffstreet()) {
            DateTime bookingDate = booking.getLocalEndDateTime().plusMinutes(1);
            remove = bookingDate.getMillis() <= t.getMillis();
        } else {
            remove = (!((OnstreetBooking) booking).isRunning());
        }

        return remove;
    }

    public static String getActionId(String bookingId, int actionId) {
        // Example: booking "abc" with action 2 gives "abc_2".
        return String.format("%s_%s", bookingId, actionId);
    }

    public static String getActionId(BaseBooking booking, int actionId) {
        return getActionId(booking.getId(), actionId);
    }


    public static Integer getPendingIntentId(String bookingId, int lifeCycleState) {
        // The notification id for the state is prefixed to the booking id before hashing; for
        // example, state 1 and booking "abc" hash the string "103abc". Math.abs keeps the usual
        // result non-negative.
        return Math.abs(String.format("%s%s", getNotificationId(lifeCycleState), bookingId).hashCode());
    }

    public static Integer getPendingIntentId(BaseBooking booking, int lifeCycleState) {
        return getPendingIntentId(booking.getId(), lifeCycleState);
    }

    public static Integer getNotificationId(int lifeCycleState) {
        Integer notificationId;
        // Unknown states, including 0 and negative values, fall to the undefined id 1000 instead
        // of failing.
        switch (lifeCycleState) {
            case 1:
                notificationId = BOOKING_ENDING_NOTIFICATION_ID;
                break;
            case 2:
                notificationId = BOOKING_ENDED_NOTIFICATION_ID;
                break;
            case 3:
                notificationId = BOOKING_CLEANOUT_NOTIFICATION_ID;
                break;
            default:
                notificationId = UNDEFINED_NOTIFICATION_ID;
                break;
        }
        return notificationId;
    }

    public static String getNotificationScheduleId(BaseBooking booking, Integer notificationId) {
        // A null booking gives the prefix "undefined", so booking null with id 104 yields
        // "undefined_104"; notificationId itself must not be null.
        return String.format("%s_%s", booking != null ? booking.getId() : "undefined", notificationId.toString());
    }

    private Context getContext() {
        return BelbetiaApplication.getContext();
    }

    /*****************************************************************************
     *  TOAST STUFF
     ****************************************************************************/

    public static void showToast(Context context, String message, int durationInSeconds) {
        // The 0 passed here is Toast.LENGTH_SHORT, while the two-argument overload below passes 1,
        // Toast.LENGTH_LONG, and no extension.
        showToast(context, message, 0, durationInSeconds);
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, 1, null);
    }

    public static void showToast(String message) {
        showToast(SystemService.getInstance().getContext(), message);
    }

    /**
     * Toast work is posted to the UI thread, so this can be called from any thread; a null context
     * makes the runnable return without showing anything.
     */
    public static void showToast(final Context ctx, final String msg, final int longOrShort, final Integer durationInSeconds) {
        SystemService.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ctx == null) {
                    return;
                }

                final Toast toast = Toast.makeText(ctx, msg, longOrShort);
                toast.show();

                // keep re-showing the toast to extend it beyond the short duration
                if ((durationInSeconds != null) && (durationInSeconds > TOAST_SHORT_DURATION_SEC)) {
                    // For a 5 second request the timer runs 5000 ms with 1000 ms ticks, re-showing
                    // the same toast on each tick and cancelling it when the time is up.
                    new CountDownTimer(durationInSeconds * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            toast.show();
                        }

                        public void onFinish() {
                            toast.cancel();
                        }
                    }.start();
                }

            }
        });
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, int resId, int durationInSeconds) {
        showToast(context, context.getString(resId), durationInSeconds);
    }

    public static void showToast(ApiError error, Context context) {
        // A readable API message is shown as a long toast; otherwise the HTTP status code is
        // logged and a generic server error string is shown.
        String apiErrorMessage = ApiErrorHelper.getMessage(error, context);
        if (apiErrorMessage != null) {
            Log.e("api error: %s", apiErrorMessage);
            showToast(context, apiErrorMessage);
        } else {
            Log.e("api error: %s", error.networkResponse.statusCode);
            showToast(context, R.string.msg_server_error);
        }
    }

    /*****************************************************************************
     *  CREATION
     ****************************************************************************/

    @Override
    public void shutdown() {
        // The task is cancelled after the base shutdown so that a later getInstance goes through
        // the ServiceTask again.
        log();
        super.shutdown();
        getServiceTask().cancel();
    }

    /*****************************************************************************
     *  LOGIC
     ****************************************************************************/

    public NotificationInfo getBookingNotificationInfo(int lifeCycleState, BaseBooking booking) {
        // A null booking goes down the offstreet path, where the null cast is harmless but state 1
        // still needs a real booking for its end time.
        return (booking != null && booking.isOnstreet()) ?
                getOnstreetBookingNotificationInfo(lifeCycleState, (OnstreetBooking) booking) :
                getOffstreetBookingNotificationInfo(lifeCycleState, (OffstreetBooking) booking);
    }

    public NotificationInfo getOffstreetBookingNotificationInfo(
            int lifeCycleState, OffstreetBooking offstreetBooking) {

        // bookingId may be null for a null booking; the deep link and schedule id are then built
        // without a real id.
        String bookingId = offstreetBooking != null ? offstreetBooking.getId() : null;
        Integer notificationId = getNotificationId(lifeCycleState);
        LinkingService.Link link;
        NotificationInfo info;

        switch (lifeCycleState) {

            case 1:
                // Requires a non-null booking, since the remaining minutes are read from its end
                // time.
                info = setupTimeEndingInfo(offstreetBooking, bookingId);
                info.setExtra(info.getLink(), bookingId);
                break;

            case 2:

                // bookings with a barrier link to the QR code
                link = (offstreetBooking != null && offstreetBooking.isOffstreet() && offstreetBooking.hasBarrier()) ?
                        LinkingService.Link.BOOKING_QR : LinkingService.Link.BOOKING;

                // Ended bookings reuse the link chosen above both for the deep link string and for
                // the extra, so barrier bookings open the QR screen.
                info = setupInfo(
                        link,
                        linkingService.getDeepLinkString(link, bookingId),
                        R.string.booking_notification_ended_title,
                        R.string.booking_notification_ended_text);

                info.setExtra(link, bookingId);
                break;

            default:
                link = LinkingService.Link.HOME_OFFSTREET;
                // States other than 1 and 2 carry only a link to the offstreet home screen, with
                // no title or body set here.
                info = new NotificationInfo();
                info.setLink(link).setUri(linkingService.getDeepLinkString(link, bookingId));
        }

        // set notificationScheduleId, id, pendingIntentId and lifeCycleState
        // id generated from actual bookingId for unique notifications for each booking
        Integer id = bookingId == null ? notificationId : bookingId.hashCode();
        // The shown notification id is the booking id hash, so each booking gets one notification
        // slot that later states replace, and cancel(String) finds it by the same hash. The
        // pending intent id is set to the plain state id such as 103, not to getPendingIntentId.
        // Rich content is always turned off for booking notifications.
        info.setScheduleId(getNotificationScheduleId(offstreetBooking, id))
                .setNotificationId(id)
                .setPendingIntentId(notificationId)
                .setState(lifeCycleState)
                .setRichNotification(false);

        // set shared group image urls
        if (offstreetBooking != null && offstreetBooking.getGroup() != null
                && offstreetBooking.getGroup().getImageUrls() != null) {
            // Picture URLs are copied only when the booking, its group and the URL list are all
            // non-null.
            info.setPicUrls(offstreetBooking.getGroup().getImageUrls());
        }

        log("Push notification id: " + info.getScheduleId());

        return info;
    }

    public NotificationInfo getOnstreetBookingNotificationInfo(
            int lifeCycleState, OnstreetBooking onstreetBooking) {

        // Onstreet notifications for every state link to the onstreet home screen, unlike
        // offstreet ones whose link depends on the state.
        String bookingId = onstreetBooking != null ? onstreetBooking.getId() : null;
        Integer notificationId = getNotificationId(lifeCycleState);

        NotificationInfo info;
        LinkingService.Link link = LinkingService.Link.HOME_ONSTREET;

        switch (lifeCycleState) {
            case 1:
                info = setupInfo(
                        link,
                        linkingService.getDeepLinkString(link, bookingId),
                        R.string.onstreet_notification_ending_title,
                        R.string.onstreet_notification_ending_desc);

                info.setExtra(info.getLink(), bookingId);
                break;

            case 2:
                info = setupInfo(
                        link,
                        linkingService.getDeepLinkString(link, bookingId),
                        R.string.onstreet_notification_ended_title,
                        R.string.onstreet_notification_ended_desc);

                info.setExtra(link, bookingId);
                break;

            default:
                info = new NotificationInfo();
                info.setLink(link).setUri(linkingService.getDeepLinkString(link, bookingId));
        }


        // set notificationScheduleId, id, pendingIntentId and lifeCycleState
        // id generated from actual bookingId for unique notifications for each booking
        Integer id = bookingId == null ? notificationId : bookingId.hashCode();
        // The ids are derived the same way as on the offstreet path, so one onstreet booking also
        // keeps a single notification slot across states.
        info.setScheduleId(getNotificationScheduleId(onstreetBooking, id))
                .setNotificationId(id)
                .setPendingIntentId(notificationId)
                .setState(lifeCycleState)
                .setRichNotification(false);

        log("Push notification id: " + info.getScheduleId());

        return info;
    }

    public NotificationInfo notify(int lifeCycleState, BaseBooking booking, String title, String body) {
        NotificationInfo info = getBookingNotificationInfo(lifeCycleState, booking);
        // Caller texts override any title and body chosen for the state before the notification is
        // shown.
        info.setTitle(title).setBody(body);
        notify(info);
        return info;
    }

    public NotificationInfo notify(int lifeCycleState, BaseBooking booking) {
        NotificationInfo info = getBookingNotificationInfo(lifeCycleState, booking);
        notify(info);
        return info;
    }

    /**
     * Shows the onstreet sticky notification if not showing already, or cancels it.
     */
    public NotificationService notifyOnstreetSticky(boolean show) {

        // The stored flag tracks whether the sticky notification was last shown by this service;
        // it decides whether a repeat shows silently and whether a cancel is needed.
        boolean wasShowingSticky = AppSettings.getInstance().isOnstreetStickyNotifcationShowing();
        boolean shouldShowSticky = wasShowingSticky;

        // API23+: the sticky notification may already be active on the device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasActiveOnstreetNotification() && show) {
            // On API 23 and later the device itself is checked, so a sticky notification that
            // outlived the stored flag is adopted instead of being posted again. Sound and
            // vibration in the event's info still follow the old stored flag.
            shouldShowSticky = true;
            AppSettings.getInstance().setOnstreetStickyNotifcationShowing(shouldShowSticky);

            log("Showing onstreet sticky notification is showing already");

            // only rebroadcast the event, no new notification is created
            postEvent(new NotificationEvent(getOnstreetNotificationInfo(wasShowingSticky)).setShownOnDevice(true));
            return this;
        }

        if (show) {
            NotificationInfo info = getOnstreetNotificationInfo(wasShowingSticky);
            // FLAG_NO_CLEAR is assigned, not combined, replacing any flags the built notification
            // had, so the user cannot swipe it away. The first show plays sound and vibrates,
            // while a repeat while flagged is silent.
            Notification notification = info.getNotification(notificationManager);
            notification.flags = Notification.FLAG_NO_CLEAR;

            notificationManager.notify(ONSTREET_STICKY_NOTIFICATION_ID, notification);
            shouldShowSticky = true;
            AppSettings.getInstance().setOnstreetStickyNotifcationShowing(shouldShowSticky);

            log("Showing onstreet sticky notification (%s)", wasShowingSticky ? "silent" : "with sound");
            postEvent(new NotificationEvent(info).setShownOnDevice(true));

        } else if (wasShowingSticky && !show) {
            // Cancelling happens only when the stored flag says it was showing; a hide request in
            // any other case changes nothing.
            notificationManager.cancel(ONSTREET_STICKY_NOTIFICATION_ID);
            log("Canceling onstreet sticky notification");
            AppSettings.getInstance().setOnstreetStickyNotifcationShowing(shouldShowSticky = false);
        }


        return this;
    }

    public NotificationService notify(NotificationInfo info) {

        String storeId = info.getStoreId();
        // The store id is the dedupe key kept in AppSettings, so a notification already recorded
        // is never shown twice.
        boolean isShown = AppSettings.getInstance().isNotificationShown(storeId);

        // do actual display of notification if needed
        if (!isShown && AppSettings.getInstance().getNotificationSettingByLifecycleState(info.getState())) {

            // Auto-cancel replaces the other flags so the notification goes away when tapped. If
            // the user setting for the state is off, nothing is recorded, and a later call can
            // still show it.
            Notification notification = info.getNotification(notificationManager);
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(info.getNotificationId(), notification);
            AppSettings.getInstance().addShownNotification(storeId);

        } else if (isShown) {
            log("Notification was shown already: %s", storeId);
        }

        // raise notification as a normal event. Whether the notification was shown
        // for the first time is passed along as well.
        postEvent(new NotificationEvent(info).setShownOnDevice(!isShown));
        // The event is posted in every case; its shown flag is true whenever the store id had not
        // been recorded before this call.
        return this;
    }

    public String getStoreId(int lifeCycleState, BaseBooking booking) {
        // This builds a full NotificationInfo just to read its store id, so the same state and
        // booking rules apply, including the non-null booking needed for offstreet state 1.
        return getBookingNotificationInfo(lifeCycleState, booking).getStoreId();
    }

    public NotificationService setAsShown(int lifeCycleState, BaseBooking booking) {
        // Recording the id in advance stops a later notify for the same state and booking from
        // displaying.
        AppSettings.getInstance().addShownNotification(getStoreId(lifeCycleState, booking));
        return this;
    }

    public NotificationService cancelAll() {
        // start cleanup
        if (notificationManager != null) {
            log();

            // A null manager makes this a no-op, while the other cancel methods use the manager
            // directly.
            notificationManager.cancelAll();
        }
        return this;
    }

    public NotificationService cancel(int notificationId) {
        notificationManager.cancel(notificationId);
        return this;
    }

    public NotificationService cancel(String bookingId) {
        log(bookingId);

        // This matches the id that the info builders give any notification with a booking id, and
        // the shown records for that booking are cleared so that it can notify again.
        cancel(bookingId.hashCode());

        AppSettings.getInstance().removeShownNotificationsByBookingId(bookingId);
        return this;
    }

    public NotificationService cancel(BaseBooking booking) {
        return cancel(booking.getId());
    }

    /*****************************************************************************
     *  FIREBASE STUFF
     ****************************************************************************/

    public String getFirebaseTopic() {
        // The topic is read from the user manager only while the cache is empty, so a changed user
        // topic is seen only after the cache is cleared.
        if (topic == null) {
            topic = getUserManager().getNotificationTopic();
        }
        return topic;
    }

    public NotificationService subscribeToTopic() {
        final String topic = getFirebaseTopic();
        log(topic);

        // Subscribing is asynchronous; the listener only logs the result, and the cached topic
        // stays set even if the call fails.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(task -> log("success: %s", task.isSuccessful()));
        return this;
    }

    public NotificationService unsubscribeFromTopic() {
        final String topic = getFirebaseTopic();
        log(topic);

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(task -> {
                    // The cache is cleared only on success, so after a failure
                    // shouldUnsubscribeFromTopic still returns true and a retry uses the same
                    // topic.
                    if (task.isSuccessful()) {
                        this.topic = null;
                    }
                    log("success: %s", task.isSuccessful());
                });

        return this;
    }

    /**
     * Determine if we want to subscribe to a NEW firebase topic
     */
    public boolean shouldSubscribeToTopic() {
        // The field is read directly rather than through getFirebaseTopic, so a subscription is
        // suggested only while no topic is cached and a logged-in user has a topic.
        return topic == null && getUserService().isLoggedIn()
                && getUser() != null && getUser().getNotificationTopic() != null;
    }

    /**
     * Determine if we want to remove the current subscribed user id topic
     */
    public boolean shouldUnsubscribeFromTopic() {
        // A cached topic together with a logged-out user means the previous user's topic is still
        // subscribed.
        return topic != null && !getUserService().isLoggedIn();
    }

    private User getUser() {
        return getUserService().getUser();
    }

    /*****************************************************************************
     *  TOOLS
     ****************************************************************************/

    @TargetApi(23)
    private boolean hasActiveOnstreetNotification() {
        // getActiveNotifications needs API 23, which is why the only caller checks the SDK version
        // before calling this.
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification n : notifications) {
            if (n.getId() == ONSTREET_STICKY_NOTIFICATION_ID) {
                return true;
            }
        }
        return false;
    }

    private NotificationInfo setupInfo(LinkingService.Link link, String uri, int title, int body) {
        NotificationInfo info = new NotificationInfo();
        // Title and body are resource ids resolved against the application context at build time.
        info.setLink(link)
                .setUri(uri)
                .setTitle(getContext().getString(title))
                .setBody(getContext().getString(body));
        return info;
    }

    private NotificationInfo setupTimeEndingInfo(BaseBooking offstreetBooking, String bookingId) {
        LinkingService.Link link = LinkingService.Link.BOOKING_EXT;
        NotificationInfo info = new NotificationInfo();

        // Both times go through TimeUtils.removeLessThanMinute before the difference is taken in
        // whole minutes; for example, 9:47 to 10:00 gives 13 minutes in the body text.
        DateTime now = TimeUtils.removeLessThanMinute(DateTime.now());
        DateTime end = TimeUtils.removeLessThanMinute(offstreetBooking.getLocalEndDateTime());
        int minutesLeft = Minutes.minutesBetween(now, end).getMinutes();

        info.setLink(link)
                .setUri(linkingService.getDeepLinkString(link, bookingId))
                .setExtra(link, bookingId)
                .setTitle(getContext().getString(R.string.booking_notification_ending_title))
                .setBody(getContext().getString(R.string.booking_notification_ending_text, minutesLeft));
        return info;
    }

    private NotificationInfo setupTimeToLeaveInfo(OffstreetBooking offstreetBooking, String bookingId) {
        LinkingService.Link link = LinkingService.Link.BOOKING_NAV;
        Integer minutes = offstreetBooking != null ? offstreetBooking.getCalculatedMinutesFromUser() : null;

        NotificationInfo info = new NotificationInfo();
        info.setLink(link)
                .setUri(linkingService.getDeepLinkString(link, bookingId))
                .setTitle(getContext().getString(R.string.booking_notification_time_to_leave_title))
                .setBody(minutes != null ? getContext().getString(R.string.booking_notification_time_to_leave_text, Integer.toString(minutes)) :
                        getContext().getString(R.string.booking_notification_time_to_leave_fallback_text));

        return info;
    }

    @NonNull
    private NotificationInfo getOnstreetNotificationInfo(boolean isShown) {

        NotificationInfo info = new NotificationInfo();
        LinkingService.Link link = LinkingService.Link.HOME_ONSTREET;

        // The sticky info uses the onstreet home link with no booking id and the fixed id 999, so
        // there is at most one of it on the device. Sound and vibration are on only when isShown
        // is false.
        info
                .setLink(link)
                .setUri(linkingService.getDeepLinkString(link))
                .setTitle(getContext().getString(R.string.onstreet_notification_booking_active))
                .setNotificationId(ONSTREET_STICKY_NOTIFICATION_ID)
                .setSticky(true)
                .setCustomIcon(R.drawable.ic_street_parking_pin_blue)
                .setUseCustomView(true)
                .setUseSound(!isShown)
                .setUseVibrate(!isShown);

        return info;
    }

    private Integer getMinutesDifference(DateTime t1, DateTime t2) {
        return Minutes.minutesBetween(t1, t2).getMinutes();
    }

    private Integer getMinutesDifference(DateTime t1) {
        return Minutes.minutesBetween(DateTime.now(), t1).getMinutes();
    }

    /**
     * The JVM initialises this holder class only on first access, which makes creation of the
     * single ServiceTask lazy and thread-safe.
     */
    private static final class CREATOR {
        private static final ServiceTask INSTANCE = new ServiceTask(NotificationService.class);
    }

}
