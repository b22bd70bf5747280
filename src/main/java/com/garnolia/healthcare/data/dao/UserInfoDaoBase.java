/*
 * Declares the user_info table name and its seventeen column constants, each built with the
 * previous column as a constructor argument, and collects them all in declaration order in
 * COLUMNS. Apart from idx, last_sync, last_login and mac_address, which carry no such marking
 * here, every column is set not nullable, and user_id is also unique.
 */
package com.garnolia.healthcare.data.dao;

import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.column.ColumnFlagInt;
import com.garnolia.healthcare.data.column.ColumnFloatInt;
import com.garnolia.healthcare.data.column.ColumnIdx;
import com.garnolia.healthcare.data.column.ColumnInt;
import com.garnolia.healthcare.data.column.ColumnText;
import com.garnolia.healthcare.data.dto.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

interface UserInfoDaoBase extends DataDaoBase<UserInfo>
{
    String TABLE = "user_info ";

    Column IDX = new ColumnIdx();

    Column LASTSYNC = new ColumnDateText("last_sync", IDX);

    Column LASTLOGIN = new ColumnDateText("last_login", LASTSYNC);

    Column HEIGHT = new ColumnFloatInt("height", LASTLOGIN)
            .setNotNullable();

    Column WEIGHT = new ColumnFloatInt("weight", HEIGHT)
            .setNotNullable();

    Column GENDER = new ColumnFlagInt("gender", WEIGHT)
            .setNotNullable();

    /**
     * Age is stored as a date-text column like the timestamps, not as an integer.
     */
    Column AGE = new ColumnDateText("age", GENDER)
            .setNotNullable();

    Column NAME = new ColumnText("name", AGE)
            .setNotNullable();

    Column EMAIL = new ColumnText("email", NAME)
            .setNotNullable();

    Column MASSUNIT = new ColumnInt("mass_unit", EMAIL)
            .setNotNullable();

    Column HEIGHTUNIT = new ColumnInt("height_unit", MASSUNIT)
            .setNotNullable();

    Column STEPGOAL = new ColumnInt("step_goal", HEIGHTUNIT)
            .setNotNullable();

    Column GOALSLEEP = new ColumnInt("goal_sleep", STEPGOAL)
            .setNotNullable();

    Column GOALWEIGHT = new ColumnFloatInt("goal_weight", GOALSLEEP)
            .setNotNullable();

    /**
     * Being unique as well as not nullable, user_id can appear on at most one user_info row, even
     * though findWhereUserInfoUserEquals returns an array.
     */
    Column USERID = new ColumnInt("user_id", GOALWEIGHT)
            .setNotNullable()
            .setUnique();

    Column UPDATED = new ColumnDateText("updated", USERID)
    {
        @Override
        public String getUpdateQuery(int version)
        {
            String query = "";
            switch (version)
            {
                case 3:
                    // Only schema version 3 produces an add column clause, defaulting existing
                    // rows to the current time via convertToDbData; every other version gives
                    // null.
                    query += " add column " + getName() + " " + getType() + " not null default '" + convertToDbData(GregorianCalendar.getInstance()) + "'";
                    break;
            }
            return query.isEmpty() ? null : query;
        }

    }.setNotNullable();

    /**
     * Declared after updated and not marked not nullable, so a row may hold no MAC address.
     */
    Column MACADDRESS = new ColumnText("mac_address", UPDATED);

    ArrayList<Column<?, ?, UserInfo>> COLUMNS = new ArrayList(Arrays.asList(
            IDX,
            LASTSYNC    ,
            LASTLOGIN,
            HEIGHT,
            WEIGHT,
            GENDER,
            AGE,
            NAME,
            EMAIL,
            MASSUNIT,
            HEIGHTUNIT,
            STEPGOAL,
            GOALSLEEP,
            GOALWEIGHT,
            USERID,
            UPDATED,
            MACADDRESS
            ));
}
