/*
 * Represents a blood pressure reading from bp_data together with chart-only fields whose
 * annotations pair an SQL expression with a result name, such as max(systolic) named sys_max.
 * Lombok builds accessors and equality, with the six chart fields excluded from equals and
 * hashCode. clone gives a fresh checkDate Calendar, and getDate prefers checkDate, falling back to
 * the chart field checked.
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
 * 혈압 테이블에 대응되는 객체
 *
 * 혈압 (bp_data) 참고
 */
@Data
@EqualsAndHashCode(exclude = {"sysMax", "sysMin", "diaMax", "diaMin", "pulse", "checked"})
@ChartViewWhere(from = "bp_data ", dateField = "check_date")
public class BpData implements DtoData, InfoDate, ChartView, Serializable, Cloneable {

    protected Integer idx;
    protected Integer systolic;
    protected Integer diastolic;
    protected Float mean;
    protected Integer heartrate;
    protected Calendar checkDate;
    protected Integer recordType;
    protected Integer error;
    protected Integer userId;
    protected Calendar updated;

    // Extremes of systolic and diastolic pressure, taken from the annotated max and min
    // expressions rather than from single-row columns.
    @ChartViewField(field = "max(systolic)", name = "sys_max")
    Integer sysMax;
    @ChartViewField(field = "min(systolic)", name = "sys_min")
    Integer sysMin;
    @ChartViewField(field = "max(diastolic)", name = "dia_max")
    Integer diaMax;
    @ChartViewField(field = "min(diastolic)", name = "dia_min")
    Integer diaMin;
    @ChartViewField(field = "heartrate", name = "heartrate")
    Integer pulse;
    @ChartViewField(field = "check_date", reference = true, name = "checked")
    Calendar checked;

    @Override
    public Object clone() {
        try {
            BpData clone = (BpData) super.clone();
            // intValue unboxes idx, so cloning an object with a null idx throws
            // NullPointerException; checkDate below has the same requirement.
            clone.setIdx(getIdx().intValue());
            clone.setSystolic(getSystolic());
            clone.setDiastolic(getDiastolic());
            clone.setMean(getMean());
            clone.setHeartrate(getHeartrate());
            clone.setCheckDate((Calendar) getCheckDate().clone());
            clone.setRecordType(getRecordType());
            clone.setError(getError());
            clone.setUserId(clone.getUserId());
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    @Override
    public Calendar getDate() {
        // An object filled only through the chart fields has no checkDate, so the check_date value
        // held in checked is returned instead.
        if(getCheckDate() == null)
            return getChecked();
        return getCheckDate();
    }
}
