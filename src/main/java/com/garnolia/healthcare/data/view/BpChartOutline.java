/*
 * Maps a blood-pressure chart row over BpData: the class annotation names table bp_data and date
 * column check_date, and each field pairs a SQL expression with its result alias.
 */
package com.garnolia.healthcare.data.view;

import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.view.annotations.ChartViewField;
import com.garnolia.healthcare.data.view.annotations.ChartViewWhere;

import java.util.Calendar;

import lombok.Data;
import lombok.EqualsAndHashCode;

@ChartViewWhere(from = "bp_data ",
        dateField = "check_date", extra = "")
@Data
@EqualsAndHashCode(callSuper = true)
public class BpChartOutline extends BpData {
    @ChartViewField(field = "systolic", name = "systolic")
    Integer systolic;
    @ChartViewField(field = "diastolic", name = "diastolic")
    Integer diastolic;
    @ChartViewField(field = "heartrate", name = "heartrate")
    Integer heartrate;
    /**
     * Unlike the raw readings above, the date is aggregated with max(), giving the latest
     * check_date.
     */
    @ChartViewField(field = "max(check_date)", name = "check_date")
    Calendar checkDate;
}
