/*
 * Lets the user pick a month, day, hour and quarter-hour between a lower and an upper date-time,
 * using four NumberPicker wheels. The selection is held twice, in selectedDate and in
 * currentDateTime, while minCal and maxCal mirror the bounds. Each update method rebuilds one
 * wheel from these, clamps its field into range and writes the field back to both. Each wheel's
 * range depends on the coarser fields, so refreshes run month, day, hour, minute. One shared
 * listener turns a wheel change into a new date, clamps it to the bounds, refreshes the finer
 * wheels and reports the result.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.utils.MathHelper;
import com.belbetia.belbetia_app.utils.time.TimeUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.simonvt.numberpicker.NumberPicker;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;

public class DateTimePicker extends BaseFrameLayout {

    private OnDateTimeChangedListener dateTimeChangedListener;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;

    /**
     * Bounds with seconds and smaller parts stripped by setBoundaries; init seeds them with the
     * rounded-down current time and the same time one month later.
     */
    private DateTime maxDateTime;
    private DateTime minDateTime;
    private DateTime currentDateTime;
    /**
     * Calendar twin of currentDateTime. The update methods set single fields on it and then
     * rebuild currentDateTime from it, so the two match after every refresh.
     */
    private Calendar selectedDate;

    /**
     * Calendar copies of the bounds, read for per-field limits and for clamping in the listener.
     */
    private Calendar maxCal;
    private Calendar minCal;

    private String[] monthsArray;
    /**
     * Maps picker index to month name for the month wheel; the listener reads the chosen name back
     * from it.
     */
    private Map<Integer, String> monthValues = new HashMap<>();
    /**
     * Maps picker index to minute label for the minute wheel; setupMinutesValues rebuilds it on
     * every refresh.
     */
    private Map<Integer, String> minuteValues = new HashMap<>();

    /**
     * Last loop index of the padding step in setupMinutesValues.
     */
    private static final int MAX_MINUTES = 7;
    /**
     * Minute labels by quarter index. getMinutePos returns only 0 to 3, so the fill loop reads
     * just the first four.
     */
    private static String[] MINUTES_VALUES = {
            "00",
            "15",
            "30",
            "45",
            "00",
            "15",
            "30",
            "45"
    };

    public DateTimePicker(Context context) {
        super(context);
        init();
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTime newDate);
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.dateTimeChangedListener = listener;
    }

    /**
     * Strips sub-minute parts from both bounds, syncs minCal and maxCal, then rebuilds every wheel
     * coarse to fine so that each later wheel sees the fields its predecessors clamped.
     */
    public void setBoundaries(DateTime minDateTime, DateTime maxDateTime) {
        this.minDateTime = TimeUtils.removeLessThanMinute(minDateTime);
        this.maxDateTime = TimeUtils.removeLessThanMinute(maxDateTime);
        minCal.setTime(this.minDateTime.toDate());
        maxCal.setTime(this.maxDateTime.toDate());
        updateMonths();
        updateDays();
        updateHours();
        updateMinutes();
    }

    /**
     * Sets the selection only; the wheels keep their ranges and values until setBoundaries or a
     * wheel change refreshes them.
     */
    public void update(DateTime dateTime) {
        currentDateTime = TimeUtils.removeLessThanMinute(dateTime);
        selectedDate.setTime(currentDateTime.toDate());
    }

    /**
     * The default selection is the rounded current time, bounded by now and one month ahead. The
     * pickers are looked up before they are filled, and the refresh order matches setBoundaries.
     */
    private void init() {
        currentDateTime = TimeUtils.round(TimeUtils.belbetiaNow());
        selectedDate = TimeUtils.getBelbetiaCalendar();
        selectedDate.setTime(currentDateTime.toDate());
        maxCal = TimeUtils.getBelbetiaCalendar();
        minCal = TimeUtils.getBelbetiaCalendar();
        minDateTime = TimeUtils.roundDown(TimeUtils.belbetiaNow());
        maxDateTime = TimeUtils.roundDown(TimeUtils.belbetiaNow().plusMonths(1));
        minCal.setTime(minDateTime.toDate());
        maxCal.setTime(maxDateTime.toDate());
        initMonths();
        initDays();
        initHours();
        initMinutes();
        disableKeyboard();
    }

    private void initMonths() {
        monthsArray = getContext().getResources().getStringArray(R.array.pick_time_month_name);
        monthPicker = (NumberPicker) findViewById(R.id.monthPicker);
        monthPicker.setOnValueChangedListener(timeListener);
        updateMonths();
    }

    private void initDays() {
        dayPicker = (NumberPicker) findViewById(R.id.dayPicker);
        dayPicker.setOnValueChangedListener(timeListener);
        updateDays();
    }

    private void initHours() {
        hoursPicker = (NumberPicker) findViewById(R.id.hoursPicker);
        hoursPicker.setOnValueChangedListener(timeListener);
        updateHours();
    }

    private void initMinutes() {
        minutesPicker = (NumberPicker) findViewById(R.id.minutesPicker);
        minutesPicker.setOnValueChangedListener(timeListener);
        updateMinutes();
    }

    /**
     * Blocking descendant focus keeps each picker's inner text field from taking focus, so values
     * change by scrolling rather than typing.
     */
    private void disableKeyboard() {
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hoursPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Lists the months from the lower bound's month to the upper bound's month, counted around the
     * selected month, and indexes monthsArray by Calendar.MONTH, so that array must run January to
     * December. Example: bounds in November and February with December selected give monthsToToday
     * 1 and monthsToShow 2. i then runs 10 to 13, and modulo 12 gives 10, 11, 0, 1, so the wheel
     * shows November, December, January, February with index 1 selected.
     */
    private void updateMonths() {
        DateTime currentMonth = TimeUtils.removeLessThanMonth(currentDateTime);
        DateTime minMonth = TimeUtils.removeLessThanMonth(minDateTime);
        DateTime maxMonth = TimeUtils.removeLessThanMonth(maxDateTime);

        int monthsToToday = Months.monthsBetween(minMonth, currentMonth).getMonths();
        int monthsToShow = Months.monthsBetween(currentMonth, maxMonth).getMonths();
        int monthsBetweenBoundaries = Months.monthsBetween(minMonth, maxMonth).getMonths();
        int lastSelectedIndex = 0;

        int curren = selectedDate.get(Calendar.MONTH);
        monthValues.clear();
        int max = curren + monthsToShow;
        int index = 0;
        for (int i = curren - monthsToToday; i <= max; i++) {
            int normalizedIndex = MathHelper.modulo(i, 12);
            if (i == curren) {
                lastSelectedIndex = index;
            }
            monthValues.put(index, monthsArray[normalizedIndex]);
            index++;
        }
        // A TreeMap copy keeps values() in index order for the displayed array.
        monthValues = new TreeMap<>(monthValues);
        int days = monthValues.size() - 1;
        // The old labels are cleared before the range changes so they are never paired with a
        // range of a different size.
        monthPicker.setDisplayedValues(null);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(days);
        monthPicker.setValue(lastSelectedIndex);
        monthPicker.setDisplayedValues(monthValues.values().toArray(new String[days]));
        // Wraps only when at least two months are listed.
        monthPicker.setWrapSelectorWheel(days > 0);
    }


    /**
     * The day range defaults to the whole selected month. In the lower bound's month it starts at
     * the bound's day and is capped at the current day plus the days left to the upper bound. In
     * the upper bound's month it ends at the bound's day. Example: bounds on the 20th and the 28th
     * of one month, with the 25th selected, give min 20, daysToShow 3 and sum 28, so max is 28.
     */
    private void updateDays() {
        DateTime currentMonth = TimeUtils.removeLessThanMonth(currentDateTime);
        DateTime minMonth = TimeUtils.removeLessThanMonth(minDateTime);
        DateTime maxMonth = TimeUtils.removeLessThanMonth(maxDateTime);
        DateTime currentDay = TimeUtils.removeLessThanDay(currentDateTime);
        DateTime maxDay = TimeUtils.removeLessThanDay(maxDateTime);
        int monthsToToday = Months.monthsBetween(minMonth, currentMonth).getMonths();
        int monthsToShow = Months.monthsBetween(currentMonth, maxMonth).getMonths();
        int daysToShow = Days.daysBetween(currentDay, maxDay).getDays();
        int max = selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = selectedDate.getActualMinimum(Calendar.DAY_OF_MONTH);
        int current = selectedDate.get(Calendar.DAY_OF_MONTH);
        if (monthsToToday <= 0) {
            min = minCal.get(Calendar.DAY_OF_MONTH);
            int sum = current + daysToShow;
            if (sum < max) {
                max = sum;
            }
        } else if (monthsToShow <= 0) {
            max = maxCal.get(Calendar.DAY_OF_MONTH);
        }
        // Clamping and writing the day back before currentDateTime is rebuilt lets updateHours
        // measure its day distances from the corrected day.
        if (current > max) {
            current = max;
        } else if (current < min) {
            current = min;
        }
        selectedDate.set(Calendar.DAY_OF_MONTH, current);
        currentDateTime = TimeUtils.belbetiaTime(selectedDate);
        dayPicker.setMinValue(min);
        dayPicker.setMaxValue(max);
        dayPicker.setValue(current);
        dayPicker.setWrapSelectorWheel(max - min > 0);
    }

    /**
     * Same scheme on HOUR_OF_DAY, 0 to 23 by default. On the lower bound's day the range starts at
     * the bound's hour and is capped at the current hour plus the hours left; on the upper bound's
     * day it ends at that bound's hour. Example: lower bound at 9, hour 14 selected, upper bound 3
     * hours ahead give min 9 and max 17.
     */
    private void updateHours() {
        DateTime currentDay = TimeUtils.removeLessThanDay(currentDateTime);
        DateTime minDay = TimeUtils.removeLessThanDay(minDateTime);
        DateTime maxDay = TimeUtils.removeLessThanDay(maxDateTime);
        DateTime currentHour = TimeUtils.removeLessThanHour(currentDateTime);
        DateTime maxHour = TimeUtils.removeLessThanHour(maxDateTime);
        int daysToToday = Days.daysBetween(minDay, currentDay).getDays();
        int daysToShow = Days.daysBetween(currentDay, maxDay).getDays();
        int hoursToShow = Hours.hoursBetween(currentHour, maxHour).getHours();
        int max = selectedDate.getActualMaximum(Calendar.HOUR_OF_DAY);
        int min = selectedDate.getActualMinimum(Calendar.HOUR_OF_DAY);
        int current = selectedDate.get(Calendar.HOUR_OF_DAY);
        if (daysToToday <= 0) {
            min = minCal.get(Calendar.HOUR_OF_DAY);
            int sum = current + hoursToShow;
            if (sum < max) {
                max = sum;
            }
        } else if (daysToShow <= 0) {
            max = maxCal.get(Calendar.HOUR_OF_DAY);
        }
        if (current > max) {
            current = max;
        } else if (current < min) {
            current = min;
        }
        selectedDate.set(Calendar.HOUR_OF_DAY, current);
        currentDateTime = TimeUtils.belbetiaTime(selectedDate);
        hoursPicker.setMinValue(min);
        hoursPicker.setMaxValue(max);
        hoursPicker.setValue(current);
        hoursPicker.setWrapSelectorWheel(max - min > 0);
    }

    /**
     * Same scheme on MINUTE, 0 to 59, with minutesToShow counted from the exact selected minute.
     * The clamped minute is then shown as a quarter-hour slot built by setupMinutesValues.
     */
    private void updateMinutes() {
        DateTime currentHour = TimeUtils.removeLessThanHour(currentDateTime);
        DateTime minHour = TimeUtils.removeLessThanHour(minDateTime);
        DateTime maxHour = TimeUtils.removeLessThanHour(maxDateTime);
        int hoursToToday = Hours.hoursBetween(minHour, currentHour).getHours();
        int hoursToShow = Hours.hoursBetween(currentHour, maxHour).getHours();
        int minutesToShow = Minutes.minutesBetween(currentDateTime, maxDateTime).getMinutes();

        int max = selectedDate.getActualMaximum(Calendar.MINUTE);
        int min = selectedDate.getActualMinimum(Calendar.MINUTE);
        int current = selectedDate.get(Calendar.MINUTE);
        if (hoursToToday <= 0) {
            min = minCal.get(Calendar.MINUTE);
            int sum = current + minutesToShow;
            if (sum < max) {
                max = sum;
            }
        } else if (hoursToShow <= 0) {
            max = maxCal.get(Calendar.MINUTE);
        }
        if (current > max) {
            current = max;
        } else if (current < min) {
            current = min;
        }
        selectedDate.set(Calendar.MINUTE, current);
        currentDateTime = TimeUtils.belbetiaTime(selectedDate);
        setupMinutesValues(min, max);
        // The clamped minute need not be a multiple of 15, so the wheel moves to the first label
        // that is not below it.
        int mapped = getMappedMinutePos(current);
        minutesPicker.setValue(mapped);
    }

    /**
     * Fills labels for the quarter slots from min's quarter to max's quarter, keyed from 0.
     * Example: min 20 and max 50 give slots 1 to 3, labels 15, 30 and 45, and size 2.
     */
    private void setupMinutesValues(int min, int max) {
        int str = 0;
        int startPos = getMinutePos(min);
        int endPos = getMinutePos(max);
        minutesPicker.setDisplayedValues(null);
        minuteValues.clear();
        for (int i = startPos; i <= endPos; i++) {
            minuteValues.put(str, MINUTES_VALUES[i]);
            str++;
        }
        int size = minuteValues.size() - 1;
        // With two or more slots, repeats of the earlier labels are appended up to key 8, so the
        // map then holds nine entries. The picker range stays 0 to size, so only the first size +
        // 1 labels are selectable.
        if (size > 0) {
            int curr = 0;
            for (int i = size; i <= MAX_MINUTES; i++) {
                if (curr >= size) {
                    curr = 0;
                }
                minuteValues.put(str, minuteValues.get(curr++));
                str++;
            }
        }
        minuteValues = new TreeMap<>(minuteValues);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(size);
        minutesPicker.setDisplayedValues(minuteValues.values().toArray(new String[size]));
        minutesPicker.setWrapSelectorWheel(size > 0);
    }

    /**
     * Walks the labels in key order and returns the first key whose minute is not below the given
     * one. For example, minute 20 against 00, 15, 30, 45 gives key 2. If no label qualifies, the
     * result is 0.
     */
    private Integer getMappedMinutePos(Integer min) {
        for (Map.Entry<Integer, String> entry : minuteValues.entrySet()) {
            Integer value = Integer.parseInt(entry.getValue());
            if (min <= value) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /**
     * Returns the quarter index of a minute: 0 to 14 gives 0, 15 to 29 gives 1, 30 to 44 gives 2,
     * 45 to 59 gives 3, and anything else gives 0.
     */
    private Integer getMinutePos(Integer min) {
        if (min < 15) {
            return 0;
        }
        if (min < 30) {
            return 1;
        }
        if (min < 45) {
            return 2;
        }
        if (min < 60) {
            return 3;
        }
        return 0;
    }

    /**
     * Handles all four wheels. It builds a candidate from the current selection with only the
     * moved field changed, clamps it, then refreshes the finer wheels.
     */
    private NumberPicker.OnValueChangeListener timeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            Calendar newDate = TimeUtils.getBelbetiaCalendar();
            newDate.setTime(currentDateTime.toDate());
            if (picker == monthPicker) {
                String monthName = monthValues.get(newVal);
                int monthNum = Arrays.asList(monthsArray).indexOf(monthName);
                int dayOfMonth = newDate.get(Calendar.DAY_OF_MONTH);
                // The day is set to 1 before the month so a lenient Calendar cannot roll day 31
                // into the following month. The day is restored below, capped at the new month's
                // length.
                newDate.set(Calendar.DAY_OF_MONTH, 1);
                newDate.set(Calendar.MONTH, monthNum);
                int startYear = minCal.get(Calendar.YEAR);
                // Months before the lower bound's month are taken as the next year. With the bound
                // in November, picking January sets the bound's year plus one.
                if (monthNum < minCal.get(Calendar.MONTH)) {
                    newDate.set(Calendar.YEAR, startYear + 1);
                } else {
                    newDate.set(Calendar.YEAR, startYear);
                }
                newDate.set(Calendar.DAY_OF_MONTH,
                        Math.min(dayOfMonth, newDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
            } else if (picker == dayPicker) {
                //noinspection MagicConstant
                newDate.set(Calendar.DAY_OF_MONTH, newVal);
            } else if (picker == hoursPicker) {
                //noinspection MagicConstant
                newDate.set(Calendar.HOUR_OF_DAY, newVal);
            } else {
                // The label text is the minute value itself, parsed back as the new MINUTE.
                String minuteStr = minuteValues.get(newVal);
                int minutes = Integer.parseInt(minuteStr);
                newDate.set(Calendar.MINUTE, minutes);
            }
            // Clones keep selectedDate from sharing an instance with the bounds, because the
            // update methods call set on selectedDate.
            if (newDate.getTimeInMillis() < minCal.getTimeInMillis()) {
                selectedDate = (Calendar) minCal.clone();
            } else if (newDate.getTimeInMillis() > maxCal.getTimeInMillis()) {
                selectedDate = (Calendar) maxCal.clone();
            } else {
                selectedDate = newDate;
            }
            currentDateTime = TimeUtils.belbetiaTime(newDate);
            Log.d("Picker time: " + currentDateTime);
            // The month wheel is not rebuilt here. The finer wheels refresh in order, each
            // clamping its field and rewriting currentDateTime from selectedDate.
            updateDays();
            updateHours();
            updateMinutes();
            // The reported value is currentDateTime after the refreshes, so it already reflects
            // their clamping.
            if (dateTimeChangedListener != null) {
                dateTimeChangedListener.onDateTimeChanged(currentDateTime);
            }
        }
    };

    /**
     * The layout must contain the four picker ids that init looks up.
     */
    @Override
    public int getLayout() {
        return R.layout.datetime_picker;
    }
}
