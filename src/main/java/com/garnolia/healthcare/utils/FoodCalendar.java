/*
 * Keeps a process-wide, in-memory map from a day number to a fullness code, tells one registered
 * listener of each stored value, and counts a month's entries of a given code through the
 * database. A day number is the millisecond time of the calendar returned by
 * Utils.getNewClearTime, divided by Utils.ONE_DAY_MILISEC. putData turns that number back into a
 * Calendar for the listener.
 */
package com.garnolia.healthcare.utils;

import android.util.SparseArray;

import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.exception.SqliteBaseException;

import java.util.Calendar;

public class FoodCalendar {
    private static final SparseArray<Integer> DATA          = new SparseArray<Integer>();
    private static       FoodCalendarListener listener      = null;



    public interface FoodCalendarListener {
        void onFoodStateUpdated(Calendar date, int fullness);
    }

    public static void putData(Calendar cal, int fullness) {
        long time = Utils.getNewClearTime(cal).getTimeInMillis();
        // For example, with 86,400,000 ms per day, a time of 172,800,000 gives key 2; the quotient
        // is cast to int to serve as the SparseArray key.
        int key = (int) ( time/ Utils.ONE_DAY_MILISEC);

        putData(key, fullness);
    }

    public static void putData(int key, int fullness) {
        DATA.put(key, fullness);

        Calendar dummy = Calendar.getInstance();

        // The long constant prevents int overflow. Key 25 times 86400000 is 2,160,000,000, which is
        // above Integer.MAX_VALUE.
        dummy.setTimeInMillis(key * Utils.ONE_DAY_MILISEC);

        notify(dummy, fullness);
    }

    public static Integer getData(Calendar cal) {
        long time = Utils.getNewClearTime(cal).getTimeInMillis();
        final int key = (int) ( time/ Utils.ONE_DAY_MILISEC);
        return getData(key);
    }

    public static Integer getData(int key) {
        // Returns null for a day with no stored value, so callers must check before unboxing.
        return DATA.get(key);
    }

    private static int getCountOnMonth(Calendar baseCalendar, int fullness) {
        Calendar begin = Utils.getNewClearTime(baseCalendar);
        Calendar end = (Calendar) begin.clone();

        begin.set(Calendar.DAY_OF_MONTH, 1);
        // The range runs from day 1 to the month's actual last day, for example 1 to 30 for a
        // 30-day month.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));

        int count = 0;
        try {
            count = DataManager.getAndroidDataManager().getFoodCount(end, begin, fullness);
        } catch (SqliteBaseException e) {
            // A database failure is logged and reported as a count of 0.
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Code 2 counts less days, 1 counts full days and 0 counts normal days, as these three
     * wrappers pass.
     */
    public static int getLessCountOnMonth(Calendar baseCalendar) {
        return getCountOnMonth(baseCalendar, 2);
    }

    public static int getFullCountOnMonth(Calendar baseCalendar) {
        return getCountOnMonth(baseCalendar, 1);
    }

    public static int getNormalCountOnMonth(Calendar baseCalendar) {
        return getCountOnMonth(baseCalendar, 0);
    }

    public static void setListener(FoodCalendarListener listener) {
        // The listener is swapped and called under the same lock, so it cannot be replaced while a
        // notification runs; the callback itself runs while the lock is held.
        synchronized (DATA) {
            FoodCalendar.listener = listener;
        }
    }

    public static void notify(Calendar cal, int full) {
        synchronized (DATA) {
            if (listener != null) {
                listener.onFoodStateUpdated(cal, full);
            }
        }
    }


}
