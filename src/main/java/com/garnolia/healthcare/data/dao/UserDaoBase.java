/*
 * Defines the user table's name and its column objects as shared interface constants, each column
 * built with the one before it as a constructor argument, ending in a list of all six in
 * declaration order. Only the updated column supplies a schema-upgrade clause.
 */
package com.garnolia.healthcare.data.dao;

import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.column.ColumnIdx;
import com.garnolia.healthcare.data.column.ColumnInt;
import com.garnolia.healthcare.data.column.ColumnText;
import com.garnolia.healthcare.data.dto.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

interface UserDaoBase extends DataDaoBase<User>
{
    /**
     * The trailing space lets the name be concatenated straight into SQL text.
     */
    String TABLE = "user ";

    Column IDX = new ColumnIdx();

    Column JOINDATE = new ColumnDateText("join_date", IDX)
            .setNotNullable();

    Column EMAIL = new ColumnText("email", JOINDATE)
            .setNotNullable();

    Column PW = new ColumnText("pw", EMAIL)
            .setNotNullable();

    Column LOGINTYPE = new ColumnInt("login_type", PW);

    Column UPDATED = new ColumnDateText("updated", LOGINTYPE)
    {
        @Override
        public String getUpdateQuery(int version)
        {
            String query = "";
            switch (version)
            {
                case 1:
                    // For schema version 1 this yields an add column clause whose default is the
                    // current time converted through convertToDbData, so existing rows get a
                    // non-null value.
                    query += " add column " + getName() + " " + getType() + " not null default '" + convertToDbData(GregorianCalendar.getInstance()) + "'";
                    break;
            }
            // Every other version produces an empty string, which is reported as null.
            return query.isEmpty() ? null : query;
        }
    }.setNotNullable();

    ArrayList<Column<?, ?, User>> COLUMNS = new ArrayList(Arrays.asList(
            IDX,
            JOINDATE,
            EMAIL,
            PW,
            LOGINTYPE,
            UPDATED
    ));
}
