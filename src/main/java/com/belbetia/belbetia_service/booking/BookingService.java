/*
 * Keeps in-memory maps of offstreet and onstreet bookings keyed by id, plus a list of statements,
 * and fills them from paged server requests added to the SystemService request queue. Each request
 * gets its own response and error listener. Responses update the maps, run lifecycle, notification
 * and wake-up handling through restoreState, and post booking events carrying the action code the
 * request was made with. Errors either log the user out when unauthorized or ask again for the
 * first page. Current bookings are written to SharedPreferences under per-token keys on shutdown
 * and read back in the constructor, and offset fields track paging for bookings and statements
 * until a logout resets them.
 */
package com.belbetia.belbetia_service.booking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.book.BookOffstreetRequest;
import com.belbetia.belbetia_api.book.CancelBookingRequest;
import com.belbetia.belbetia_api.book.ExtendBookingRequest;
import com.belbetia.belbetia_api.bookings.BookingRequest;
import com.belbetia.belbetia_api.bookings.BookingsRequest;
import com.belbetia.belbetia_api.bookings.StatementsRequest;
import com.belbetia.belbetia_api.onstreet.StartRequest;
import com.belbetia.belbetia_api.onstreet.StopRequest;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.model.NoResponse;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;
import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.belbetia.belbetia_app.model.bookings.transactions.BookingRequestCarrier;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.BookingsUpdatedEvent;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.event.OnstreetBookingEvent;
import com.belbetia.belbetia_service.event.ScheduleRequestEvent;
import com.belbetia.belbetia_service.event.StatementsEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.schedule.WakeupService;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.tracking.TrackingService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The constructor is private; the one instance comes from the ServiceTask in the CREATOR holder
 * and is reached through getInstance.
 */
public class BookingService extends Base
{

    public static final int STATEMENTS_MIN_THRESHOLD = 5;
    public static final int BOOKINGS_VALID_MIN_THRESHOLD = 5;

    /**
     * Page size for paged booking requests: successive next-page calls ask for offsets 0, 50, 100
     * and so on, 50 bookings each.
     */
    public static final int BOOKINGS_REQUEST_COUNT = 50;
    public static final int STATEMENTS_REQUEST_COUNT = 50;

    private static final String BOOKINGS_PREF_FILE = "belbetia_bookings_file";
    /**
     * Each of these formats takes the user token through getParsedPrefKey, so stored bookings and
     * their timestamp are kept apart per token in the same preferences file.
     */
    private static final String BOOKINGS_OFFSTREET_PREF_ENTRY = "stored_offstreet_bookings_by_%s";
    private static final String BOOKINGS_ONSTREET_PREF_ENTRY = "stored_onstreet_bookings_by_%s";
    private static final String BOOKINGS_TIMESTAMP_PREF_ENTRY = "stored_bookings_timestamp_by_%s";

    /**
     * Picks the operand order in the date and id comparators: ASCENDING puts the earlier start or
     * the smaller id first.
     */
    public enum SortDirection {ASCENDING, DESCENDING}

    public static final int VIEW_TYPE_BOOKING = 0;
    public static final int VIEW_TYPE_CURRENT_BOOKINGS_HEADER = 1;
    public static final int VIEW_TYPE_PASSED_BOOKINGS_HEADER = 2;

