/*
 * Holds one activity record keyed by checkDate: activity, calories, active and idle durations,
 * maximum steps and update time. It also serves as a chart row through ChartView. The class and
 * field annotations attach query fragments that name the ped_data table with check_date as its
 * date column, and they map steps to sum(activity) and checked to check_date. getDate prefers
 * checkDate and falls back to checked, so both a stored record and a chart row report a date.
 */
package com.garnolia.healthcare.data.dto;

import com.garnolia.healthcare.data.view.ChartView;
import com.garnolia.healthcare.data.view.annotations.ChartViewField;
import com.garnolia.healthcare.data.view.annotations.ChartViewWhere;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because steps and checked are excluded from equals and hashCode, two records with identical
 * stored fields compare equal even when only one of them carries aggregated chart values.
 */
@ChartViewWhere(from = "ped_data ", dateField = "check_date")
@Data
@EqualsAndHashCode(exclude = {"steps", "checked"})
public class PedData implements DtoData, InfoDate, ChartView, Serializable, Cloneable {

    protected Integer idx;
    protected Calendar checkDate;
    protected Integer activity;
    protected Integer calorie;
    protected Float totalActive;
    protected Integer activeTime;
    protected Integer longestActive;
    protected Integer longestIdle;
    protected Integer userId;
    protected Integer maxSteps;
    protected Calendar updated;
    // Receives the aggregated sum(activity) value; it is declared Float, unlike the Integer
    // activity field it sums.
    @ChartViewField(field = "sum(activity)", name = "steps")
    Float steps;
    // Holds check_date for chart rows, where checkDate may stay unset; getDate falls back to this
    // field in that case.
    @ChartViewField(field = "check_date", name = "checked", reference = true)
    Calendar checked;

    @Override
    public Integer getIdx() {
        return idx;
    }

    @Override
    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public Calendar getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(Calendar checkDate) {
        this.checkDate = checkDate;
    }

    public Integer getActivity() {
        return activity;
    }

    public void setActivity(Integer activity) {
        this.activity = activity;
    }

    public Integer getCalorie() {
        return calorie;
    }

    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }

    public Float getTotalActive() {
        return totalActive;
    }

    public void setTotalActive(Float totalActive) {
        this.totalActive = totalActive;
    }

    public Integer getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(Integer activeTime) {
        this.activeTime = activeTime;
    }

    public Integer getLongestActive() {
        return longestActive;
    }

    public void setLongestActive(Integer longestActive) {
        this.longestActive = longestActive;
    }

    public Integer getLongestIdle() {
        return longestIdle;
    }

    public void setLongestIdle(Integer longestIdle) {
        this.longestIdle = longestIdle;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getMaxSteps() {
        return maxSteps;
    }

    public void setMaxSteps(Integer maxSteps) {
        this.maxSteps = maxSteps;
    }

    public Calendar getUpdated() {
        return updated;
    }

    public void setUpdated(Calendar updated) {
        this.updated = updated;
    }

    public Float getSteps() {
        return steps;
    }

    public void setSteps(Float steps) {
        this.steps = steps;
    }

    public Calendar getChecked() {
        return checked;
    }

    public void setChecked(Calendar checked) {
        this.checked = checked;
    }

    // Only checkDate is copied deeply. Every other field, including updated, steps and checked,
    // keeps the reference that super.clone copied, and the setter calls assign the same values
    // again. idx and checkDate must be non-null, so a row that has only checked set throws
    // NullPointerException here. The method returns null only on CloneNotSupportedException, which
    // cannot occur because the class implements Cloneable.
    @Override
    public Object clone() {
        Object object = null;
        try {
            PedData copy = (PedData) super.clone();
            copy.setIdx(getIdx().intValue());
            copy.setCheckDate((Calendar) getCheckDate().clone());
            copy.setActivity(getActivity());
            copy.setCalorie(getCalorie());
            copy.setTotalActive(getTotalActive());
            copy.setActiveTime(getActiveTime());
            copy.setLongestActive(getLongestActive());
            copy.setLongestIdle(getLongestIdle());
            copy.setUserId(getUserId());
            copy.setMaxSteps(getMaxSteps());
            object = copy;
        } catch (CloneNotSupportedException e) {

        }

        return object;
    }

    // Example: a chart row with checkDate null and checked set returns checked, while a stored
    // record with both fields set returns checkDate.
    @Override
    public Calendar getDate() {
        if (getCheckDate() == null) {
            return getChecked();
        } else {
            return getCheckDate();
        }
    }
}
