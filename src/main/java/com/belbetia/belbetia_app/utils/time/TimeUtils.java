package com.belbetia.belbetia_app.utils.time;

import android.content.Context;
import android.text.format.DateUtils;

import com.belbetia.belbetia_app.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class TimeUtils {

    private static final String DEFAULT_BELBETIA_TIME_ZONE = "Europe/Berlin";
    /**
     * Shared mutable state: setBelbetiaTimeZone changes the zone for every later call in the process
     * until resetBelbetiaTimeZone.
     */
    private static String belbetiaTimeZoneStr = DEFAULT_BELBETIA_TIME_ZONE;

    //This is used by the TimePicker
    public static final int TIME_PICKER_INTERVAL = 15; //15 minutes
    /**
     * Minute remainders up to 7 round down to the quarter; 8 and above round up.
     */
    public static final int QUARTER_THRESHOLD = 7;
    public static final int QUARTER_MINUTES = 15;
    public static final int ONE_HOUR_IN_MS = 1 * 60 * 60 * 1000;
    public static final int HALF_AN_HOUR_IN_MS = 30 * 60 * 1000;
    public static final int FIFTEEN_MIN_IN_MS = 15 * 60 * 1000;
    public static final long ONE_DAY_IN_MS = DateTimeConstants.MILLIS_PER_DAY;

    public static final String TIME_FORMAT_ADDITIONAL_FIELDS = "HH:mm";
    public static final String DATE_FORMAT_ADDITIONAL_FIELDS = "yyyy-MM-dd";
    public static final String DATETIME_FORMAT_ADDITIONAL_FIELDS = "yyyy-MM-dd'T'HH:mm";
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    // ISO 8601 date with optional time and optional zone designator
    private static final String ISO8601_TIMEZONE_PATTERN = "^" +
            "(\\d{4}\\-\\d\\d\\-\\d\\d([tT][\\d:\\.]*)?)" +
            "([zZ]|([+\\-])(\\d\\d):?(\\d\\d))?" +
            "$";

    /**
     * Time zone used everywhere on the client side for representing times.
     *
     * @return Time zone for belbetia.
     */
    public static TimeZone belbetiaTimeZone() {
        // TimeZone.getTimeZone returns GMT for an unknown ID, so a mistyped zone falls back to GMT
        // rather than throwing.
        return TimeZone.getTimeZone(belbetiaTimeZoneStr);
    }

    public static void setBelbetiaTimeZone(String timezone) {
        belbetiaTimeZoneStr = timezone;
    }

    public static void resetBelbetiaTimeZone() {
        belbetiaTimeZoneStr = DEFAULT_BELBETIA_TIME_ZONE;
    }

    public static DateTimeZone toDateTimeZone(TimeZone timeZone) {
        return DateTimeZone.forTimeZone(timeZone);
    }

    public static DateTimeZone belbetiaDateTimeZone() {
        return toDateTimeZone(belbetiaTimeZone());
    }

    public static DateTime belbetiaNow() {
        return DateTime.now(toDateTimeZone(belbetiaTimeZone()));
    }

    /**
     * Converts a {@link org.joda.time.DateTime} to be represented in belbetia time.
     *
     * @param dt The {@link org.joda.time.DateTime} to convert to belbetia time zone.
     * @return The new {@link org.joda.time.DateTime}.
     */
    public static DateTime belbetiaTime(DateTime dt) {
        // withZone keeps the instant and only changes the zone the fields are read in.
        return new DateTime(dt).withZone(belbetiaDateTimeZone());
    }

    public static DateTime belbetiaTime(String isoDate) {
        // The ISO string's own offset fixes the instant, which is then shown in the belbetia zone.
        return new DateTime(isoDate).withZone(belbetiaDateTimeZone());
    }

    public static DateTime belbetiaTime(Calendar calendar) {
        return new DateTime(calendar).withZone(belbetiaDateTimeZone());
    }

    public static DateTime belbetiaTime() {
        return new DateTime().withZone(belbetiaDateTimeZone());
    }

    /**
     * Holds the current instant, with calendar fields computed in the belbetia zone.
     */
    public static Calendar getBelbetiaCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeUtils.belbetiaTimeZone());
        return calendar;
    }

    /**
     * Unlike %, the result is never negative for a positive divisor. For example, modulo(-1, 15)
     * is 14, while -1 % 15 is -1.
     */
    public static int modulo(int dividend, int divisor) {
        int mod = dividend % divisor;
        if (mod < 0) {
            mod += divisor;
        }
        return mod;
    }

    /**
     * Rounds to the nearest quarter, with a remainder of 7 going down. For example, 22 gives 15,
     * 23 gives 30 and 53 gives 60, so callers must allow 60.
     */
    public static int getQuarterMinute(int minute) {
        int remainder = minute % QUARTER_MINUTES;
        if (remainder == 0) {
            return minute;
        }
        if (remainder <= QUARTER_THRESHOLD) {
            return minute - remainder;
        }
        return minute + QUARTER_MINUTES - remainder;
    }

    /**
     * Moves up to the next quarter unless already on one. For example, 10:52:40 first drops to
     * 10:52, then 8 minutes are added to reach 11:00.
     */
    public static DateTime roundUp(DateTime dt) {
        dt = removeLessThanMinute(dt);
        int minutes;
        if (modulo(dt.getMinuteOfHour(), QUARTER_MINUTES) == 0) {
            minutes = dt.getMinuteOfHour();
        } else {
            minutes = dt.getMinuteOfHour()
                    + QUARTER_MINUTES
                    - modulo(dt.getMinuteOfHour(), QUARTER_MINUTES);
        }
        minutes = minutes - dt.getMinuteOfHour();
        return dt.plusMinutes(minutes);
    }

    /**
     * For example, 10:52:40 becomes 10:45. A time already on a quarter only loses its seconds.
     */
    public static DateTime roundDown(DateTime dt) {
        dt = removeLessThanMinute(dt);
        int minutes;
        if (modulo(dt.getMinuteOfHour(), QUARTER_MINUTES) == 0) {
            minutes = dt.getMinuteOfHour();
        } else {
            minutes = dt.getMinuteOfHour()
                    - modulo(dt.getMinuteOfHour(), QUARTER_MINUTES);
        }
        minutes = minutes - dt.getMinuteOfHour();
        return dt.plusMinutes(minutes);
    }

    /**
     * Rounds the date to the next-lowest or next-highest quarter-hour.
     *
     * @param dt The {@link org.joda.time.DateTime} to round.
     * @return A {@link org.joda.time.DateTime} which is rounded to the nearest quarter of
     *     the hour.
     */
    public static DateTime round(DateTime dt) {
        dt = removeLessThanMinute(dt);
        // Can return 60, which is why the difference is added with plusMinutes rather than set as
        // the minute field, letting it roll into the next hour.
        int minutes = getQuarterMinute(dt.getMinuteOfHour());
        minutes = minutes - dt.getMinuteOfHour();
        return dt.plusMinutes(minutes);
    }

    /**
     * Keeps year and month and sets day 1 at the hour and minute of today's start of day in the
     * belbetia zone, normally 00:00; seconds and millis become 0.
     */
    public static DateTime removeLessThanMonth(DateTime dt) {
        DateTime todayAtZero = TimeUtils.belbetiaTime().withTimeAtStartOfDay();
        return new DateTime(
                dt.getYear(), dt.getMonthOfYear(), 1,
                todayAtZero.getHourOfDay(), todayAtZero.getMinuteOfHour(),
                TimeUtils.belbetiaDateTimeZone());
    }

    public static DateTime removeLessThanDay(DateTime dt) {
        DateTime todayAtZero = TimeUtils.belbetiaTime().withTimeAtStartOfDay();
        return new DateTime(
                dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth(),
                todayAtZero.getHourOfDay(), todayAtZero.getMinuteOfHour(),
                TimeUtils.belbetiaDateTimeZone());
    }

    /**
     * Keeps the hour; the minute comes from today's start of day, normally 0.
     */
    public static DateTime removeLessThanHour(DateTime dt) {
        DateTime todayAtZero = TimeUtils.belbetiaTime().withTimeAtStartOfDay();
        return new DateTime(
                dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth(),
                dt.getHourOfDay(), todayAtZero.getMinuteOfHour(),
                TimeUtils.belbetiaDateTimeZone());
    }

    /**
     * Drops seconds and millis. Fields are read in dt's own zone and rebuilt in the belbetia zone, so
     * a dt in another zone keeps its wall clock but changes its instant.
     */
    public static DateTime removeLessThanMinute(DateTime dt) {
        return new DateTime(
                dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth(),
                dt.getHourOfDay(), dt.getMinuteOfHour(),
                TimeUtils.belbetiaDateTimeZone());
    }

    /**
     * Either argument null gives false. Otherwise it is true when dt2 is after dt1, or dt1 is no
     * more than 15 minutes past dt2. For example, dt2 10:00 with dt1 10:15:30 is true, but with
     * dt1 10:16 it is false.
     */
    public static boolean isCurrentQuarterOrAfter(DateTime dt1, DateTime dt2) {
        if (dt2 == null || dt1 == null) {
            return false;
        }
        if (dt2.isAfter(dt1)) {
            return true;
        }
        // Minute-of-day ignores the date, so the plusMinutes check below is what rules out a dt1
        // on a later day.
        int diffInMin = dt1.getMinuteOfDay() - dt2.getMinuteOfDay();
        if (diffInMin <= TimeUtils.QUARTER_MINUTES
                && dt2.plusMinutes(TimeUtils.QUARTER_MINUTES + 1).isAfter(dt1)) {
            return true;
        }
        return false;
    }

    public static boolean isCurrentQuarter(DateTime dateTime) {
        // Compares against the current time in the device zone, not the belbetia zone.
        return isCurrentQuarter(DateTime.now(), dateTime);
    }

    /**
     * True when dateTime2 lies from dateTime1 + 15 min to + 16 min, both ends inclusive; for 10:00
     * that is 10:15 to 10:16.
     */
    public static boolean isCurrentQuarter(DateTime dateTime1, DateTime dateTime2) {
        boolean isBefore = dateTime2.isBefore(dateTime1.plusMinutes(15));
        boolean isAfter = dateTime2.isAfter(dateTime1.plusMinutes(16));
        return !isBefore && !isAfter;
    }

    /**
     * Uses dt's own zone, so on a daylight-saving change day the span is not 24 hours minus
     * elapsed time. On a normal day, 22:30 gives 5,400,000.
     */
    public static long millisecondsToNextDay(DateTime dt) {
        DateTime dt2 = dt.plusDays(1).withTimeAtStartOfDay();
        Duration duration = new Duration(dt, dt2);
        return duration.getMillis();
    }

    /**
     * Measured from dt's own start of day; for example, 01:30 gives 5,400,000.
     */
    public static long millisecondsToStartOfDay(DateTime from) {
        DateTime dt = from.withTimeAtStartOfDay();
        Duration duration = new Duration(dt, from);
        return duration.getMillis();
    }

    /**
     * The formatters print the millis as a UTC instant after the epoch, so pattern fields read as
     * clock fields of that instant. That is why the hours pattern is used only under one day.
     */
    public static String formatDuration(Context context, long duration) {
        final Duration durationObject = new Duration(duration);
        if (durationObject.getStandardDays() > 0) {
            // Subtract 24 hours so that times of 1-2 days aren't rendered
            // with 2 days and 1 hour.
            return getDaysFormatter(context).print(duration - 24 * DateTimeConstants.MILLIS_PER_HOUR);
        } else if (durationObject.getStandardHours() > 0) {
            return getHoursFormatter(context).print(duration);
        } else {
            return getMinutesFormatter(context).print(duration);
        }
    }

    /*
    Formats the duration with the days formatter or, below one day, with the hours formatter.
     */
    public static String formatDurationWithOnlyHoursAndMinutes(Context context, long duration) {
        final Duration durationObject = new Duration(duration);
        if (durationObject.getStandardDays() > 0) {
            // Subtract 24 hours so that times of 1-2 days aren't rendered
            // with 2 days and 1 hour.
            return getDaysFormatter(context).print(duration - 24 * DateTimeConstants.MILLIS_PER_HOUR);
        } else {
            return getHoursFormatter(context).print(duration);
        }
    }

    public static String formatDateTimeToString(DateTime parkingTime, Locale locale) {
        // Today and tomorrow get relative words from Android's DateUtils; any other day, yesterday
        // included, gets the locale's short date.
        if (!TimeUtils.isToday(parkingTime) && !TimeUtils.isTomorrow(parkingTime)) {
            return parkingTime.toString(DateTimeFormat.shortDate().withLocale(locale));
        }

        return (DateUtils.getRelativeTimeSpanString(parkingTime.getMillis(),
                DateTime.now().getMillis(),
                DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE)).toString();
    }

    public static String printDuration(long durationMillis) {
        Duration duration = new Duration(durationMillis);
        PeriodFormatter daysHoursMinutes = new PeriodFormatterBuilder()
                .appendDays()
                .appendSuffix("d")
                .appendHours()
                .appendSuffix("h")
                .appendMinutes()
                .appendSuffix("m")
                .toFormatter();
        // For example, 5,400,000 ms prints "1h30m"; seconds and millis are not printed.
        return daysHoursMinutes.print(duration.toPeriod().normalizedStandard(PeriodType.dayTime()));
    }

    private static boolean isToday(DateTime dateTime) {
        DateMidnight todayDate = new DateMidnight(); // defaults to today at midnight
        DateMidnight targetDate = dateTime.toDateMidnight();
        return todayDate.toLocalDate().equals(targetDate.toLocalDate());
    }

    private static boolean isYesterday(DateTime dateTime) {
        DateMidnight todayDate = new DateMidnight(); // defaults to today at midnight
        DateMidnight yesterdayDate = todayDate.minusDays(1);
        DateMidnight targetDate = dateTime.toDateMidnight();
        return yesterdayDate.equals(targetDate);
    }

    private static boolean isTomorrow(DateTime dateTime) {
        DateMidnight todayDate = new DateMidnight(); // defaults to today at midnight
        DateMidnight tomorrowDate = todayDate.plusDays(1);
        DateMidnight targetDate = dateTime.toDateMidnight();
        return tomorrowDate.toLocalDate().equals(targetDate.toLocalDate());
    }

    public static String prepareDateToShow(DateTime parkingTime) {
        if (!TimeUtils.isToday(parkingTime) && !TimeUtils.isTomorrow(parkingTime)) {
            return parkingTime.toString(DateTimeFormat.shortDate().withLocale(Locale.getDefault()));
        }

        return (DateUtils.getRelativeTimeSpanString(parkingTime.getMillis(),
                DateTime.now().getMillis(),
                DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE)).toString();
    }

    public static String printDateWithLocalFormat(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.mediumDate();
        // Switches to the device zone first, so the shown date is the device's calendar date for
        // that instant, not the belbetia date.
        return date.withZone(DateTimeZone.getDefault()).toString(formatter);
    }

    /**
     * Each formatter is cached on first use with the pattern from that context, so later locale
     * changes are not picked up.
     */
    private static DateTimeFormatter hoursFormatter = null;
    private static DateTimeFormatter minutesFormatter = null;
    private static DateTimeFormatter daysFormatter = null;

    private static DateTimeFormatter getHoursFormatter(Context context) {
        if (hoursFormatter == null) {
            // withZoneUTC keeps the device zone from shifting a duration that is printed as an
            // instant.
            hoursFormatter = DateTimeFormat.forPattern(
                    context.getString(R.string.time_format_hours)).withZoneUTC();
        }
        return hoursFormatter;
    }

    private static DateTimeFormatter getMinutesFormatter(Context context) {
        if (minutesFormatter == null) {
            minutesFormatter = DateTimeFormat.forPattern(
                    context.getString(R.string.time_format_minutes)).withZoneUTC();
        }
        return minutesFormatter;
    }

    private static DateTimeFormatter getDaysFormatter(Context context) {
        if (daysFormatter == null) {
            daysFormatter = DateTimeFormat.forPattern(
                    context.getString(R.string.time_format_days)).withZoneUTC();
        }
        return daysFormatter;
    }

    public static TimeZone getTimeZoneFromIsoString(String isoDate) {
        Matcher matcher = Pattern.compile(ISO8601_TIMEZONE_PATTERN).matcher(isoDate);

        // Group 3 is the zone designator, so "+01:00" gives "GMT+01:00". Without a match, the
        // device default zone is returned.
        if (matcher.matches() && matcher.group(3) != null) {
            return TimeZone.getTimeZone("GMT" + matcher.group(3));
        }

        return TimeZone.getDefault();
    }

    /**
     * Uses the device default zone, unlike belbetiaNow.
     */
    public static DateTime getCurrentDateTime() {
        return DateTime.now();
    }

}
