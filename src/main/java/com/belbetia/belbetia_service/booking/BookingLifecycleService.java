/*
 * Tracks each booking's time-based lifecycle state (initial, ending, ended, cleanout, undefined),
 * decides when notifications fire, and keeps the last known state per booking id both in memory
 * and in a private SharedPreferences file. Alert times are the booking's local end time shifted by
 * minutes taken from notification settings, or by the default offsets. setState resolves the
 * state, stamps it on the booking, routes it to the onstreet or offstreet handler, records and
 * persists it, and posts a BookingLifecycleEvent. Restoring after a restart takes two calls:
 * restoreOrSetToWaiting loads a stored state into a waiting list, and checkAndRestoreState later
 * applies it if no in-memory state exists yet.
 */
package com.belbetia.belbetia_service.booking;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.settings.NotificationSetting;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.AppSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Handles booking lifecycles.
 */

public class BookingLifecycleService extends Base {
    private static final String BOOKING_LIFECYCLES_PREF_FILE = "belbetia_booking_lifecycles_file";
    /**
     * Formatted with the booking id to give one preference key per booking.
     */
    private static final String LAST_KNOWN_STATES_PREF_ENTRY = "last_know_state_%s";

    // Offsets in minutes relative to the booking end time
    public static final Double BOOKING_ENDING_MINUTES = -10d;
    public static final Double BOOKING_ENDED_MINUTES = -2d;
    public static final Double BOOKING_CLEANOUT_MINUTES = 15d;
    private static final Double TIME_TO_LEAVE_REDUCEMENT_MINUTES = -5d;

    /**
     * States read from storage that are not yet applied; checkAndRestoreState removes each entry
     * when it applies it.
     */
    private Map<String, Integer> restoreStateWaitingList = new HashMap<>();
    /**
     * In-memory last states by booking id; every write here is also persisted through
     * saveLastKnownState.
     */
    private Map<String, Integer> lastKnowBookingStates = new HashMap<>();

    private SharedPreferences storage;
    private SharedPreferences.Editor storageEditor;

    public BookingLifecycleService() {
        storage = getSystemService().getContext()
                .getSharedPreferences(BOOKING_LIFECYCLES_PREF_FILE, Context.MODE_PRIVATE);

        // One editor is kept for the service's lifetime and reused for every commit.
        storageEditor = storage.edit();
    }

    /**
     * Normalizes any stored or passed value: the four known states come back unchanged, and
     * anything else, for example 7, becomes UNDEFINED (4).
     */
    public static int getLifecycleState(Integer state) {
        switch (state) {
            case State.INITIAL:
                return State.INITIAL;
            case State.TIME_ENDING:
                return State.TIME_ENDING;
            case State.TIME_ENDED:
                return State.TIME_ENDED;
            case State.TIME_CLEANOUT:
                return State.TIME_CLEANOUT;
        }

        return State.UNDEFINED;
    }

    /**
     * UNDEFINED has its own label; only values outside 0 to 4 produce "NONE".
     */
    public static String getStateString(Integer state) {
        switch (state) {
            case State.INITIAL:
                return "INITIAL";
            case State.TIME_ENDING:
                return "TIME_ENDING";
            case State.TIME_ENDED:
                return "TIME_ENDED";
            case State.TIME_CLEANOUT:
                return "TIME_CLEANOUT";
            case State.UNDEFINED:
                return "UNDEFINED";
        }

        return "NONE";
    }

    /**
     * Only TIME_ENDING and TIME_ENDED map to a settings id; every other state gets null, so
     * TIME_CLEANOUT always falls back to its default offset.
     */
    public static NotificationSetting getSettingsByState(int state) {
        String id = null;

        switch (state) {
            case State.TIME_ENDING:
                id = "expiring";
                break;
            case State.TIME_ENDED:
                id = "over";
                break;
        }

        return (null != id) ? AppSettings.getInstance().getBookingNotificationSettings(id) : null;
    }

