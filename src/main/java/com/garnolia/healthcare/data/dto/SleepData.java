/*
 * Holds one stored sleep record and tells the chart layer how to read it from sleep_data: the
 * class annotation gives the table, date column and daily condition, and each field annotation
 * maps a column or subquery to a chart field. getDate dates the record by its start, and clone
 * yields a copy with its own start and end Calendars.
 */
package com.garnolia.healthcare.data.dto;

import com.garnolia.healthcare.data.view.ChartView;
import com.garnolia.healthcare.data.view.annotations.ChartViewField;
import com.garnolia.healthcare.data.view.annotations.ChartViewWhere;
import com.garnolia.healthcare.utils.Utils;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(exclude = "sleepStart")
@ChartViewWhere(
    from = "sleep_data ",
    dateField = "sleep_start",
    daily = "start_date >= sleep_start\n" +
        "and\n" +
        "end_date <= \n" +
        "(select end_date from sleep_data\n" +
        "where\n" +
        " strftime('%%Y-%%m-%%d', end_date) >= strftime('%%Y-%%m-%%d', %s)\n" +
        " and flag & 0x4 = 0x4 order by end_date asc limit 1)",
    extra = "")
public class SleepData implements DtoData, InfoDate, ChartView, Serializable, Cloneable {
    @ChartViewField(field = "_id",
        name = "idx")
    protected Integer idx;
    @ChartViewField(field = "flag",
        name = "flag")
    protected Integer flag;
    @ChartViewField(field = "start_date",
        name = "start_date")
    protected Calendar startDate;
    @ChartViewField(field = "end_date",
        name = "end_date")
    protected Calendar endDate;
    @ChartViewField(field = "sound_sleep",
        name = "sound_sleep")
    protected Integer soundSleep;
    @ChartViewField(field = "light_sleep",
        name = "light_sleep")
    protected Integer lightSleep;
    @ChartViewField(field = "total_sleep_time",
        name = "total_sleep_time")
    protected Integer totalSleepTime;
    @ChartViewField(field = "wake_up",
        name = "wake_up")
    protected Integer wakeUp;
    @ChartViewField(field = "user_id",
        name = "user_id")
    protected Integer userId;
    @ChartViewField(field = "updated",
        name = "updated")
    protected Calendar updated;
    /**
     * A subquery rather than a column: the start_date of the row with flag bit 2 set on the same
     * calendar day as the ? parameter.
     */
    @ChartViewField(field = " (select start_date from sleep_data\n" +
        "where\n" +
        " strftime('%Y-%m-%d', start_date) = strftime('%Y-%m-%d', ?)\n" +
        " and flag & 0x02 = 0x02)",
        name = "sleep_start")
    Calendar sleepStart;

    // flag bits: 1 = light sleep, 2 = sleep start, 4 = sleep end
    public boolean isLightSleep() {
        // The null check makes a missing flag read as false; the two methods below do the same.
        return flag != null && Utils.isSet(flag, 1);
    }

    public boolean isStartSleep() {
        return flag != null && Utils.isSet(flag, 2);
    }

    public boolean isEndSleep() {
        return flag != null && Utils.isSet(flag, 4);
    }

    @Override
    public Integer getIdx() {
        return idx;
    }

    @Override
    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    @Override
    public Calendar getDate() {
        return getStartDate();
    }

    @Override
    public Object clone() {
        try {
            // The two Calendars are replaced by copies so editing the clone's dates leaves the
            // original alone; idx, startDate and endDate must be non-null, while updated and
            // sleepStart stay shared.
            SleepData sleepData = (SleepData) super.clone();

            sleepData.setIdx(getIdx().intValue());
            sleepData.setFlag(getFlag());
            sleepData.setStartDate((Calendar) getStartDate().clone());
            sleepData.setEndDate((Calendar) getEndDate().clone());
            sleepData.setSoundSleep(getSoundSleep());
            sleepData.setLightSleep(getLightSleep());
            sleepData.setTotalSleepTime(getTotalSleepTime());
            sleepData.setWakeUp(getWakeUp());
            sleepData.setUserId(getUserId());

            return sleepData;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
