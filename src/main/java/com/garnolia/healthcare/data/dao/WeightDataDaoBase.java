/*
 * Declares the weight_data table name, six column constants chained each to the previous one, and
 * the COLUMNS list in that order. All but idx are set not nullable, check_date is also unique, and
 * updated supplies the only upgrade clause.
 */
package com.garnolia.healthcare.data.dao;

import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.column.ColumnFloatInt;
import com.garnolia.healthcare.data.column.ColumnIdx;
import com.garnolia.healthcare.data.column.ColumnInt;
import com.garnolia.healthcare.data.dto.WeightData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

interface WeightDataDaoBase extends DataDaoBase<WeightData>
{
    String TABLE = "weight_data ";

    Column IDX = new ColumnIdx();

    /**
     * Uniqueness here covers check_date alone, independent of user_id.
     */
    Column CHECKDATE = new ColumnDateText("check_date", IDX)
            .setNotNullable()
            .setUnique();

    Column WEIGHT = new ColumnFloatInt("weight", CHECKDATE)
            .setNotNullable();

    Column MASS_UNIT = new ColumnInt("mass_unit", WEIGHT)
            .setNotNullable();

    Column USERID = new ColumnInt("user_id", MASS_UNIT)
            .setNotNullable();

    Column UPDATED = new ColumnDateText("updated", USERID)
    {
        @Override
        public String getUpdateQuery(int version)
        {
            String query = "";
            switch (version)
            {
                case 3:
                    // Schema version 3 yields an add column clause defaulting to the current time;
                    // any other version yields null.
                    query += " add column " + getName() + " " + getType() + " not null default '" + convertToDbData(GregorianCalendar.getInstance()) + "'";
                    break;
            }
            return query.isEmpty() ? null : query;
        }

    }.setNotNullable();

    ArrayList<Column<?, ?, WeightData>> COLUMNS = new ArrayList(Arrays.asList(
            IDX,
            CHECKDATE,
            WEIGHT,
            MASS_UNIT,
            USERID,
            UPDATED
            ));
}
