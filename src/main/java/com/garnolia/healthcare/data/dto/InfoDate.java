/*
 * Single accessor through which the record types expose their date.
 */
package com.garnolia.healthcare.data.dto;

import java.util.Calendar;

public interface InfoDate {
    public Calendar getDate();
}
