/*
 * Keeps four booking limits read from AppSettings for an optional parking location: a range start
 * and end in minutes from now, and a minimum and maximum duration in minutes. The constructor
 * registers on the inherited event bus and loads the limits. When a Settings event arrives and no
 * parking location is set, the limits are reloaded, and any change is posted as a
 * DateTimeSettingChangedEvent. getStartTime and getEndTime clamp a requested time against these
 * limits and round it with TimeUtils, while the getMin and getMax helpers give the same bounds,
 * optionally passed through TimeUtils rounding for a picker. Every range check reads the current
 * time, so results move as the clock advances, and finish() must be called to unregister from the
 * bus.
 */
package com.belbetia.belbetia_app.utils.time;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.event.common.DateTimeSettingChangedEvent;
import com.belbetia.belbetia_app.model.Settings;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.system.AppSettings;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Manager class offering the ability to use restricted DateTime using the app settings for 
 * duration and range restriction.
 *
 */

public class DateTimeManager extends Base {

    /**
     * One hour in milliseconds: the end time that getDefaultBookableEndTime proposes before
     * clamping.
     */
    private static final int DEFAULT_BOOKABLE_DURATION = 3600000;

    // date and minutes for log output
    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm");

    // duration restriction
    private Integer bookableDurationMin;
    /**
     * Like bookableDurationMin, this is in minutes. Every limit field stays null until update()
     * fills it, and the time methods unbox it.
     */
    private Integer bookableDurationMax;

    // minutes from now
    private Integer bookableRangeStart;

    // minutes from now
    private Integer bookableRangeEnd;

    /**
     * Null means the app-wide limits. When set, AppSettings is asked for this location's limits,
     * and Settings events no longer trigger a reload.
     */
    private ParkingLocation parkingLocation;

    /**
     * True only while registered, so finish() unregisters at most once and skips the call entirely
     * when registration failed.
     */
    private boolean susbcribedToEventBus = false;

    public DateTimeManager() {
        this(null);
    }

