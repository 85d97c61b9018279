/*
 * Formats epoch milliseconds as text using the device's locale and time settings read through the
 * application context.
 */
package app.util;

import android.text.format.DateFormat;

import com.wellelio.mittkorkort.CustomApplication;

import java.util.Date;

public class DateTimeUtils {
    public static String formatDateTime(long dateMillis) {
        Date date = new Date(dateMillis);
        // The result is the time, a space, then the long date; for example, a time part "14:05"
        // comes first and the long date follows it.
        return DateFormat.getTimeFormat(CustomApplication.getAppContext())
                .format(date) + " " + DateFormat.getLongDateFormat(CustomApplication.getAppContext()).format(date);
    }

    public static String formatDate(long dateMillis) {
        Date date = new Date(dateMillis);
        return DateFormat.getDateFormat(CustomApplication.getAppContext())
                .format(date);
    }

    public static String formatTime(long dateMillis) {
        Date date = new Date(dateMillis);
        return DateFormat.getTimeFormat(CustomApplication.getAppContext())
                .format(date);
    }
}
