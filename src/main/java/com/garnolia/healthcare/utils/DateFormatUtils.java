/*
 * Turns Calendar values into localized display strings for dates, months, weeks, years and time
 * spans. Most methods pass a set of DateUtils flags to formatDateTime or formatDateRange, so the
 * text follows the device locale. The year and day methods instead ask for the locale's best
 * pattern and format with SimpleDateFormat. Every public method returns an empty string when the
 * context is null, and the week methods place a formatted month string into a string resource.
 */
package com.garnolia.healthcare.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.garnolia.healthcare.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatUtils {

    private final static String TAG = DateFormatUtils.class.getSimpleName();

    /**
     * Only null counts as invalid; the guard at the top of each method turns it into an empty
     * string.
     */
    private static boolean isInvalidContext(Context context) {
        return context == null;
    }

    public static String getFullDateTimeString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        // Puts the date, year, abbreviated weekday and month, and the time of day into one string.
        return DateUtils.formatDateTime(context, cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH
        );
    }

    public static String getFullDateString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        return DateUtils.formatDateTime(context, cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH
        );
    }

    public static String getDateNoYearString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        // FORMAT_NO_YEAR drops the year even for dates in another year.
        return DateUtils.formatDateTime(context, cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH
        );
    }

    public static String getMonthYearString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        // FORMAT_NO_MONTH_DAY leaves only the year and month.
        return DateUtils.formatDateTime(context, cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH // 20xx년 xx월
        );
    }

    public static String getMonthString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        return DateUtils.formatDateTime(context, cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH
        );
    }

    public static String getYearMonthWeekCountString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        // The resource gets the week of the month first and the month-year text second, so its
        // format arguments must follow that order; the week number depends on the Calendar's first
        // day of week.
        return context.getString(R.string.weekly_date, cal.get(Calendar.WEEK_OF_MONTH), getMonthYearString(context,cal));
    }

    public static String getMonthWeekCountString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        return context.getString(R.string.weekly_date, cal.get(Calendar.WEEK_OF_MONTH), getMonthString(context,cal));
    }

    public static String getYearString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        // The skeleton becomes the locale's preferred pattern, which SimpleDateFormat then applies
        // in the default locale.
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(cal.getTime());
    }

    public static String getOnlyDayString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd");
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(cal.getTime());
    }

    public static String getWeekString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        return DateUtils.formatDateTime(context, cal.getTimeInMillis(),
                DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY
        );
    }

    public static String get24TimeString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        // FORMAT_24HOUR forces 24-hour time whatever the device setting, and get12TimeString
        // forces 12-hour time the same way.
        return DateUtils.formatDateTime(context, cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_TIME |  DateUtils.FORMAT_24HOUR
        );
    }

    public static String get12TimeString(Context context, Calendar cal) {
        if(isInvalidContext(context)) return "";

        return DateUtils.formatDateTime(context, cal.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR
        );
    }

    public static String getTimeRangeString(Context context, Calendar startCal, Calendar endSleepCal) {
        if(isInvalidContext(context)) return "";

        // The clone keeps the caller's end calendar unchanged.
        Calendar endCal = (Calendar) endSleepCal.clone();
        // 종료 시간을 시작 날짜로 맞춤
        endCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DATE));

        int flags = DateUtils.FORMAT_12HOUR
                | DateUtils.FORMAT_SHOW_TIME;

        return DateUtils.formatDateRange(context, startCal.getTimeInMillis(), endCal.getTimeInMillis(), flags);
    }

    public static String getSleepTimeRangeString(Context context, Calendar startCal, Calendar endCal) {
        if(isInvalidContext(context)) return "";

        // Unlike getTimeRangeString, the end keeps its own date here and only the clone is passed
        // on.
        Calendar newEndCal = (Calendar) endCal.clone();

        int flags = DateUtils.FORMAT_12HOUR
                | DateUtils.FORMAT_SHOW_TIME;

        return DateUtils.formatDateRange(context, startCal.getTimeInMillis(), newEndCal.getTimeInMillis(), flags);
    }
}