    /**
     * Lint-only constraint: an int annotated with BookingType should be one of the three view-type
     * constants, and SOURCE retention keeps the annotation out of the compiled class.
     */
    @IntDef({
        VIEW_TYPE_BOOKING,
        VIEW_TYPE_CURRENT_BOOKINGS_HEADER,
        VIEW_TYPE_PASSED_BOOKINGS_HEADER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BookingType {}

    /**
     * Created on first use by getLifecycleService; access the field only through that method,
     * because it may still be null.
     */
    private BookingLifecycleService bookingLifecycleService;

    private SharedPreferences storage;
    /**
     * One editor is reused for the whole service life, so pending puts and clears pile up on it
     * until saveCurrentBookingsToStorage calls commit.
     */
    private SharedPreferences.Editor storageEditor;
    private Gson gson;

    /**
     * Cursor for next-page booking requests: lastOffset is the page just asked for and nextOffset
     * the one the following call will ask for.
     */
    private int lastOffset          = 0;
    private int nextOffset          = 0;
    /**
     * Offset and count of the latest requestBookings call; the list response listener reads them
     * to advance totalRequestedCount.
     */
    private int lastUsedOffset      = 0;
    private int lastUsedCount       = 0;
    /**
     * How many bookings have been covered from offset 0 so far; a refresh re-requests this many
     * from offset 0 so the list keeps its loaded length.
     */
    private int totalRequestedCount = 0;
    private boolean bookingsRequestedOnce = false;

    /**
     * Keyed by booking id, so a booking received again replaces the earlier object instead of
     * being added twice.
     */
    private Map<String, OffstreetBooking> allOffstreetBookings;
    private Map<String, OnstreetBooking> allOnstreetBookings;

    private DateTimeFormatter dateTimeFormatter;
    /**
     * Ids of every booking read back from storage at construction; reset does not clear this set.
     */
    private Set<String> lastSavedCurrentBookingIds;

    /**
     * Same paging bookkeeping as the booking fields above, kept separately for statements.
     */
    private int lastStatementOffset                = 0;
    private int nextStatementOffset                = 0;
    private int lastUsedStatementOffset            = 0;
    private int lastUsedStatementCount             = 0;
    private int totalRequestedStatementsCount      = 0;
    private boolean statementsRequestOnce          = false;
    /**
     * Set only after a restore from storage completes without an exception; saving is skipped
     * while it is false, so a session that never restored cannot overwrite the stored entries.
     */
    private boolean bookingsRestored               = false;

    private List<Statement> allStatements;

    /**
     * The order matters here: the maps and storage must exist before
     * restoreCurrentBookingsFromStorage, which reads the preferences and fills the maps.
     * Registering on the event bus first lets logout events reach onUserEvent.
     */
    private BookingService()
    {
        dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
        allOffstreetBookings = new HashMap<>();
        allOnstreetBookings = new HashMap<>();
        allStatements = new ArrayList<>();
        lastSavedCurrentBookingIds = new HashSet<>();

        getEventBus().register(this);

        storage = BelbetiaApplication.getContext().getSharedPreferences(BOOKINGS_PREF_FILE, Context.MODE_PRIVATE);
        storageEditor = storage.edit();

        restoreCurrentBookingsFromStorage();
    }

    public static BookingService getInstance()
    {
        // Casts whatever the shared ServiceTask holds; the task was built with
        // BookingService.class in CREATOR.
        return (BookingService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask()
    {
        return CREATOR.INSTANCE;
    }

    @Override
    public void shutdown()
    {
        // Saves current bookings while the maps still hold them, then runs the base shutdown, then
        // cancels the shared ServiceTask.
        log();

        saveCurrentBookingsToStorage();

        super.shutdown();

        getServiceTask().cancel();
    }

    /**
     * Runs on the main thread, where responses are handled. Only logout clears the in-memory data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event)
    {
        log(event);

        if (event.getEvent() == UserEvent.Event.LOGOUT)
        {
            reset();
        }
    }

    /**
     * Clears both booking maps, the statements and every paging counter, so the next list request
     * starts again at offset 0.
     */
    public void reset()
    {
        log();

        allOffstreetBookings.clear();
        allOnstreetBookings.clear();

        bookingsRequestedOnce = false;
        lastOffset = 0;
        nextOffset = 0;
        lastUsedOffset = 0;
        lastUsedCount = 0;
        totalRequestedCount = 0;

        allStatements.clear();

        lastStatementOffset = 0;
        nextStatementOffset = 0;
        lastUsedStatementOffset = 0;
        lastUsedStatementCount = 0;
        totalRequestedStatementsCount = 0;
        statementsRequestOnce = false;

        // Clears only the pending edits on the shared editor; the preferences file changes when
        // the editor is next committed, which saveCurrentBookingsToStorage does.
        storageEditor.clear();
    }

    public boolean hasRequestedOnce()
    {
        return bookingsRequestedOnce;
    }

    /**
     * Returns the live set itself, not a copy, so changes made by callers show up here.
     */
    public Set<String> getLastSavedCurrentBookingIds()
    {
        return lastSavedCurrentBookingIds;
    }

    public int getOffstreetBookingsCount()
    {
        return allOffstreetBookings != null ? allOffstreetBookings.size() : 0;
    }

    /**
     * Counts only offstreet bookings that are current or passed-active; a booking matching neither
     * predicate is in the map but not in this count, so the result can be lower than
     * getOffstreetBookingsCount.
     */
    public int getCurrentOrPassedOffstreetCount()
    {
        return (allOffstreetBookings != null) ? getCurrentOffstreetBookings().size() + getPastOffstreetBookings().size() : 0;
    }

    /**
     * Every offstreet booking, newest local start first, in a fresh list that callers may change.
     */
    public List<OffstreetBooking> getOffstreetBookings()
    {
        return sortBookingsByDate(new ArrayList<>(allOffstreetBookings.values()), SortDirection.DESCENDING);
    }

    @Nullable
    public OffstreetBooking getCurrentOffstreetBooking()
    {
        List<OffstreetBooking> list = getCurrentOffstreetBookings();
        // The list is sorted by local start ascending, so this is the current booking that starts
        // earliest; null when none is current.
        return list.isEmpty() ? null : list.get(0);
    }

    @Nullable
    public OffstreetBooking getOffstreetBookingById(String bookingId)
    {
        // Returns null both for an unknown id and for an id mapped to null.
        return allOffstreetBookings.containsKey(bookingId) ? allOffstreetBookings.get(bookingId) : null;
    }

    public boolean isCurrentOffstreetBooking(OffstreetBooking booking)
    {
        OffstreetBooking currentBooking = getCurrentOffstreetBooking();
        // Compared by id, not by reference, so an updated copy of the current booking still
        // matches.
        return booking != null && currentBooking != null && booking.getId().equals(currentBooking.getId());
    }

    @NonNull
    public List<OffstreetBooking> getCurrentOffstreetBookings(boolean sorted)
    {
        if (!sorted)
        {
            return getCurrentOffstreetBookings();
        }

        // The sorted variant orders by id as a string, not by date; String.compareTo puts "10"
        // before "9".
        Collection<OffstreetBooking> currentBookings = CollectionUtils.select(
            allOffstreetBookings.values(),
            getCurrentOffstreetPredicate());
        return sortBookingsById(new ArrayList<>(currentBookings));
    }

    @NonNull
    public List<OffstreetBooking> getCurrentOffstreetBookings()
    {
        Collection<OffstreetBooking> currentBookings = CollectionUtils.select(
            allOffstreetBookings.values(),
            getCurrentOffstreetPredicate());
        // Current means active, prospective or just finished, ordered by local start ascending.
        return sortBookingsByDate(new ArrayList<>(currentBookings));
    }

    @NonNull
    public List<OffstreetBooking> getPastOffstreetBookings()
    {
        Collection<OffstreetBooking> passedBookings = CollectionUtils.select(
            allOffstreetBookings.values(),
            booking -> booking.isPassedActive());
        return sortBookingsByDate(new ArrayList<>(passedBookings));
    }

    public List<OffstreetBooking> getMergedPastAndCurrentOffstreetBookings()
    {
        List<OffstreetBooking> currentBookings = getCurrentOffstreetBookings();
        List<OffstreetBooking> passedBookings = getPastOffstreetBookings();
        List<OffstreetBooking> mergeBookings = new ArrayList<>();

        // Current bookings come first, then past ones; each part keeps its own ascending date
        // order, and the whole list is not sorted again.
        mergeBookings.addAll(currentBookings);
        mergeBookings.addAll(passedBookings);

        return mergeBookings;
    }

    // UPDATE =====================================================================

    public BookingService updateBooking(final OffstreetBooking booking)
    {
        return updateBooking(booking, null);
    }

    public BookingService updateBooking(final OffstreetBooking booking, Bundle bundle)
    {
        // Only a new booking, or one whose status, start or end differs from the stored one, is
        // stored and announced; an equal resend is ignored, so no action-1 event fires.
        if (isBookingNewOrChanged(booking))
        {
            allOffstreetBookings.put(booking.getId(), booking);
            restoreState(booking);
            // Action code 1 is the one posted after the stored bookings change; the bundle passes
            // the caller's data back to subscribers.
            postEvent((OffstreetBookingEvent) new OffstreetBookingEvent(1).setPassedData(bundle));
        }
        return this;
    }

    public BookingService updateBooking(final OnstreetBooking booking)
    {
        return updateBooking(booking, null);
    }

    public BookingService updateBooking(
        final OnstreetBooking booking,
        Bundle bundle)
    {
        if (isBookingNewOrChanged(booking))
        {
            allOnstreetBookings.put(booking.getId(), booking);
            restoreState(booking);
            postEvent((OnstreetBookingEvent) new OnstreetBookingEvent(1).setPassedData(bundle));
        }

        // Runs whether or not the booking changed, so the sticky onstreet notification follows
        // whether any onstreet booking is running.
        NotificationService
            .getInstance()
            .notifyOnstreetSticky(!getCurrentOnstreetBookings().isEmpty());

        return this;
    }

    // BOOKING BY ID =====================================================================

    public BookingService requestBookingById(final String bookingId)
    {
        return requestBookingById(bookingId, null);
    }

    public BookingService requestBookingById(final String bookingId, final Bundle bundle)
    {
        log(bookingId);

        final BookingService service = this;
        final Response.Listener<JsonObject> listener =
            new Response.Listener<JsonObject>()
            {
                @Override
                public void onResponse(JsonObject jsonObject)
                {
                    // Parses the JSON twice: first as BaseBooking only to read isOffstreet, then
                    // as the matching subclass, which is handed to updateBooking.
                    Gson gson = new Gson();
                    try
                    {
                        BaseBooking booking = gson.fromJson(jsonObject.toString(), BaseBooking.class);

                        service.log("found: %s", booking.getId());

                        if (booking.isOffstreet())
                        {
                            OffstreetBooking offstreetBooking = gson.fromJson(
                                jsonObject.toString(),
                                OffstreetBooking.class);

                            service.updateBooking(offstreetBooking, bundle);
                        } else
                        {
                            OnstreetBooking onstreetBooking = gson.fromJson(
                                jsonObject.toString(),
                                OnstreetBooking.class);

                            service.updateBooking(onstreetBooking, bundle);
                        }

                        // Posted whether or not updateBooking found a change, so a caller waiting
                        // on BookingsUpdatedEvent always hears back; parse and update failures
                        // come as the same event with an ApiError attached.
                        if (service.hasSubscriberForEvent(BookingsUpdatedEvent.class))
                        {
                            service.postEvent(new BookingsUpdatedEvent().setPassedData(bundle));
                        }
                    } catch (Exception exception)
                    {
                        service.log(exception);

                        if (service.hasSubscriberForEvent(BookingsUpdatedEvent.class))
                        {
                            service.postEvent(new BookingsUpdatedEvent()
                                .setError(new ApiError(exception))
                                .setPassedData(bundle));
                        }
                    }
                }
            };

        // Failures go to the offstreet error listener with action 1: subscribers get an error
        // event, then either a logout on unauthorized or a fresh first-page request.
        BookingRequest request = new BookingRequest(
            listener,
            onError(1, bundle));
        request.addParam("booking_id", bookingId);

        SystemService
            .getInstance()
            .getRequestQueue()
            .add(request.init());

        return this;
    }

    // OFFSTREET ACTIVITY =====================================================================

    public BookingService createOffstreetBooking(
        BookingRequestCarrier requestData,
        Bundle bundle)
    {
        log("Creating new offstreetBooking");

        // The success listener and the error listener both carry action 2; the success path stores
        // the new booking and reports a purchase.
        BookOffstreetRequest request = new BookOffstreetRequest(
            onOffstreetBookingResponseReceived(requestData, 2, bundle),
            onError(2, bundle));
        request.addParams(requestData.getOffstreetBookingParams());

        getSystemService().getRequestQueue().add(request.init());

        return this;
    }

    public BookingService createOffstreetBooking(BookingRequestCarrier requestData)
    {
        return createOffstreetBooking(requestData, null);
    }

    public BookingService createOffstreetBookingExtension(
        BookingRequestCarrier requestData,
        Bundle bundle)
    {
        log("Extend offstreetBooking");

        // Same flow as createOffstreetBooking with action 3, which the response listener turns
        // into isExtend for purchase tracking.
        ExtendBookingRequest request = new ExtendBookingRequest(
            onOffstreetBookingResponseReceived(requestData, 3, bundle),
            onError(3, bundle));

        request.addParams(requestData.getOffstreetBookingParams());

        getSystemService().getRequestQueue().add(request.init());

        return this;
    }

    public BookingService createOffstreetBookingExtension(BookingRequestCarrier requestData)
    {
        return createOffstreetBookingExtension(requestData, null);
    }

    public BookingService cancelOffstreetBooking(
        final String bookingId,
        boolean silent,
        Bundle bundle)
    {
        log("Requesting offstreetBooking cancellation");

        // Action 4 is used for both outcomes; silent is carried into the event on success and,
        // through the switch in onError, on failure.
        CancelBookingRequest request = new CancelBookingRequest(
            onOffstreetBookingCancelled(bookingId, silent, bundle),
            onError(4, silent, bundle));
        request.addParam("booking_id", bookingId);

        getSystemService().getRequestQueue().add(request.init());

        return this;
    }

    public BookingService cancelOffstreetBooking(String bookingId, boolean silent)
    {
        return cancelOffstreetBooking(bookingId, silent, null);
    }

    // OFFSTREET RESPONSE =====================================================================
    public boolean isBookingNewOrChanged(final OffstreetBooking booking)
    {
        // Checks status, start time and end time only; a change in any other field of a known
        // booking is not detected here.
        if (!allOffstreetBookings.containsKey(booking.getId()))
        {
            return true;
        }

        OffstreetBooking tempBooking = allOffstreetBookings.get(booking.getId());

        boolean isChanged = !tempBooking.getBookingStatus().equals(booking.getBookingStatus());
        isChanged |= tempBooking.getBelbetiaStartDateTime() != booking.getBelbetiaStartDateTime();
        isChanged |= tempBooking.getBelbetiaEndDateTime() != booking.getBelbetiaEndDateTime();

        return isChanged;
    }

    private Response.Listener<OffstreetBooking> onOffstreetBookingResponseReceived(
        final BookingRequestCarrier requestData,
        final int action,
        final Bundle bundle)
    {
        final BookingService service = this;

        return new Response.Listener<OffstreetBooking>()
        {
            @Override
            public void onResponse(final OffstreetBooking newBooking)
            {
                service.log("New offstreetBooking created");

                // The returned booking is set to lifecycle state 0 before the action event is
                // posted, so subscribers see it with that state.
                service.setBookingState(newBooking, 0);
                service.postEvent(
                    (OffstreetBookingEvent) new OffstreetBookingEvent(action, newBooking)
                        .setBookingRequestCarrier(requestData)
                        .setPassedData(bundle));

                // The booking is stored and given lifecycle, notification and wake-up handling
                // before the action-1 event, so list subscribers already find it in the map.
                service.allOffstreetBookings.put(newBooking.getId(), newBooking);
                service.restoreState(newBooking);

                service.postEvent(new OffstreetBookingEvent(1).setPassedData(bundle));

                // Action 3 comes only from createOffstreetBookingExtension, so extensions are
                // tracked as such.
                boolean isExtend = action == 3;
                TrackingService.getInstance().trackPurchase(newBooking, isExtend);
            }
        };
    }

    private Response.Listener<OffstreetBooking> onOffstreetBookingResponseReceived(
        final BookingRequestCarrier requestData,
        final int action)
    {
         return onOffstreetBookingResponseReceived(requestData, action, null);
    }

    private Response.Listener<NoResponse> onOffstreetBookingCancelled(
        final String bookingId,
        boolean silent,
        final Bundle bundle)
    {
        final BookingService service = this;
        return new Response.Listener<NoResponse>()
        {
            @Override
            public void onResponse(NoResponse nullResponse)
            {
                service.log("OffstreetBooking cancelled");

                // The cancel event is posted even when the id is not in the map; refund tracking,
                // cancelling its state, removal and the action-1 event happen only for known ids.
                service.postEvent(
                    (OffstreetBookingEvent) new OffstreetBookingEvent(4)
                        .setSilent(silent)
                        .setBookingId(bookingId)
                        .setPassedData(bundle));

                if (service.allOffstreetBookings.containsKey(bookingId))
                {
                    service.getFirebaseHelper().trackPurchaseRefund(service.allOffstreetBookings.get(bookingId));

                    service.cancelState(service.allOffstreetBookings.get(bookingId));
                    service.allOffstreetBookings.remove(bookingId);
                    service.postEvent(new OffstreetBookingEvent(1).setPassedData(bundle));
                }

                // The first page is always requested again after a cancel, so the list reflects
                // the server's view of the booking.
                service.requestBookings(0, bundle);
            }
        };
    }

    private Response.Listener<NoResponse> onOffstreetBookingCancelled(String bookingId, boolean silent)
    {
        return onOffstreetBookingCancelled(bookingId, silent, null);
    }

    // OFFSTREET ERROR =====================================================================

    private ApiErrorListener onError(final int action, Bundle bundle)
    {
        return onError(action, false, bundle);
    }

    private ApiErrorListener onError(final int action)
    {
        return onError(action, null);
    }

    private ApiErrorListener onError(final int action, final boolean silent, Bundle bundle)
    {
        final BookingService service = this;

        return new ApiErrorListener()
        {
            @Override
            public void onErrorResponse(ApiError error)
            {
                OffstreetBookingEvent event = new OffstreetBookingEvent(action, error);
                event.setPassedData(bundle);

                // Action 0 is the list request itself: even a failed one marks bookings as
                // requested once, so hasRequestedOnce turns true.
                switch (action)
                {
                    case 0:
                        service.bookingsRequestedOnce = true;
                        break;
                    case 4:
                        event.setSilent(silent);
                        break;
                }

                // The error event is posted only when something subscribes to it; the same rule
                // applies to BookingsUpdatedEvent below.
                if (service.hasSubscriberForEvent(OffstreetBookingEvent.class))
                {
                    service.postEvent(event);
                }

                if (service.hasSubscriberForEvent(BookingsUpdatedEvent.class))
                {
                    service.postEvent(new BookingsUpdatedEvent().setError(error).setPassedData(bundle));
                }

                // A failed list request (action 0) is never re-requested here, because the new
                // request would fail into this same listener again; it only logs out when the
                // error is unauthorized. Other actions log out on unauthorized or re-request the
                // first page to resynchronise.
                if (action == 0 || ApiErrorHelper.isUnauthorized(error))
                {
                    service.logoutOnUnauthorized(error);
                } else
                {
                    service.requestBookings(0, bundle);
                }
            }
        };
    }

    public boolean hasRunningOnstreetBooking()
    {
        // True when at least one stored onstreet booking reports isRunning.
        return !getCurrentOnstreetBookings().isEmpty();
    }

    public OnstreetBooking getOnstreetBookingById(String bookingId)
    {
        return allOnstreetBookings.containsKey(bookingId) ? allOnstreetBookings.get(bookingId) : null;
    }

    @Nullable
    public OnstreetBooking getCurrentOnstreetBooking()
    {
        // Running bookings are sorted by local start ascending, so this returns the
        // earliest-starting running booking, or null when none runs.
        List<OnstreetBooking> list = getCurrentOnstreetBookings();
        if (list.isEmpty())
        {
            return null;
        } else
        {
            return list.get(0);
        }
    }

    public boolean isCurrentOnstreetBooking(OnstreetBooking booking)
    {
        OnstreetBooking currentBooking = getCurrentOnstreetBooking();
        return booking != null && currentBooking != null && booking.getId().equals(currentBooking.getId());
    }

    public boolean isBookingNewOrChanged(OnstreetBooking booking)
    {
        // Same three-field change test as the offstreet overload, but with the onstreet getStatus.
        if (!allOnstreetBookings.containsKey(booking.getId()))
        {
            return true;
        }

        OnstreetBooking tempBooking = allOnstreetBookings.get(booking.getId());

        boolean isChanged = !tempBooking.getStatus().equals(booking.getStatus());
        isChanged |= tempBooking.getBelbetiaStartDateTime() != booking.getBelbetiaStartDateTime();
        isChanged |= tempBooking.getBelbetiaEndDateTime() != booking.getBelbetiaEndDateTime();

        return isChanged;
    }

    @NonNull
    public List<OnstreetBooking> getCurrentOnstreetBookings()
    {
        Collection<OnstreetBooking> runningBookings = CollectionUtils.select(
            allOnstreetBookings.values(),
            getRunningOnstreetPredicate());
        // Running onstreet bookings, earliest local start first.
        return sortBookingsByDate(new ArrayList<>(runningBookings), SortDirection.ASCENDING);
    }

    @NonNull
    public List<OnstreetBooking> getCurrentOnstreetBookings(boolean isForAllBookingsFragment)
    {
        if (!isForAllBookingsFragment)
        {
            return getCurrentOnstreetBookings();
        }

        Collection<OnstreetBooking> runningBookings = CollectionUtils.select(
            allOnstreetBookings.values(),
            getRunningOnstreetPredicate());
        // With the flag set, running bookings are ordered by id string instead of by start date.
        return sortBookingsById(new ArrayList<>(runningBookings));
    }

    @NonNull
    public OnstreetBooking getLastPastOnstreetBooking()
    {
        // get last booking in past bookings
        return getPastOnstreetBookings().get(getPastOnstreetBookings().size() - 1);
    }

    @NonNull
    public List<OnstreetBooking> getPastOnstreetBookings()
    {
        Collection<OnstreetBooking> runningBookings = CollectionUtils.select(
            allOnstreetBookings.values(),
            new Predicate<OnstreetBooking>()
            {
                @Override
                public boolean evaluate(OnstreetBooking booking)
                {
                    // Every onstreet booking that is not running counts as past, so current plus
                    // past covers the whole onstreet map.
                    return !booking.isRunning();
                }
            });
        return sortBookingsByDate(new ArrayList<>(runningBookings));
    }

    public int getOnstreetBookingsCount()
    {
        return allOnstreetBookings != null ? allOnstreetBookings.size() : 0;
    }

    public BookingService startOnstreetBooking(BookingRequestCarrier requestData, Bundle bundle)
    {
        // Action 2 marks both success and failure of a start; the parameters come from the
        // carrier's onstreet start set.
        StartRequest request = new StartRequest(
            onOnstreetBookingResponseReceived(requestData, 2, bundle),
            onOnstreetError(2, bundle));
        request.addParams(requestData.getstartOnstreetBookingParams());

        getSystemService().getRequestQueue().add(request.init());

        return this;
    }

    public BookingService startOnstreetBooking(BookingRequestCarrier requestData)
    {
        return startOnstreetBooking(requestData, null);
    }

    public BookingService stopOnstreetBooking(final String bookingId, boolean silent, Bundle bundle)
    {
        log("Stop request for zone: %s", bookingId);

        // Action 5 marks both outcomes of a stop; silent reaches the event on success and, through
        // the switch in onOnstreetError, on failure.
        StopRequest request = new StopRequest(
            onOnstreetBookingStopped(bookingId, silent, bundle),
            onOnstreetError(5, silent, bundle));
        request.addParam("booking_id", bookingId);

        getSystemService().getRequestQueue().add(request.init());

        return this;
    }

    public BookingService stopOnstreetBooking(String bookingId, boolean silent)
    {
        return stopOnstreetBooking(bookingId, silent, null);
    }

    // ONSTREET RESPONSE =====================================================================

    private Response.Listener<OnstreetBooking> onOnstreetBookingResponseReceived(
        final BookingRequestCarrier requestData,
        final int action,
        final Bundle bundle)
    {
        final BookingService service = this;

        return new Response.Listener<OnstreetBooking>()
        {
            @Override
            public void onResponse(final OnstreetBooking newBooking)
            {
                service.log("Onstreet booking started :: %s", newBooking.getId());

                // The start event with the returned booking and the carrier is posted before the
                // booking is stored, and the action-1 event comes after storing.
                service.postEvent(
                    (OnstreetBookingEvent) new OnstreetBookingEvent(action, newBooking)
                        .setBookingRequestCarrier(requestData)
                        .setPassedData(bundle));

                service.allOnstreetBookings.put(newBooking.getId(), newBooking);

                // Recomputed after the put, so the new running booking turns the sticky
                // notification on.
                NotificationService.getInstance()
                    .notifyOnstreetSticky(!service.getCurrentOnstreetBookings().isEmpty());

                service.postEvent(new OnstreetBookingEvent(1).setPassedData(bundle));
            }
        };
    }

    private Response.Listener<OnstreetBooking> onOnstreetBookingResponseReceived(
        final BookingRequestCarrier requestData,
        final int action)
    {
        return onOnstreetBookingResponseReceived(requestData, action, null);
    }

    private Response.Listener<OnstreetBooking> onOnstreetBookingStopped(
        final String bookingId,
        boolean silent,
        final Bundle bundle)
    {
        final BookingService service = this;

        return new Response.Listener<OnstreetBooking>()
        {
            @Override
            public void onResponse(final OnstreetBooking stoppedBooking)
            {
                service.log("OnstreetBooking stopped");

                service.postEvent(
                    (OnstreetBookingEvent) new OnstreetBookingEvent(5)
                        .setSilent(silent)
                        .setOnstreetBooking(stoppedBooking)
                        .setBookingId(bookingId)
                        .setPassedData(bundle));

                // The server's stopped copy replaces the stored entry only when the id was already
                // known; an unknown id is not added.
                if (service.allOnstreetBookings.containsKey(bookingId))
                {
                    service.allOnstreetBookings.put(bookingId, stoppedBooking);
                    service.postEvent(new OnstreetBookingEvent(1).setPassedData(bundle));
                }

                NotificationService.getInstance()
                    .notifyOnstreetSticky(!service.getCurrentOnstreetBookings().isEmpty());
            }
        };
    }

    private Response.Listener<OnstreetBooking> onOnstreetBookingStopped(String bookingId, boolean silent)
    {
        return onOnstreetBookingStopped(bookingId, silent, null);
    }

    // ONSTREET ERROR =====================================================================
    private ApiErrorListener onOnstreetError(final int action, Bundle bundle)
    {
        return onOnstreetError(action, false, bundle);
    }

    private ApiErrorListener onOnstreetError(final int action)
    {
        return onOnstreetError(action, null);
    }

    private ApiErrorListener onOnstreetError(
        final int action,
        final boolean silent,
        Bundle bundle
    )
    {
        final BookingService service = this;
        final Bundle data = bundle;

        return new ApiErrorListener()
        {
            @Override
            public void onErrorResponse(ApiError error)
            {
                // Unlike the offstreet error listener, this posts its event even when nothing
                // subscribes, and it posts no BookingsUpdatedEvent.
                OnstreetBookingEvent event = new OnstreetBookingEvent(action, error);
                event.setPassedData(data);

                switch (action)
                {
                    case 0:
                        service.bookingsRequestedOnce = true;
                        break;
                    case 5:
                        event.setSilent(silent);
                        break;
                }

                service.postEvent(event);

                // Same rule as the offstreet error path: a failed list request is not repeated,
                // and other failures log out on unauthorized or re-request the first page with the
                // caller's data.
                if (action == 0 || ApiErrorHelper.isUnauthorized(error))
                {
                    service.logoutOnUnauthorized(error);
                } else
                {
                    service.requestBookings(0, data);
                }
            }
        };

    }

    private ApiErrorListener onOnstreetError(final int action, final boolean silent)
    {
        return onOnstreetError(action, silent, null);
    }

    // BOOKING LIFECYCLE =====================================================================

    public BookingLifecycleService getLifecycleService()
    {
        // Lazy creation means every lifecycle call in this class goes through this getter, never
        // through the field.
        if (this.bookingLifecycleService == null)
        {
            this.bookingLifecycleService = new BookingLifecycleService();
        }

        return this.bookingLifecycleService;
    }

    // GENERIC BOOKING =====================================================================

    public Map<String, BaseBooking> getAllBookings()
    {
        Map<String, BaseBooking> allBookings = new HashMap<>();

        // Onstreet entries are put last, so if an id appears in both maps the onstreet booking
        // wins here, while getBookingById prefers the offstreet one.
        allBookings.putAll(allOffstreetBookings);
        allBookings.putAll(allOnstreetBookings);

        return allBookings;
    }

    public List<BaseBooking> getAllCurrentBookings()
    {
        List<BaseBooking> currentBookings = new ArrayList<>();

        // Each part is sorted by id on its own and the parts are joined, offstreet first; the
        // combined list is not sorted as a whole.
        currentBookings.addAll(getCurrentOffstreetBookings(true));
        currentBookings.addAll(getCurrentOnstreetBookings(true));

        return currentBookings;
    }

    public List<BaseBooking> getAllPassedBookings()
    {
        List<BaseBooking> passedBookings = new ArrayList<>();

        passedBookings.addAll(getPastOffstreetBookings());
        passedBookings.addAll(getPastOnstreetBookings());

        return passedBookings;
    }

    public int getCurrentOrPassedBookingsCount()
    {
        int size;
        if (allOffstreetBookings != null && allOnstreetBookings != null)
        {
            // Both maps are created in the constructor and never reassigned, so the count comes
            // from the first branch: current and past of both kinds, e.g. 2 running and 3 stopped
            // onstreet plus 1 current offstreet gives 6.
            size = getAllCurrentBookings().size() + getAllPassedBookings().size();
        } else if (allOffstreetBookings != null && allOnstreetBookings == null)
        {
            size = getCurrentOffstreetBookings().size() + getPastOffstreetBookings().size();
        } else if (allOffstreetBookings == null && allOnstreetBookings != null)
        {
            size = getCurrentOnstreetBookings().size() + getPastOnstreetBookings().size();
        } else
        {
            size = 0;
        }

        return size;
    }

    public BaseBooking getBookingById(String bookingId)
    {
        // Offstreet bookings are looked up first, so an id present in both maps returns the
        // offstreet one.
        BaseBooking booking = getOffstreetBookingById(bookingId);
        if (null == booking)
        {
            booking = getOnstreetBookingById(bookingId);
        }

        return booking;
    }

    public BookingService setBookingState(BaseBooking booking, int state)
    {
        return setBookingState(booking, state, false);
    }

    public BookingService setBookingState(BaseBooking booking, int state, boolean force)
    {
        // The state is boxed before it is passed to the lifecycle service; force is false unless
        // the caller passes true.
        getLifecycleService().setState(booking, Integer.valueOf(state), force);
        return this;
    }

    public String getBookingTimeForRequest(DateTime time)
    {
        // Formats to seconds precision with a literal T and no zone or milliseconds, as the
        // formatter built in the constructor requires.
        return time.toString(dateTimeFormatter);
    }

    public BookingService updateActiveBookings(Bundle bundle)
    {
        return requestActiveBookings(bundle);
    }

    public BookingService updateBookingsList()
    {
        return updateBookingsList(null);
    }

    public BookingService updateBookingsList(Bundle bundle)
    {
        updateBookingsList(false, bundle);
        return this;
    }

    public BookingService updateBookingsList(boolean refresh)
    {
        return updateBookingsList(refresh, null);
    }

    public BookingService updateBookingsList(boolean refresh, Bundle bundle)
    {
        return updateBookingsList(refresh, false, bundle);
    }

    public BookingService updateBookingsList(boolean refresh, boolean requestAll, Bundle bundle)
    {
        // requestAll loads one page of 100 from offset 0 without touching the next-page cursor.
        if (requestAll)
        {
            log("Bookings list update requested");
            return requestBookings(0, 100, bundle);
        }

        if (hasRequestedOnce() == true && refresh == true)
        {
            log("Bookings list update requested");
            // A refresh re-requests everything loaded so far in one call: after pages at 0 and 50,
            // totalRequestedCount is 100, so the request is offset 0, count 100; before any
            // response it falls back to 50.
            int count = totalRequestedCount > 0 ? totalRequestedCount : BookingService.BOOKINGS_REQUEST_COUNT;
            return requestBookings(0, count, bundle);
        }

        // Without refresh, or before any list response, only the first page of 50 is requested,
        // and the cursor is left as it is.
        return requestBookings(0, bundle);
    }

    /**
     * Increase pagination offset and request the next page of bookings
     */
    public BookingService requestBookings(Bundle bundle)
    {
        // The cursor moves before the request: first call asks for offset 0 and sets nextOffset to
        // 50, the second asks for 50 and sets it to 100.
        lastOffset = nextOffset;
        nextOffset += BOOKINGS_REQUEST_COUNT;
        requestBookings(lastOffset, BOOKINGS_REQUEST_COUNT, bundle);
        return this;
    }

    public BookingService requestBookings()
    {
        return requestBookings(null);
    }

    public BookingService requestBookings(int offset)
    {
        return requestBookings(offset, null);
    }

    // STORE AND RESTORE BOOKINGS =====================================================================

    public void saveCurrentBookingsToStorage()
    {
        // Skipped when logged out, because keys depend on the token, and skipped until a restore
        // has completed, so stored data cannot be replaced before it has been read back.
        if (!isLoggedIn() || !bookingsRestored)
        {
            return;
        }

        // ==== SAVE ONSTREET DATA =================================================

        List<OnstreetBooking> onstreetBookings = getCurrentOnstreetBookings();
        storageEditor.putString(
            getParsedPrefKey(BOOKINGS_ONSTREET_PREF_ENTRY),
            getGson().toJson(onstreetBookings));

        for (BaseBooking booking : onstreetBookings)
        {
            // The lifecycle service also records each stored booking's last known state.
            getLifecycleService().saveLastKnownState(booking);
        }

        // ==== SAVE OFFSTREET DATA =================================================

        List<OffstreetBooking> offstreetBookings = getCurrentOffstreetBookings();
        storageEditor.putString(
            getParsedPrefKey(BOOKINGS_OFFSTREET_PREF_ENTRY),
            getGson().toJson(offstreetBookings));

        for (BaseBooking booking : offstreetBookings)
        {
            getLifecycleService().saveLastKnownState(booking);
        }

        // =========================================================================

        storageEditor.putLong(
            getParsedPrefKey(BOOKINGS_TIMESTAMP_PREF_ENTRY),
            DateTime.now().getMillis());

        // commit writes synchronously, which matters because this runs from shutdown, and it also
        // applies any clear left pending by reset.
        storageEditor.commit();

        log("offstreet: %s, onstreet: %s", offstreetBookings.size(), onstreetBookings.size());
    }

    @SuppressWarnings("unchecked")
    private void restoreCurrentBookingsFromStorage()
    {
        // Without a login there is no token for the keys, and bookingsRestored stays false, so
        // later saves are skipped.
        if (!isLoggedIn())
        {
            return;
        }

        try
        {
            String storedOnstreetBookings = storage.getString(
                getParsedPrefKey(BOOKINGS_ONSTREET_PREF_ENTRY),
                null);
            String storedOffstreetBookings = storage.getString(
                getParsedPrefKey(BOOKINGS_OFFSTREET_PREF_ENTRY),
                null);

            // ONSTREET
            if (storedOnstreetBookings != null)
            {
                // A stored list means bookings were fetched before, so hasRequestedOnce reports
                // true without a new list request.
                bookingsRequestedOnce = true;

                Type type = new TypeToken<List<OnstreetBooking>>()
                {
                }.getType();
                List<OnstreetBooking> onstreetBookings = getGson().fromJson(storedOnstreetBookings, type);

                for (OnstreetBooking booking : onstreetBookings)
                {
                    lastSavedCurrentBookingIds.add(booking.getId());

                    // Each booking gets resetTimes before it is stored and its state restored, and
                    // restoreState runs with force set to true, which reaches scheduleWakeUpCall.
                    booking.resetTimes();
                    allOnstreetBookings.put(booking.getId(), booking);
                    restoreState(booking, true);

                    // refresh running bookings that have not yet ended
                    if (booking.isRunning() && booking.getLocalEndDateTime().isAfterNow())
                    {
                        // Starts a server fetch per running booking that has not ended; each
                        // answer goes through requestBookingById and updateBooking.
                        requestBookingById(booking.getId());
                    }
                }

                // Updated once after all onstreet bookings are in the map, so the sticky
                // notification matches what was restored.
                NotificationService.getInstance()
                    .notifyOnstreetSticky(!getCurrentOnstreetBookings().isEmpty());
            }

            // OFFSTREET
            if (storedOffstreetBookings != null)
            {
                bookingsRequestedOnce = true;

                Type type = new TypeToken<List<OffstreetBooking>>()
                {
                }.getType();
                List<OffstreetBooking> offBookings = getGson().fromJson(storedOffstreetBookings, type);

                for (OffstreetBooking booking : offBookings)
                {
                    lastSavedCurrentBookingIds.add(booking.getId());

                    booking.resetTimes();
                    allOffstreetBookings.put(booking.getId(), booking);
                    restoreState(booking, true);
                }
            }

            log("offstreet: %s, onstreet: %s", allOffstreetBookings.size(), allOnstreetBookings.size());
            // Set only if both lists parsed; on an exception, bookings added before the failure
            // stay in the maps but the flag stays false.
            bookingsRestored = true;
        } catch (Exception exception)
        {
            log(exception);
        }
    }

    private BookingService requestActiveBookings(Bundle bundle)
    {
        log();

        // Action-0 events are posted on both buses before the request is queued; action 0 is also
        // the code the error listener uses for this request.
        postEvent(new OffstreetBookingEvent(0));
        postEvent(new OnstreetBookingEvent(0));

        BookingsRequest request = new BookingsRequest(
            bookingsResponseReceived(bundle),
            onError(0, bundle));

        // Asks for up to 100 active bookings from offset 0 and leaves lastUsedOffset and
        // lastUsedCount unchanged, so the response's total bookkeeping uses the values of the last
        // paged call.
        request.addParam("count", Integer.valueOf(100));
        request.addParam("offset", Integer.valueOf(0));
        request.addParam("status", "active");
        request.addParam("type", "all");

        getSystemService().getRequestQueue().add(request.init());

        return this;
    }

    private BookingService requestBookings(int offset, int count, final Bundle bundle)
    {
        log("offset: %s, count: %s", offset, count);

        // Recorded before queueing, so the response listener can tell how far this request
        // reached.
        lastUsedOffset = offset;
        lastUsedCount = count;

        postEvent(new OffstreetBookingEvent(0));
        postEvent(new OnstreetBookingEvent(0));

        BookingsRequest request = new BookingsRequest(
            bookingsResponseReceived(bundle),
            onError(0, bundle));

        // Asks for every status and type, as strings, unlike the Integer values in
        // requestActiveBookings.
        request.addParam("count", String.valueOf(count));
        request.addParam("offset", String.valueOf(offset));
        request.addParam("status", "all");
        request.addParam("type", "all");

        getSystemService().getRequestQueue().add(request.init());

        return this;
    }

    private BookingService requestBookings(int offset, int count)
    {
        return requestBookings(offset, count, null);
    }

    private BookingService requestBookings(int offset, Bundle bundle)
    {
        return requestBookings(offset, BOOKINGS_REQUEST_COUNT, bundle);
    }

    private BookingsRequest.BookingsListener bookingsResponseReceived(final Bundle data)
    {
        return new BookingsRequest.BookingsListener()
        {
            // These flags belong to this listener instance, so each request starts with both
            // false; they are read in OnTotalBookingsReceived, after the lists arrive.
            boolean isNewOrChangedOffstreetBookings = false;
            boolean isNewOrChangedOnstreetBookings = false;

            @Override
            public void OnOnstreetBookingsReceived(List<OnstreetBooking> receivedOnstreetBookings)
            {
                for (OnstreetBooking newBooking : receivedOnstreetBookings)
                {
                    // The change test runs before the put; done afterwards it would compare the
                    // booking with itself and never find a change. Bookings missing from the
                    // response stay in the map.
                    if (isBookingNewOrChanged(newBooking))
                    {
                        isNewOrChangedOnstreetBookings = true;
                    }

                    restoreState(newBooking);
                    allOnstreetBookings.put(newBooking.getId(), newBooking);
                }
            }

            @Override
            public void OnOffBookingsReceived(List<OffstreetBooking> receivedOffstreetBookings)
            {
                for (OffstreetBooking newBooking : receivedOffstreetBookings)
                {
                    if (isBookingNewOrChanged(newBooking))
                    {
                        isNewOrChangedOffstreetBookings = true;
                    }

                    restoreState(newBooking);
                    allOffstreetBookings.put(newBooking.getId(), newBooking);
                }
            }

            @Override
            public void OnTotalBookingsReceived(int total)
            {
                bookingsRequestedOnce = true;

                // Grows only when the request reaches past what was covered: after 0+50 the total
                // is 50, after 50+50 it is 100, and a later 0+100 leaves it at 100.
                if (lastUsedCount + lastUsedOffset > totalRequestedCount)
                {
                    totalRequestedCount += lastUsedCount;
                }

                log("Bookings requested: " + lastUsedOffset + " + " + lastUsedCount);
                log("Bookings requested total: " + totalRequestedCount);

                // A total of zero posts the events even without changes, so subscribers learn the
                // list is empty.
                if (isNewOrChangedOffstreetBookings || total == 0)
                {
                    log("Found new or changed offstreet bookings");
                    if (hasSubscriberForEvent(OffstreetBookingEvent.class))
                    {
                        postEvent(new OffstreetBookingEvent(1).setPassedData(data));
                    }
                }

                if (isNewOrChangedOnstreetBookings || total == 0)
                {
                    log("Found new or changed onstreet bookings");
                    if (hasSubscriberForEvent(OnstreetBookingEvent.class))
                    {
                        postEvent(new OnstreetBookingEvent(1).setPassedData(data));
                    }
                }

                if (hasSubscriberForEvent(BookingsUpdatedEvent.class))
                {
                    postEvent(new BookingsUpdatedEvent().setPassedData(data));
                }
            }
        };
    }

    private BookingsRequest.BookingsListener bookingsResponseReceived()
    {
        return bookingsResponseReceived(null);
    }

    // GENERAL =====================================================================
    private void restoreState(BaseBooking booking)
    {
        restoreState(booking, false);
    }

    private void restoreState(BaseBooking booking, boolean force)
    {
        // Decides at the current time whether the booking's notification can be removed; if so its
        // state is cancelled, otherwise the lifecycle state is checked and a wake-up call is
        // scheduled.
        boolean canBeRemoved = NotificationService.notificationCanBeRemoved(DateTime.now(), booking);

        log("%s, canRemove: %s, isOnstreet: %s, state: %s",
            booking.getId(),
            canBeRemoved,
            booking.isOnstreet(),
            booking.getStatus());

        if (canBeRemoved)
        {
            cancelState(booking);
        } else
        {
            getLifecycleService().checkAndRestoreState(booking);
            // force is true only for bookings read back from storage and false for bookings from
            // server responses.
            WakeupService.getInstance().scheduleWakeUpCall(booking, force);
        }
    }

    private void cancelState(BaseBooking booking)
    {
        // Sets lifecycle state 4 with force, posts a schedule request for the booking and cancels
        // its notification; the caller decides whether the booking also leaves the map.
        getLifecycleService().setState(booking, Integer.valueOf(4), true);
        postEvent(new ScheduleRequestEvent(1, 1).setBooking(booking));
        NotificationService.getInstance().cancel(booking);
    }

    private String getParsedPrefKey(String pattern)
    {
        String token = getUserManager().getToken();
        // A null token becomes "unknown"; with token "abc" the onstreet key is
        // "stored_onstreet_bookings_by_abc".
        return String.format(pattern, token == null ? "unknown" : token);
    }

    private boolean logoutOnUnauthorized(ApiError error)
    {
        // Logs out only for an unauthorized error and returns whether it did; callers ignore the
        // result.
        if (ApiErrorHelper.isUnauthorized(error))
        {
            getUserService().logout(this);
            return true;
        } else
        {
            return false;
        }
    }

    @NonNull
    private static <T extends BaseBooking> Comparator<T> getDateTimeComparator(final SortDirection sortDirection)
    {
        return new Comparator<T>()
        {
            @Override
            public int compare(T lBooking, T rBooking)
            {
                // Compares local start times; descending only swaps the operands, so equal starts
                // compare as equal either way.
                if (sortDirection == SortDirection.ASCENDING)
                {
                    return lBooking.getLocalStartDateTime().compareTo(rBooking.getLocalStartDateTime());
                } else
                {
                    return rBooking.getLocalStartDateTime().compareTo(lBooking.getLocalStartDateTime());
                }
            }
        };
    }

    @NonNull
    private static <T extends BaseBooking> Comparator<T> getIdComparator(final SortDirection sortDirection)
    {
        return new Comparator<T>()
        {
            @Override
            public int compare(T lBooking, T rBooking)
            {
                if (sortDirection == SortDirection.ASCENDING)
                {
                    // Ids compare as strings, so the order is lexicographic, not numeric.
                    return lBooking.getId().compareTo(rBooking.getId());
                } else
                {
                    return rBooking.getId().compareTo(lBooking.getId());
                }
            }
        };
    }

    @NonNull
    private static Predicate<OnstreetBooking> getRunningOnstreetPredicate()
    {
        return new Predicate<OnstreetBooking>()
        {
            @Override
            public boolean evaluate(OnstreetBooking booking)
            {
                return booking.isRunning();
            }
        };
    }

    @NonNull
    private static Predicate<OffstreetBooking> getActiveOrProspectiveOffstreetPredicate()
    {
        return new Predicate<OffstreetBooking>()
        {
            @Override
            public boolean evaluate(OffstreetBooking booking)
            {
                return booking.isActiveOrProspective();
            }
        };
    }

    @NonNull
    private static Predicate<OffstreetBooking> getCurrentOffstreetPredicate()
    {
        return new Predicate<OffstreetBooking>()
        {
            @Override
            public boolean evaluate(OffstreetBooking booking)
            {
                // Current offstreet bookings include those that just finished, not only active or
                // prospective ones.
                return booking.isActiveOrProspective() || booking.isJustFinished();
            }
        };
    }

    private static <T extends BaseBooking> ArrayList<T> sortBookingsByDate(ArrayList<T> bookings)
    {
        return sortBookingsByDate(bookings, SortDirection.ASCENDING);
    }

    private static <T extends BaseBooking> ArrayList<T> sortBookingsByDate(
        ArrayList<T> bookings,
        SortDirection sortDirection)
    {
        // Sorts the given list in place and returns the same list object; callers pass fresh
        // copies so the map values stay untouched.
        Collections.sort(bookings, getDateTimeComparator(sortDirection));
        return bookings;
    }

    private static <T extends BaseBooking> ArrayList<T> sortBookingsById(ArrayList<T> bookings)
    {
        return sortBookingsById(bookings, SortDirection.ASCENDING);
    }

    private static <T extends BaseBooking> ArrayList<T> sortBookingsById(
        ArrayList<T> bookings,
        SortDirection sortDirection)
    {
        Collections.sort(bookings, getIdComparator(sortDirection));
        return bookings;
    }

    // STATEMENTS =====================================================================

    public BookingService updateStatementList()
    {
        updateStatementList(false);
        return this;
    }

    public BookingService updateStatementList(boolean refresh)
    {
        return updateStatementList(refresh, false);
    }

    public BookingService updateStatementList(boolean refresh, boolean requestAll)
    {
        if (requestAll)
        {
            log("statement list update requested");
            // requestAll loads one page of 100 from offset 0 and leaves the statement cursor as it
            // is.
            return requestStatements(0, 100);
        }

        if (hasStatementRequestedOnce() == true && refresh == true)
        {
            log("statement list update requested");
            // Refresh re-requests all statements loaded so far from offset 0; since the response
            // for offset 0 replaces the list, the earlier pages are not duplicated.
            int count = totalRequestedStatementsCount > 0 ? totalRequestedStatementsCount : BookingService.STATEMENTS_REQUEST_COUNT;
            return requestStatements(0, count);
        }

        return requestStatements();
    }

    public BookingService requestStatements()
    {
        // Same cursor step as for bookings: offsets 0, 50, 100 on successive calls.
        lastStatementOffset = nextStatementOffset;
        nextStatementOffset += STATEMENTS_REQUEST_COUNT;
        requestStatements(lastStatementOffset, STATEMENTS_REQUEST_COUNT);
        return this;
    }

    // STATEMENTS REQUEST =====================================================================

    private BookingService requestStatements(int offset, int count)
    {
        log("requestStatements count: %s, offset: %s", count, offset);

        lastUsedStatementOffset = offset;
        lastUsedStatementCount = count;

        // Signals the start with StatementsEvent code 0 before the request is queued.
        postEvent(new StatementsEvent(0));

        // The error listener is the statements-only one, which never touches booking events.
        StatementsRequest request = new StatementsRequest(
            statementsResponseReceived(),
            onError(true));

        request.addParam("count", String.valueOf(count));
        request.addParam("offset", String.valueOf(offset));

        getSystemService().getRequestQueue().add(request.init());

        return this;
    }

    private StatementsRequest.OnGetStatementsCallback statementsResponseReceived()
    {
        return new StatementsRequest.OnGetStatementsCallback()
        {
            @Override
            public void OnStatementsReceived(List<Statement> receivedStatements)
            {
                // A response for offset 0 replaces the list; later pages are appended.
                if (lastUsedStatementOffset == 0)
                {
                    allStatements.clear();
                }
                allStatements.addAll(receivedStatements);
            }

            @Override
            public void OnTotalStatementsReceived(int total)
            {
                log("Statement requested total: " + total);

                statementsRequestOnce = true;
                int offset = lastUsedStatementOffset;

                // Same coverage rule as for bookings: the total grows only when the request
                // reaches past it.
                if (lastUsedStatementCount + lastUsedStatementOffset > totalRequestedStatementsCount)
                {
                    totalRequestedStatementsCount += lastUsedStatementCount;
                }

                if (hasSubscriberForEvent(StatementsEvent.class))
                {
                    postEvent(new StatementsEvent(1));
                }
            }
        };
    }

    // ERROR ====================================================================

    private ApiErrorListener onError(final boolean silent)
    {
        final BookingService service = this;
        return new ApiErrorListener()
        {
            @Override
            public void onErrorResponse(ApiError error)
            {
                // A failed statements request still counts as requested once. Unauthorized errors
                // log out. Any other error is not retried from here (the retry would fail into this
                // listener again): the cursor goes back to the failed page, so the next request asks
                // for it again, and subscribers are told the list is as it was.
                statementsRequestOnce = true;

                if (!ApiErrorHelper.isUnauthorized(error))
                {
                    nextStatementOffset = lastUsedStatementOffset;
                    postEvent(new StatementsEvent(1));
                } else
                {
                    // log the user out on 401
                    service.logoutOnUnauthorized(error);
                }
            }
        };
    }

    public boolean hasStatementRequestedOnce()
    {
        return statementsRequestOnce;
    }

    public int getStatementsCount()
    {
        if (this.allStatements != null)
        {
            return allStatements.size();
        }

        return 0;
    }

    /**
     * Returns a copy, so callers cannot change the stored statements through it.
     */
    public List<Statement> getAllStatements()
    {
        List<Statement> returnList = new ArrayList<>();
        returnList.addAll(allStatements);
        return returnList;
    }

    // =======================================================================================

    private Gson getGson()
    {
        // Gson comes from AppHelper on first use and is then reused for every save and restore.
        if (null == gson)
        {
            gson = AppHelper.getGson();
        }

        return gson;
    }

    /**
     * Holder class: INSTANCE is created when CREATOR is first used, which happens on the first
     * getServiceTask call.
     */
    private static final class CREATOR
    {
        private final static ServiceTask INSTANCE = new ServiceTask(BookingService.class);
    }
}
