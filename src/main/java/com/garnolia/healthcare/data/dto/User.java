/*
 * Plain data holder for an account (email, pw, login type, join and update times); Lombok's @Data
 * supplies the setters, equals and hashCode, and clone gives a copy with its own join-date
 * Calendar.
 */
package com.garnolia.healthcare.data.dto;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Data;

@Data
public class User implements DtoData, Serializable, Cloneable {
    protected Integer idx;

    protected String email;

    protected String pw;

    protected Integer loginType;

    protected Calendar joinDate;

    protected Calendar updated;


    public String getEmail() {
        return this.email;
    }

    public String getPw() {
        return this.pw;
    }

    public Integer getLoginType() {
        return this.loginType;
    }

    public Calendar getJoinDate() {
        return this.joinDate;
    }

    public Calendar getUpdated() {
        return this.updated;
    }

    @Override
    public Object clone() {
        try {
            // idx and joinDate must be non-null, or clone throws NullPointerException; updated
            // keeps the same Calendar instance as the original.
            User user = (User) super.clone();

            user.setIdx(getIdx().intValue());
            user.setEmail(getEmail());
            user.setPw(getPw());
            user.setLoginType(getLoginType());
            user.setJoinDate((Calendar) getJoinDate().clone());

            return user;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
