/*
 * Holds one medicine record for a user: the medicine date, a medicineEat flag and the update time.
 * Lombok's @Data generates equals, hashCode and toString over all fields. getDate exposes
 * medicineDate through InfoDate, and clone returns a copy that has its own medicineDate Calendar.
 */
package com.garnolia.healthcare.data.dto;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Data;

@Data
public class MedicineData implements DtoData, InfoDate, Serializable, Cloneable {

    protected Integer idx;
    protected Calendar medicineDate;
    protected Boolean medicineEat;
    protected Integer userId;
    protected Calendar updated;

    @Override
    public Integer getIdx() {
        return idx;
    }

    @Override
    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public Calendar getMedicineDate() {
        return medicineDate;
    }

    public void setMedicineDate(Calendar medicineDate) {
        this.medicineDate = medicineDate;
    }

    public Boolean getMedicineEat() {
        return medicineEat;
    }

    public void setMedicineEat(Boolean medicineEat) {
        this.medicineEat = medicineEat;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Calendar getUpdated() {
        return updated;
    }

    public void setUpdated(Calendar updated) {
        this.updated = updated;
    }

    /**
     * Only medicineDate is copied deeply. super.clone has already copied every other field by
     * reference, the setter calls leave those values unchanged, and so updated is shared with the
     * original. idx and medicineDate must be non-null, otherwise the unboxing or the Calendar
     * clone throws NullPointerException.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            MedicineData copy = (MedicineData) super.clone();
            copy.setIdx(getIdx().intValue());
            copy.setMedicineDate((Calendar) getMedicineDate().clone());
            copy.setMedicineEat(getMedicineEat());
            copy.setUserId(copy.getUserId());
            object = copy;
        } catch (CloneNotSupportedException e) {

        }

        return object;
    }

    /**
     * Reports medicineDate as this record's InfoDate date.
     */
    @Override
    public Calendar getDate() {
        return getMedicineDate();
    }
}
