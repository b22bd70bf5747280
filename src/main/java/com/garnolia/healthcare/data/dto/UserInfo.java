/*
 * Holds a user's profile and settings (body measures, goals, units, login and sync times, device
 * address) on top of UserInfoTemp, with Lombok's @Data supplying accessors. clone copies the
 * fields one by one onto the object from super.clone and gives the three Calendars their own
 * copies.
 */
package com.garnolia.healthcare.data.dto;

import com.garnolia.healthcare.lifestyle.dto.UserInfoTemp;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Data;

@Data
public class UserInfo extends UserInfoTemp implements DtoData, Serializable, Cloneable {
    protected Integer idx;

    protected Float height;
    protected Float weight;
    protected Boolean gender;

    protected Integer userId;

    protected Calendar lastLogin;
    protected Calendar lastSync;

    protected Calendar age;
    protected String name;
    protected String email;
    protected Integer massUnit;
    protected Integer heightUnit;
    protected Integer stepGoal;
    protected Float goalWeight;
    protected Integer goalSleep;
    protected Calendar updated;
    protected String macAddress;

    @Override
    public Object clone() {
        try {
            // Each field is copied in its own try block so one failure does not stop the rest: for
            // example, a null lastSync makes getLastSync().clone() throw, the stack trace is
            // printed, lastSync keeps what super.clone set, and copying goes on with age.
            UserInfo userInfo = (UserInfo) super.clone();

            try {
                // intValue unboxes idx, so a null idx fails here and the clone keeps the idx from
                // super.clone.
                userInfo.setIdx(getIdx().intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setHeight(getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setWeight(getWeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setGender(getGender());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setUserId(getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The Calendars are cloned so later changes to the original's dates do not show in
                // the copy; a null date fails the same way as a null idx.
                userInfo.setLastLogin((Calendar) getLastLogin().clone());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setLastSync((Calendar) getLastSync().clone());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setAge((Calendar) getAge().clone());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setName(getName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setMassUnit(getMassUnit());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setHeightUnit(getHeightUnit());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setEmail(getEmail());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setStepGoal(getStepGoal());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setGoalSleep(getGoalSleep());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setGoalWeight(getGoalWeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                userInfo.setMacAddress(getMacAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // updated is not among the copied fields, so it keeps whatever super.clone set.
            return userInfo;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