    /**
     * Ended is checked first so the later stage wins. With the defaults and an end time of 12:00,
     * at 11:55 the ending alert (11:50) has passed but the ended alert (11:58) has not, giving
     * TIME_ENDING. This method never returns TIME_CLEANOUT, and it returns INITIAL only if the
     * booking already holds INITIAL.
     */
    public static int getCurrentTimeBasedState(BaseBooking booking) {
        if (hasTimePassed(getTimeBasedStateAlertTime(booking, State.TIME_ENDED))) {
            return State.TIME_ENDED;
        }

        if (hasTimePassed(getTimeBasedStateAlertTime(booking, State.TIME_ENDING))) {
            return State.TIME_ENDING;
        }

        if (booking.getLifecycleState() == State.INITIAL) {
            return State.INITIAL;
        }

        return State.UNDEFINED;
    }

    /**
     * Minutes are truncated by intValue, so -2.5 becomes -2. The cleanout time is always the end
     * plus 15 minutes, because no settings exist for that state.
     */
    public static DateTime getTimeBasedStateAlertTime(BaseBooking booking, Integer state) {
        NotificationSetting settings = getSettingsByState(state);
        Double minutes = (null != settings) ? settings.getMinutes() : null;
        DateTime dateTime;

        switch (state) {
            case State.TIME_ENDING:
                if (null == minutes) {
                    minutes = BOOKING_ENDING_MINUTES;
                }
                dateTime = booking.getLocalEndDateTime().plusMinutes(minutes.intValue());
                break;
            case State.TIME_ENDED:
                if (null == minutes) {
                    minutes = BOOKING_ENDED_MINUTES;
                }
                dateTime = booking.getLocalEndDateTime().plusMinutes(minutes.intValue());
                break;
            case State.TIME_CLEANOUT:
                if (null == minutes) {
                    minutes = BOOKING_CLEANOUT_MINUTES;
                }
                dateTime = booking.getLocalEndDateTime().plusMinutes(minutes.intValue());
                break;
            default:
                dateTime = DateTime.now();
        }

        return dateTime;
    }

    public BookingLifecycleService setState(BaseBooking booking, int state) {
        return setState(booking, state, false);
    }

    /**
     * A null booking is only logged. An offstreet booking waiting for payment is forced silent and
     * keeps the passed state as is. Otherwise a null or INITIAL state is replaced by the
     * clock-based state, so asking for INITIAL near the end time can yield TIME_ENDING.
     */
    public BookingLifecycleService setState(BaseBooking booking, Integer state, boolean silent) {
        if (null == booking) {
            log("Trying to set state %s to null booking", state);
            return this;
        }

        if (booking.isOffstreet() &&
                (((OffstreetBooking) booking).getBookingStatus() == OffstreetBooking.BookingStatus.WAITING_FOR_PAYMENT)
                ) {
            log("Waiting for payment - Should not yet inform about booking");
            silent = true;
        } else if (null == state || state == State.INITIAL) {
            state = getCurrentTimeBasedState(booking);
        }

        // Read before the new state is recorded, so the ending handler can compare against the
        // previous value and avoid repeating a notification.
        int lastKnownState = getLastKnownState(booking);

        log("Applying state: %s to %s", getStateString(state), booking.getId());

        booking.setLifecycleState(state);
        booking.setNotificationSetting(getSettingsByState(state));

        // With notifications disabled, the state stays on the booking but is not recorded, not
        // persisted and no event is posted.
        if (null != booking.getNotificationSetting() && !booking.getNotificationSetting().isEnabled()) {
            log("Notification disabled");
            return this;
        }

        if (booking.isOffstreet()) {
            setOffstreetState((OffstreetBooking) booking, state, lastKnownState, silent);
        } else {
            setOnstreetState(booking, state, lastKnownState, silent);
        }

        // Recording after the handlers keeps lastKnownState meaning "before this call" while they
        // run.
        setLastKnowState(booking.getId(), state);

        postEvent(new BookingLifecycleEvent(booking, state));

        return this;
    }

