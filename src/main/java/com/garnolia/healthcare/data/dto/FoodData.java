/*
 * Holds one food record for a user: eating time, name, memo, picture reference, meal type, satiety
 * and update time. Lombok's @Data generates equals, hashCode and toString over all fields. getDate
 * exposes eatDate through InfoDate, and clone returns a copy that has its own eatDate Calendar.
 */
package com.garnolia.healthcare.data.dto;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Data;

@Data
public class FoodData implements DtoData, InfoDate, Serializable, Cloneable {

    protected Integer idx;
    protected Calendar eatDate;
    protected String memo;
    protected String name;
    protected String pic;
    private Integer mealType;
    private Integer satiety;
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

    public Calendar getEatDate() {
        return eatDate;
    }

    public void setEatDate(Calendar eatDate) {
        this.eatDate = eatDate;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Integer getMealType() {
        return mealType;
    }

    public void setMealType(Integer mealType) {
        this.mealType = mealType;
    }

    public Integer getSatiety() {
        return satiety;
    }

    public void setSatiety(Integer satiety) {
        this.satiety = satiety;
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
     * super.clone has already copied every field by reference, and the setter calls below assign
     * those same values again, so only eatDate gets a new Calendar and updated stays shared with
     * the original. Both idx and eatDate must be non-null, or the unboxing or the Calendar clone
     * throws NullPointerException. The method returns null only on CloneNotSupportedException,
     * which super.clone does not raise here because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            FoodData copy = (FoodData) super.clone();
            copy.setIdx(getIdx().intValue());
            copy.setEatDate((Calendar) getEatDate().clone());
            copy.setMemo(getMemo());
            copy.setName(getName());
            copy.setPic(getPic());
            copy.setMealType(getMealType());
            copy.setSatiety(getSatiety());
            copy.setUserId(getUserId());
            object = copy;
        } catch (CloneNotSupportedException e) {

        }

        return object;
    }

    /**
     * Gives the eating time as the record's date, so code that works through InfoDate sees when
     * the food was eaten.
     */
    @Override
    public Calendar getDate() {
        return getEatDate();
    }
}
