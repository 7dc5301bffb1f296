/*
 * Builds readable duration text from string resources. print names a duration in its largest unit:
 * fractional days, else whole hours, else whole minutes. printForTimePicker splits it into day,
 * hour and minute parts and joins the non-zero ones with spaces. The overloads fill in the default
 * locale or wrap a millisecond count in a Duration before reaching these two.
 */
package com.belbetia.belbetia_app.utils.time;

import android.content.Context;

import com.belbetia.belbetia_app.R;

import java.text.DecimalFormat;
import java.util.Locale;

import org.joda.time.Duration;

/**
 * Creates a human readable String for a {@link org.joda.time.Duration}.
 */
public class DurationFormatter {

    /**
     * Returns the string representation of the duration in days, hours
     * or minutes.
     *
     * @param duration The {@link org.joda.time.Duration} to display.
     * @return The human readable representation of the duration.
     */
    public static String print(Context context, Locale locale, Duration duration) {
        // This branch covers anything of 24 hours or more. Whole hours divided by 24 give the
        // fraction, so 36 hours shows as 1.5 and leftover minutes are ignored.
        if (duration.getStandardDays() > 0) {
            // Show fraction of days
            float numberOfDays = duration.getStandardHours() / 24f;
            // Only 24 whole hours (up to 24h59m) gets the singular text. 25 hours gives about
            // 1.04, which #.# prints as 1 under the plural resource.
            if (numberOfDays == 1) {
                return context.getString(R.string.one_day);
            } else {
                return String.format(locale,
                        context.getString(R.string.n_days),
                        new DecimalFormat("#.#").format(numberOfDays));
            }
        } else if (duration.getStandardHours() > 0) {
            // Hours are truncated, so 90 minutes counts as one hour.
            if (duration.getStandardHours() == 1) {
                return context.getString(R.string.one_hour);
            } else {
                return String.format(locale,
                        context.getString(R.string.n_hours), duration.getStandardHours());
            }
        } else {
            // Below one hour, including zero, the count is whole minutes shown with the plural
            // resource.
            return String.format(locale,
                    context.getString(R.string.n_minutes), duration.getStandardMinutes());
        }
    }

    public static String print(Context context, Duration duration) {
        return print(context, Locale.getDefault(), duration);
    }

    public static String print(Context context, Locale locale, long millis) {
        return print(context, locale, Duration.millis(millis));
    }

    public static String print(Context context, long millis) {
        return print(context, Locale.getDefault(), millis);
    }

    public static String printForTimePicker(Context context, Locale locale, Duration duration) {
        String durationString = "";
        // Example: 1500 minutes is 25 hours, giving 1 day, 1 hour and 0 minutes. The result is the
        // one-day text, a space, then the one-hour text.
        long foundDays = duration.getStandardHours() / 24;
        long foundHours = duration.getStandardHours() - 24 * foundDays;
        long foundMinutes = duration.getStandardMinutes() - (24 * 60 * foundDays + 60 * foundHours);
        if (foundDays > 0) {
            if (foundDays == 1) {
                durationString = context.getString(R.string.one_day);
            } else {
                durationString = String.format(locale,
                        context.getString(R.string.n_days),
                        new DecimalFormat("#.#").format(foundDays));
            }
        }
        if (foundHours > 0) {
            if (foundDays > 0) {
                durationString += " ";
            }

            if (foundHours == 1) {
                durationString += context.getString(R.string.one_hour);
            } else {
                durationString += String.format(locale, context.getString(R.string.n_hours), foundHours);
            }
        }

        // Minutes have no singular form. A duration under one minute yields an empty string.
        if (foundMinutes > 0) {
            if (foundDays > 0 || foundHours > 0) {
                durationString += " ";
            }

            durationString += String.format(locale,
                    context.getString(R.string.n_minutes),
                    foundMinutes);
        }

        return durationString;
    }

    public static String printForTimePicker(Context context, Duration duration) {
        return printForTimePicker(context, Locale.getDefault(), duration);
    }

}