    /**
     * Registers before loading the limits; a failed registration is only logged, which leaves a
     * manager that works but never reloads on Settings events. Because the limit fields start
     * null, this first update() always assigns them and posts a DateTimeSettingChangedEvent.
     */
    public DateTimeManager(ParkingLocation parkingLocation) {
        try {
            getEventBus().register(this);
            susbcribedToEventBus = true;
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
        this.parkingLocation = parkingLocation;
        update();
    }

    public void finish() {
        try {
            if (susbcribedToEventBus) {
                getEventBus().unregister(this);
                susbcribedToEventBus = false;
            }
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    /**
     * A start inside the bookable range is rounded to the nearest step. Below the minimum start it
     * is raised to that minimum, and anything else is lowered to the maximum start, which is the
     * latest start that still leaves the minimum duration. The result is always in the belbetia zone.
     */
    public DateTime getStartTime(DateTime startTime) {
        // The in-range test below uses the full window up to getRangeEnd, so a start between
        // maxStart and the range end is rounded rather than lowered. For example, with a range end
        // of 1440 and a 15-minute minimum, maxStart is 1425 minutes from now, yet a start at 1430
        // minutes still counts as in range.
        DateTime maxStart = getMaxStart();
        DateTime minStart = getMinStart();
        logTime("Start range", minStart, maxStart);

        DateTime adjustedTime;
        if (isWithinRangeLimits(startTime)) {
            adjustedTime = TimeUtils.round(startTime);
            logTime("Start time nearest", startTime, adjustedTime);

        } else if (startTime.isBefore(minStart)) {
            adjustedTime = TimeUtils.roundUp(minStart);
            logTime("Start time min", startTime, adjustedTime);

        } else {
            adjustedTime = TimeUtils.roundDown(maxStart);
            logTime("Start time max", startTime, adjustedTime);

        }
        return adjustedTime.withZone(TimeUtils.belbetiaDateTimeZone());
    }

    /**
     * Makes the same three-way choice as getStartTime(DateTime), but the bounds come from the end
     * time. minStart is the end minus the maximum duration and maxStart is the end minus the
     * minimum duration, each falling back to getRangeStart when that pair would break the limits.
     * For example, end 12:00 with durations of 15 to 120 gives a start window of 10:00 to 11:45.
     */
    public DateTime getStartTime(DateTime endTime, DateTime startTime) {
        DateTime maxStart = getMaxStart(endTime);
        DateTime minStart = getMinStart(endTime);
        logTime("Start range", minStart, maxStart);

        DateTime adjustedTime;
        if (isWithinRangeLimits(startTime)) {
            adjustedTime = TimeUtils.round(startTime);
            logTime("Start time nearest", startTime, adjustedTime);

        } else if (startTime.isBefore(minStart)) {
            adjustedTime = TimeUtils.roundUp(minStart);
            logTime("Start time min", startTime, adjustedTime);

        } else {
            adjustedTime = TimeUtils.roundDown(maxStart);
            logTime("Start time max", startTime, adjustedTime);

        }
        return adjustedTime.withZone(TimeUtils.belbetiaDateTimeZone());
    }

    /**
     * The end is rounded only when start and end together satisfy both the duration and the range
     * limits. Otherwise an end past maxEnd drops to maxEnd, and anything else, including an end
     * too close to the start, rises to minEnd. For example, with start 10:00 and durations of 15
     * to 120, end 10:05 becomes 10:15 and end 13:00 becomes 12:00, each then rounded by TimeUtils.
     */
    public DateTime getEndTime(DateTime startTime, DateTime endTime) {
        DateTime maxEnd = getMaxEnd(startTime);
        DateTime minEnd = getMinEnd(startTime);

        logTime("End range", minEnd, maxEnd);
        DateTime adjustedTime;
        if (isWithinBookableRange(startTime, endTime)) {
            adjustedTime = TimeUtils.round(endTime);
            logTime("End time nearest", endTime, adjustedTime);

        } else if (endTime.isAfter(maxEnd)) {
            adjustedTime = TimeUtils.roundDown(maxEnd);
            logTime("End time max", endTime, adjustedTime);

        } else {
            adjustedTime = TimeUtils.roundUp(minEnd);
            logTime("End time min", endTime, adjustedTime);
        }
        return adjustedTime.withZone(TimeUtils.belbetiaDateTimeZone());
    }

    /**
     * Proposes the start plus one hour and lets getEndTime clamp it, so the result becomes minEnd
     * or maxEnd whenever one hour breaks the limits.
     */
    public DateTime getDefaultBookableEndTime(DateTime startTime) {
        DateTime endTime = startTime.plusMillis(DEFAULT_BOOKABLE_DURATION);
        return getEndTime(startTime, endTime);
    }

    public int getMinBookableDuration() {
        return bookableDurationMin;
    }

    public DateTime getMinStart() {
        return TimeUtils.removeLessThanMinute(TimeUtils.belbetiaNow().plusMinutes(bookableRangeStart));
    }

    /**
     * forPicker passes the minimum through TimeUtils.roundUp, while the maximum variants use
     * roundDown instead.
     */
    public DateTime getMinStart(boolean forPicker) {
        DateTime minStart = getMinStart();
        if (forPicker) {
            minStart = TimeUtils.roundUp(minStart);
        }
        return minStart;
    }

    /**
     * Earliest start for a given end: the end minus the maximum duration, used only if that pair
     * passes isWithinBookableRange, otherwise the range start. For example, end 12:00 and a
     * maximum of 120 give 10:00, unless that pair fails the limit checks.
     */
    public DateTime getMinStart(DateTime endTime) {
        DateTime startTime = TimeUtils.belbetiaTime(endTime).minusMinutes(bookableDurationMax);
        if (isWithinBookableRange(startTime, endTime)) {
            return startTime;
        } else {
            return getRangeStart();
        }
    }

    /**
     * Latest start that still fits the minimum duration before the range end; for example, a range
     * end of 1440 minutes and a 15-minute minimum give now + 1425 minutes.
     */
    public DateTime getMaxStart() {
        return TimeUtils.removeLessThanMinute(TimeUtils.belbetiaNow()).plusMinutes(bookableRangeEnd)
                .minusMinutes(bookableDurationMin);
    }

    public DateTime getMaxStart(boolean forPicker) {
        DateTime maxStart = getMaxStart();
        if (forPicker) {
            maxStart = TimeUtils.roundDown(maxStart);
        }
        return maxStart;
    }

    /**
     * Latest start for a given end: the end minus the minimum duration, or the range start when
     * that pair breaks the limits.
     */
    public DateTime getMaxStart(DateTime endTime) {
        DateTime startTime = TimeUtils.removeLessThanMinute(endTime).minusMinutes(bookableDurationMin);
        if (isWithinBookableRange(startTime, endTime)) {
            return startTime;
        } else {
            return getRangeStart();
        }
    }

    public DateTime getMaxStart(DateTime endTime, boolean forPicker) {
        DateTime maxStart = getMaxStart(endTime);
        if (forPicker) {
            maxStart = TimeUtils.roundDown(maxStart);
        }
        return maxStart;
    }

    /**
     * Earliest end for a start: the start plus the minimum duration. When that pair breaks the
     * limits, the fallback is the range end, not the range start.
     */
    public DateTime getMinEnd(DateTime startTime) {
        DateTime endTime = TimeUtils.removeLessThanMinute(startTime).plusMinutes(bookableDurationMin);
        if (isWithinBookableRange(startTime, endTime)) {
            return endTime;
        } else {
            return getRangeEnd();
        }
    }

    public DateTime getMinEnd(DateTime startTime, boolean forPicker) {
        DateTime minEnd = getMinEnd(startTime);
        if (forPicker) {
            minEnd = TimeUtils.roundUp(minEnd);
        }
        return minEnd;
    }

    /**
     * Latest end for a start: the start plus the maximum duration, falling back to the range end.
     * For example, if the range end is 30 minutes after the start and the maximum is 120, start
     * plus 120 lies outside the range, so the range end is returned.
     */
    public DateTime getMaxEnd(DateTime startTime) {
        DateTime endTime = TimeUtils.removeLessThanMinute(startTime).plusMinutes(bookableDurationMax);
        if (isWithinBookableRange(startTime, endTime)) {
            return endTime;
        } else {
            return getRangeEnd();
        }
    }

    public DateTime getMaxEnd(DateTime startTime, boolean forPicker) {
        DateTime maxEnd = getMaxEnd(startTime);
        if (forPicker) {
            maxEnd = TimeUtils.roundDown(maxEnd);
        }
        return maxEnd;
    }

    public boolean isWithinBookableRange(DateTime startTime, DateTime endTime) {
        return isWithinDurationRange(startTime, endTime) && isWithinRangeLimits(startTime, endTime);
    }

    /**
     * Both duration limits are inclusive. An end before the start gives a negative duration, which
     * fails whenever the minimum is zero or more.
     */
    public boolean isWithinDurationRange(DateTime startTime, DateTime endTime) {
        int durationMinutes = getDurationMinutes(startTime, endTime);
        return durationMinutes >= bookableDurationMin && durationMinutes <= bookableDurationMax;
    }

    public boolean isWithinRangeLimits(DateTime startTime, DateTime endTime) {
        return isWithinRangeLimits(startTime) && isWithinRangeLimits(endTime);
    }

    /**
     * Inclusive at both ends and compared in milliseconds, so the arguments' time zones do not
     * matter. Each call reads the clock again through getRangeStart and getRangeEnd.
     */
    public boolean isWithinRangeLimits(DateTime dateTime) {
        return getRangeStart().getMillis() <= dateTime.getMillis()
                && getRangeEnd().getMillis() >= dateTime.getMillis();
    }

    // needs to be int for DateTimePicker
    public int getDurationMinutes(DateTime startTime, DateTime endTime) {
        // Partial minutes are truncated, so 14 minutes 59 seconds counts as 14.
        return (int) TimeUnit.MILLISECONDS.toMinutes(endTime.getMillis() - startTime.getMillis());
    }

    public DateTime getRangeStart() {
        return TimeUtils.removeLessThanMinute(TimeUtils.belbetiaNow()).plusMinutes(bookableRangeStart);
    }

    public DateTime getRangeEnd() {
        return TimeUtils.removeLessThanMinute(TimeUtils.belbetiaNow()).plusMinutes(bookableRangeEnd);
    }

    // API events
    @Subscribe
    public void onApiSettingsReceived(Settings settings) {
        // A manager bound to a parking location keeps its own limits, so only the app-wide manager
        // reloads. The Settings payload is not read; update() asks AppSettings again.
        if (parkingLocation == null) {
            update();
        }
    }

    // Uses the parking location's settings if available, otherwise app booking settings
    private void update() {
        AppSettings appSettings = AppSettings.getInstance();

        // Each new value is dereferenced in the comparison below, so a null from AppSettings would
        // throw there.
        Integer newBookableRangeStart = appSettings.getBookableRangeStart(parkingLocation);
        Integer newBookableRangeEnd = appSettings.getBookableRangeEnd(parkingLocation);
        Integer newBookableDurationMin = appSettings.getBookableDurationMin(parkingLocation);
        Integer newBookableDurationMax = appSettings.getBookableDurationMax(parkingLocation);

        // Only a real change assigns the fields, logs them and posts an event, so repeated
        // identical Settings events cause no posts.
        if (!newBookableDurationMax.equals(this.bookableDurationMax) ||
                !newBookableDurationMin.equals(this.bookableDurationMin) ||
                !newBookableRangeEnd.equals(this.bookableRangeEnd) ||
                !newBookableRangeStart.equals(this.bookableRangeStart)) {

            this.bookableDurationMax = newBookableDurationMax;
            this.bookableDurationMin = newBookableDurationMin;
            this.bookableRangeStart = newBookableRangeStart;
            this.bookableRangeEnd = newBookableRangeEnd;

            logUpdate("bookableRangeStart", bookableRangeStart.toString());
            logUpdate("bookableRangeEnd", bookableRangeEnd.toString());
            logUpdate("bookableDurationMin", bookableDurationMin.toString());
            logUpdate("bookableDurationMax", bookableDurationMax.toString());

            postDatePickerSettingChanged();
        }
    }

    /**
     * Posts the four current limits on EventService's bus.
     */
    private void postDatePickerSettingChanged() {
        EventService.getInstance().getEventBus().post(new DateTimeSettingChangedEvent(bookableRangeStart,
                bookableRangeEnd, bookableDurationMin, bookableDurationMax));
    }

    /**
     * Tags log lines with "ps" when bound to a parking location and "all" otherwise, passing the
     * tag and value as arguments to the inherited log.
     */
    private void logUpdate(String preliminaryText, String value) {
        String id = "all";
        if (parkingLocation != null) {
            id = "ps";
        }

        log(preliminaryText + " (%s): %s", id, value);
    }

    /**
     * Uses the same tagging as logUpdate, with both times formatted as year-month-day hour:minute.
     */
    private void logTime(String preliminaryText, DateTime from, DateTime to) {
        String id = "all";
        if (parkingLocation != null) {
            id = "ps";
        }

        log(preliminaryText + " (%s): %s -> %s", id, from.toString(dateTimeFormatter),
                to.toString(dateTimeFormatter));
    }
}
