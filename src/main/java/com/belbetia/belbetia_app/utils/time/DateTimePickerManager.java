/*
 * Holds the start and end of one booking and binds a DateTimePicker to one of them, keeping both
 * inside the limits of a DateTimeManager. initDateTimePicker clamps the given times, pushes the
 * chosen value and its bounds into the picker, posts a DateTimePickerEvent, then listens for user
 * changes. Each change is clamped again, the picker is reset when the clamp moved the value, and
 * another event is posted carrying managerId. finish() drops the DateTimeManager, so the picker
 * listener must not fire afterwards.
 */
package com.belbetia.belbetia_app.utils.time;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.event.picker.DateTimePickerEvent;
import com.belbetia.belbetia_app.ui.common.views.DateTimePicker;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_service.event.EventService;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class DateTimePickerManager {

    //this is for EventBus start and end time
    private long managerId = 0;

    private DateTimeManager dateTimeManager;

    private DateTime startDateTime;
    private DateTime endDateTime;
    private DateTimePicker dateTimePicker;

    public DateTimePickerManager(DateTimeManager dateTimeManager) {
        this.dateTimeManager = dateTimeManager;

        // The creation time in milliseconds serves as the id.
        this.managerId = TimeUtils.belbetiaNow().getMillis();
        // Both times start at the current minute, so the getters never return null before
        // initDateTimePicker runs.
        this.startDateTime = TimeUtils.removeLessThanMinute(TimeUtils.belbetiaNow());
        this.endDateTime = TimeUtils.removeLessThanMinute(TimeUtils.belbetiaNow());
    }

    /**
     * Only this manager's reference is dropped; the DateTimeManager itself is not finished here.
     */
    public void finish() {
        try {
            EventService.getInstance().getEventBus().unregister(this);
            this.dateTimeManager = null;
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    public DateTime getEndDateTime() {
        return endDateTime;
    }

    public long getManagerId() {
        return this.managerId;
    }

    /**
     * Order matters: times are clamped before the picker gets its value and bounds. The initial
     * event, flagged as not adjusted and carrying the clamped value of the chosen side, goes out
     * before the listener is installed.
     */
    public void initDateTimePicker(boolean isStartTime, DateTimePicker dateTimePicker, DateTime startTime, DateTime endTime) {
        this.dateTimePicker = dateTimePicker;

        initTimes(isStartTime, startTime, endTime);
        updatePicker(isStartTime);

        EventBus eventBus = EventService.getInstance().getEventBus();
        eventBus.post(new DateTimePickerEvent(this, managerId, isStartTime, false, isStartTime ? startDateTime : endDateTime));

        dateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTime dateTime) {
                boolean wasAdjusted;
                // A start change is clamped on its own through getStartTime(DateTime) and leaves
                // endDateTime untouched; an end change is clamped against the current
                // startDateTime.
                if(isStartTime) {
                    startDateTime = dateTimeManager.getStartTime(dateTime);
                    wasAdjusted = checkForAutoAdjust(dateTime, startDateTime);
                    Log.d("Start date to: " + startDateTime.toString());
                } else {
                    endDateTime = dateTimeManager.getEndTime(startDateTime, dateTime);
                    wasAdjusted = checkForAutoAdjust(dateTime, endDateTime);
                    Log.d("End date to: " + endDateTime.toString());
                }
                // Only a correction of at least one whole minute resets the picker's value and
                // bounds.
                if(wasAdjusted) {
                    updatePicker(isStartTime);
                }

                // The event carries the time the user picked, not the clamped one, and this here
                // is the anonymous listener, not the manager.
                EventService.getInstance().getEventBus().post(new DateTimePickerEvent(this, managerId, isStartTime, wasAdjusted, dateTime));
            }
        });
    }

    /**
     * Missing times default to now. The start is clamped first because the end's limits depend on
     * it, then both are pulled inside the picker bounds from getMin and getMax.
     */
    private void initTimes(boolean isStartTime, DateTime startTime, DateTime endTime) {
        if (startTime == null) {
            startTime = TimeUtils.belbetiaNow();
        }
        if (endTime == null) {
            endTime = TimeUtils.belbetiaNow();
        }
        startDateTime = dateTimeManager.getStartTime(startTime);
        endDateTime = dateTimeManager.getEndTime(startDateTime, endTime);

        checkAndUpdateDateTime(true);
        checkAndUpdateDateTime(false);
    }

    /**
     * Bounds are computed once and used both to clamp the value and as the picker's boundaries, so
     * the value shown and the limits set agree.
     */
    private void updatePicker(boolean isStartTime) {
        if (dateTimePicker != null) {
            DateTime min = getMin(isStartTime);
            DateTime max = getMax(isStartTime);

            checkAndUpdateDateTime(isStartTime, min, max);
            dateTimePicker.update(isStartTime ? startDateTime : endDateTime);
            dateTimePicker.setBoundaries(min, max);
        }
    }

    /**
     * For the end, the bounds depend on the current startDateTime, so the start must be settled
     * first.
     */
    private DateTime getMin(boolean isStartTime) {
        return isStartTime ?
                dateTimeManager.getMinStart(true) :
                dateTimeManager.getMinEnd(startDateTime, true);
    }

    private DateTime getMax(boolean isStartTime) {
        return isStartTime ?
                dateTimeManager.getMaxStart(true) :
                dateTimeManager.getMaxEnd(startDateTime, true);
    }

    /**
     * Values between min and max, inclusive, are left as they are; a value past either bound is
     * replaced by the bound it crossed.
     */
    private void checkAndUpdateDateTime(boolean isStartTime, DateTime min, DateTime max) {
        DateTime current = isStartTime ? startDateTime : endDateTime;
        if (current.isAfter(max)) {
            updateDateTime(isStartTime, max);
        } else if (current.isBefore(min)) {
            updateDateTime(isStartTime, min);
        }
    }

    private void checkAndUpdateDateTime(boolean isStartTime) {
        DateTime min = getMin(isStartTime);
        DateTime max = getMax(isStartTime);

        checkAndUpdateDateTime(isStartTime, min, max);
    }

    private void updateDateTime(boolean isStartTime, DateTime dateTime) {
        if(isStartTime) {
            startDateTime = dateTime;
        } else {
            endDateTime = dateTime;
        }
    }

    /**
     * Minutes.minutesBetween counts whole minutes only, so a correction of seconds, such as
     * 10:07:30 to 10:07:00, counts as no adjustment.
     */
    private boolean checkForAutoAdjust(DateTime selectedDateTime, final DateTime correctTime) {
        int diff = Minutes.minutesBetween(selectedDateTime, correctTime).getMinutes();

        return Integer.valueOf(diff) != 0;
    }
}
