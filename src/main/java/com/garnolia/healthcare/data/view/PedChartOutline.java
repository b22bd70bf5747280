/*
 * Maps a pedometer chart row over PedData, reading from ped_data with check_date as the date
 * column; each field pairs an aggregate SQL expression with its result alias.
 */
package com.garnolia.healthcare.data.view;

import com.garnolia.healthcare.data.dto.PedData;
import com.garnolia.healthcare.data.view.annotations.ChartViewField;
import com.garnolia.healthcare.data.view.annotations.ChartViewWhere;

import java.util.Calendar;

import lombok.Data;
import lombok.EqualsAndHashCode;

@ChartViewWhere(from = "ped_data ",
        dateField = "check_date", extra = "")
@Data
@EqualsAndHashCode(callSuper = false)
public class PedChartOutline extends PedData {
    /**
     * Activity and calorie are summed across the rows aggregated together, while every other
     * counter below keeps only its maximum.
     */
    @ChartViewField(field = "sum(activity)", name = "activity")
    Integer activity;
    @ChartViewField(field = "sum(calorie)", name = " calorie")
    Integer calorie;
    @ChartViewField(field = "max(total_active)", name = "total_active")
    Float totalActive;
    @ChartViewField(field = "max(active_time)", name = "active_time")
    Integer activeTime;
    @ChartViewField(field = "max(longest_active)", name = "longest_active")
    Integer longestActive;
    @ChartViewField(field = "max(longest_idle)", name = "longest_idle")
    Integer longestIdle;
    @ChartViewField(field = "max(max_steps)", name = "max_steps")
    Integer maxSteps;
    /**
     * max() here yields the newest check_date among those rows.
     */
    @ChartViewField(field = "max(check_date)", name = "check_date")
    Calendar checkDate;
}