    public BookingLifecycleService saveLastKnownState(BaseBooking booking) {
        return saveLastKnownState(booking.getId());
    }

    /**
     * Writes the in-memory value, or INITIAL when the id is unknown; commit writes synchronously.
     */
    public BookingLifecycleService saveLastKnownState(String booking) {
        storageEditor.putInt(getStoreStateKey(booking), getLastKnownState(booking));
        storageEditor.commit();

        return this;
    }

    public BookingLifecycleService setLastKnowState(String booking, Integer state) {
        lastKnowBookingStates.put(booking, state);
        return saveLastKnownState(booking);
    }

    /**
     * A null booking or id yields UNDEFINED rather than the INITIAL default used for unknown ids.
     */
    public Integer getLastKnownState(BaseBooking booking) {
        return isValidBooking(booking) ? getLastKnownState(booking.getId()) : State.UNDEFINED;
    }

    public Integer getLastKnownState(String booking) {
        return lastKnowBookingStates.containsKey(booking) ? getLifecycleState(lastKnowBookingStates.get(booking)) : State.INITIAL;
    }

    /**
     * A waiting-list state is applied only once and only if no in-memory state exists; the entry
     * is removed before setState runs. Otherwise, offstreet bookings that are waiting for payment
     * or cancelled go silently to UNDEFINED, and all others get INITIAL, which setState turns into
     * the clock-based state.
     */
    public BookingLifecycleService checkAndRestoreState(BaseBooking booking) {

        boolean isValidBooking = isValidBooking(booking);
        boolean hasLastKnowBookingState = hasLastKnowBookingState(booking);

        if (isValidBooking
                && !hasLastKnowBookingState
                && restoreStateWaitingList.containsKey(booking.getId())) {

            Integer lastKnownState = getLifecycleState(restoreStateWaitingList.get(booking.getId()));
            restoreStateWaitingList.remove(booking.getId());
            log("Restoring state from waiting list. state: %s for: %s", getStateString(lastKnownState), booking.getId());
            // This call is not silent, and a restored INITIAL is again recomputed from the clock
            // inside setState.
            setState(booking, lastKnownState);
        } else {

            if (booking.isOffstreet()) {
                OffstreetBooking offstreetBooking = (OffstreetBooking) booking;

                if (offstreetBooking.getBookingStatus() == OffstreetBooking.BookingStatus.WAITING_FOR_PAYMENT ||
                        offstreetBooking.getBookingStatus() == OffstreetBooking.BookingStatus.CANCELED) {
                    log("Waiting for payment or cancelled - setting silently to undefined");
                    setState(booking, State.UNDEFINED, true);
                    return this;
                }
            }

            log("No last know state found. Setting state: %s for: %s", getStateString(State.INITIAL), booking.getId());
            setState(booking, State.INITIAL);
        }

        return this;
    }

    /**
     * Loads from storage only when the id is neither in memory nor already waiting and a stored
     * key exists; a stored value is normalized through getLifecycleState, with UNDEFINED as the
     * read default.
     */
    public BookingLifecycleService restoreOrSetToWaiting(String bookingId) {
        if (!lastKnowBookingStates.containsKey(bookingId) && !restoreStateWaitingList.containsKey(bookingId)) {
            if (storage.contains(getStoreStateKey(bookingId))) {
                Integer state = getLifecycleState(storage.getInt(getStoreStateKey(bookingId), State.UNDEFINED));
                restoreStateWaitingList.put(bookingId, state);
                log("Added to waiting list. state: %s for: %s", getStateString(state), bookingId);
            }
        }

        return this;
    }

    private static boolean hasTimePassed(DateTime dateTime) {
        // Strictly after: a time equal to now has not passed.
        return DateTime.now().getMillis() > dateTime.getMillis();
    }

    private boolean isBookingRunning(BaseBooking booking) {
        if (!booking.isOnstreet()) {
            return false;
        }

        BookingService bookingService = getBookingService();

        return bookingService.hasRunningOnstreetBooking() &&
                bookingService
                        .getOnstreetBookingById(booking.getId())
                        .isRunning();

    }

