/*
 * Binds the generic DaoImplBase to the alarm_data table and AlarmData rows. It supplies the column
 * list, typed exception, row and array factories, date column, table-creation query and
 * latest-update lookup for DaoImplBase. The same table-name string, trailing space included, is
 * used as both the table name and the log tag.
 */
package com.garnolia.healthcare.data.sdbc;

import android.util.Log;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.column.ColumnInt;
import com.garnolia.healthcare.data.dao.AlarmDataDao;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.data.exception.AlarmDataDaoException;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class AlarmDataDaoImplBase extends DaoImplBase<AlarmData, AlarmDataDaoException> implements AlarmDataDao {

    /**
     * Index of ALARM_DATE, which getDateColumn uses to look up the date column in COLUMNS; this
     * requires COLUMNS to be ordered by column index.
     */
    public static int
        DATE_COLUMN = ALARM_DATE.getIndex();

    public AlarmDataDaoImplBase(DBManagerBase dbManagerBase) {
        super("alarm_data ", dbManagerBase);
    }

    @Override
    public ArrayList<Column<?, ?, AlarmData>> getColumns() {
        return COLUMNS;
    }

    /**
     * A null cause selects the message-only constructor.
     */
    @Override
    protected AlarmDataDaoException createException(String s, Throwable throwable) {
        if (throwable == null) return new AlarmDataDaoException(s);
        return new AlarmDataDaoException(s, throwable);
    }

    /**
     * These factories let the generic base build typed arrays and objects, which Java cannot
     * create from a type parameter.
     */
    @Override
    protected AlarmData[] createDtoList(int size) {
        return new AlarmData[size];
    }

    @Override
    protected AlarmData createDto() {
        return new AlarmData();
    }

    public static String getQueryTableCreate(){
        String queryTableCreate = DaoImplBase.getQueryTableCreate("alarm_data ", COLUMNS);
        Log.d("alarm_data ", "getQueryTableCreate : " + queryTableCreate);
        return queryTableCreate;
    }

    @Override
    public ColumnDateText<AlarmData> getDateColumn() {
        return (ColumnDateText<AlarmData>) COLUMNS.get(DATE_COLUMN);
    }

    @Override
    public Calendar findMaxUpdated(Integer integer) {
        return findCalendarMax(integer, (ColumnInt) USERID, (ColumnDateText) UPDATED);
    }
}
