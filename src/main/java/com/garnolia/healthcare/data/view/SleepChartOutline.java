package com.garnolia.healthcare.data.view;

import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.view.annotations.ChartViewField;
import com.garnolia.healthcare.data.view.annotations.ChartViewWhere;

import java.util.Calendar;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * view for Sleep Data<br>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ChartViewWhere(dateField = "sleep_start", extra = "",
        daily = "start_date >= sleep_start\n" +
                "and\n" +
                "end_date <= \n" +
                "(select end_date from sleep_data\n" +
                "where\n" +
                " strftime('%%Y-%%m-%%d', end_date) >= strftime('%%Y-%%m-%%d', %s)\n" +
                " and flag & 0x4 = 0x4 order by end_date asc limit 1)",
        from = "sleep_data ")
public class SleepChartOutline extends SleepData {

    /**
     * start sleep time
     */
    @ChartViewField(field = "min(start_date)", name = "start_date")
    protected Calendar startDate;
    /**
     * end sleep time
     */
    @ChartViewField(field = "max(end_date)", name = "end_date")
    protected Calendar endDate;
    /**
     * total sub sleep sound duration
     */
    @ChartViewField(field = "max(sound_sleep)", name = "sound_sleep")
    protected Integer soundSleep;
    /**
     * total sub sleep light duration
     */
    @ChartViewField(field = "max(light_sleep)", name = "light_sleep")
    protected Integer lightSleep;
    /**
     * Total sleep time uses max() like the other durations, not a sum. The daily clause writes %
     * as %% and keeps a %s slot, so it must go through Java string formatting first. The
     * sleep_start field uses a single % and a ? bind, so it must not be formatted, or its strftime
     * patterns would break.
     */
    @ChartViewField(field = "max(total_sleep_time)", name = "total_sleep_time")
    protected Integer totalSleepTime;
    /**
     * total sub wake duration
     */
    @ChartViewField(field = "max(wake_up)", name = "wake_up")
    protected Integer wakeUp;
    /**
     * user id
     */
    @ChartViewField(field = "user_id", name = "user_id")
    protected Integer userId;

    /**
     * updated (query update time) field is the latest modified time
     */
    @ChartViewField(field = "max(updated)", name = "updated")
    protected Calendar updated;

    /**
     * A sleep_start mean the start sleep data.
     */
    @ChartViewField(field = " (select start_date from sleep_data\n" +
            "where\n" +
            " strftime('%Y-%m-%d', start_date) = strftime('%Y-%m-%d', ?)\n" +
            " and flag & 0x02 = 0x02)", name = "sleep_start")
    Calendar sleepStart;
}