    private boolean hasLastKnowBookingState(BaseBooking booking) {
        return isValidBooking(booking) && lastKnowBookingStates.containsKey(booking.getId());
    }

    private boolean isValidBooking(BaseBooking booking) {
        return null != booking && null != booking.getId();
    }

    private String getStoreStateKey(String bookingId) {
        // Locale.ENGLISH keeps the key independent of the device locale; the id "42" gives
        // "last_know_state_42".
        return String.format(Locale.ENGLISH, LAST_KNOWN_STATES_PREF_ENTRY, bookingId);
    }

    // Event pushers
    private BookingLifecycleService setOnstreetState(BaseBooking booking, Integer state, Integer lastKnownState, boolean silent) {
        log("Applying state %s to onstreet booking %s", getStateString(state), booking.getId());

        // INITIAL and UNDEFINED match no case, so they trigger no notification work.
        switch (state) {
            case State.TIME_ENDING:
                handleTimeEndingState(booking, state, lastKnownState, silent);
                break;
            case State.TIME_ENDED:
                handleTimeEndedState(booking, state, silent);
                break;
            case State.TIME_CLEANOUT:
                handleCleanoutState(booking);
                break;
        }

        return this;
    }

    private BookingLifecycleService setOffstreetState(OffstreetBooking booking, Integer state, Integer lastKnownState, boolean silent) {
        log("Applying state %s to offstreet booking %s", getStateString(state), booking.getId());

        switch (state) {
            case State.TIME_ENDING:
                handleTimeEndingState(booking, state, lastKnownState, silent);
                break;
            case State.TIME_ENDED:
                handleTimeEndedState(booking, state, silent);
                break;
            case State.TIME_CLEANOUT:
                handleCleanoutState(booking);
                break;
        }

        return this;
    }

    /**
     * Cancels the booking's notification even for silent calls.
     */
    private BookingLifecycleService handleCleanoutState(BaseBooking booking) {
        getNotificationService().cancel(booking);
        return this;
    }

    /**
     * Notifies on every non-silent call, even when the last known state was already TIME_ENDED.
     */
    private BookingLifecycleService handleTimeEndedState(BaseBooking booking, Integer state, boolean silent) {
        if (!silent) {
            getNotificationService().notify(state, booking);
        }

        return this;
    }

    private BookingLifecycleService handleTimeEndingState(BaseBooking booking, Integer state, Integer lastKnownState, boolean silent) {
        // equals compares values, so the ending notification is shown once per change into
        // TIME_ENDING, not on repeated calls.
        if (!silent && !state.equals(lastKnownState)) {
            getNotificationService().notify(state, booking);
        }

        return this;
    }

    private NotificationService getNotificationService() {
        return NotificationService.getInstance();
    }

    /**
     * Source-only marker with no declared values, so it does not restrict which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifecycleState {
    }

    /**
     * The values rise with time from the booking end; getLifecycleState and getStateString both
     * depend on these exact numbers.
     */
    public static final class State {
        public static final int INITIAL = 0;
        public static final int TIME_ENDING = 1;
        public static final int TIME_ENDED = 2;
        public static final int TIME_CLEANOUT = 3;
        public static final int UNDEFINED = 4;
    }

    /**
     * Posted by setState with the booking and the state it just applied; as a non-static inner
     * class each event is tied to this service instance.
     */
    public class BookingLifecycleEvent {
        private BaseBooking booking;
        private Integer state;

        public BookingLifecycleEvent(BaseBooking booking, Integer state) {
            this.booking = booking;
            this.state = state;
        }

        public BaseBooking getBooking() {
            return booking;
        }

        public BookingLifecycleEvent setBooking(BaseBooking booking) {
            this.booking = booking;
            return this;
        }

        public Integer getState() {
            return state;
        }

        public BookingLifecycleEvent setState(Integer state) {
            this.state = state;
            return this;
        }
    }
}
