/*
 * Receives the year, month and day chosen in a date picker.
 */
package com.garnolia.healthcare.base.callback;

public interface DatePickListener {
    void onDateSelected(int year, int month, int day);
}
