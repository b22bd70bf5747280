/*
 * Binds the generic DAO base to the sleep_data table and SleepData rows. It supplies the column
 * list, the row and array factories, the exception type and the date column that the inherited
 * query code works with. getQueryTableCreate is static, so the table SQL can be built without a
 * DAO instance.
 */
package com.garnolia.healthcare.data.sdbc;

import android.util.Log;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.column.ColumnInt;
import com.garnolia.healthcare.data.dao.SleepDataDao;
import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.exception.SleepDataDaoException;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <pre>
 *================================
 *********************************
 *SleepDataDao 구현.
 *================================
 * </pre>
 */
public abstract class SleepDataDaoImplBase extends
        DaoImplBase<SleepData, SleepDataDaoException> implements SleepDataDao {

    /**
     * The name carries a trailing space and also serves as the Log tag in getQueryTableCreate.
     */
    private static final String TABLE_NAME = "sleep_data ";

    /**
     * Index into COLUMNS that getDateColumn reads; it is public, static and not final, so
     * reassigning it changes the date column for every instance.
     */
    public static int DATE_COLUMN = STARTDATE.getIndex();

    public SleepDataDaoImplBase(DBManagerBase dbManagerBase) {
        super(TABLE_NAME, dbManagerBase);
    }

    @Override
    public ArrayList<Column<?, ?, SleepData>> getColumns() {
        return COLUMNS;
    }

    @Override
    protected SleepDataDaoException createException(String s, Throwable e) {
        // A null cause selects the message-only constructor.
        if (e == null) {
            return new SleepDataDaoException(s);
        }
        return new SleepDataDaoException(s, e);
    }

    @Override
    protected SleepData[] createDtoList(int size) {
        return new SleepData[size];
    }

    @Override
    protected SleepData createDto() {
        return new SleepData();
    }

    @Override
    public Calendar findMaxUpdated(Integer userId) {
        // Latest UPDATED value for the user; the casts throw ClassCastException if those columns
        // are not of these types.
        return findCalendarMax(userId, (ColumnInt) USERID, (ColumnDateText) UPDATED);
    }

    /**
     * Table 생성.
     *
     * @return Table creation query string.
     */
    public static String getQueryTableCreate() {
        String queryTableCreate = getQueryTableCreate(TABLE_NAME, COLUMNS);
        Log.d(TABLE_NAME, "getQueryTableCreate : " + queryTableCreate);

        return queryTableCreate;
    }

    @Override
    protected ColumnDateText<SleepData> getDateColumn() {
        return (ColumnDateText<SleepData>) COLUMNS.get(DATE_COLUMN);
    }
}
