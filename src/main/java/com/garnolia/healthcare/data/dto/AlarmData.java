/*
 * Holds one alarm row: time, weekly repeat settings, type, enabled state, memo, owner and update
 * time, with Lombok generating accessors, equals and hashCode. clone copies the alarm time into a
 * new Calendar, and getDate exposes that time through the InfoDate contract.
 */
package com.garnolia.healthcare.data.dto;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Data;

/**
 * 알람 정보를 저장하는 테이블 정보에 대응되는 객체
 *
 * alarm_data 참고
 */

@Data
public class AlarmData implements DtoData, InfoDate, Serializable, Cloneable
{
    protected Integer idx;
    protected Calendar alarmDate;
    protected Boolean repeatWeekSetting;
    protected Byte repeatWeek;
    protected Integer alarmType;
    protected Boolean enable;
    protected String memo;
    protected Integer userId;
    protected Calendar updated;

    @Override
    public Object clone()
    {
        try
        {
            AlarmData clone = (AlarmData) super.clone();
            clone.setIdx(getIdx());
            // Cloning the Calendar keeps edits to the copy's alarm time off the original; a null
            // alarmDate throws a NullPointerException here.
            clone.setAlarmDate((Calendar) getAlarmDate().clone());
            clone.setRepeatWeekSetting(getRepeatWeekSetting());
            clone.setRepeatWeek(getRepeatWeek());
            clone.setAlarmType(getAlarmType());
            clone.setEnable(getEnable());
            clone.setMemo(getMemo());
            clone.setUserId(clone.getUserId());
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // Object.clone throws this only for classes that are not Cloneable, and this class is
            // Cloneable; if it does occur, the method returns null.
            return null;
        }
    }

    @Override
    public Calendar getDate()
    {
        return getAlarmDate();
    }
}
