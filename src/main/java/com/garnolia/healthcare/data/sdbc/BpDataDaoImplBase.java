/*
 * Binds the generic DaoImplBase to the bp_data table and BpData rows. It supplies the column list,
 * typed exception, row and array factories, check-date column, table-creation query and
 * latest-update lookup.
 */
package com.garnolia.healthcare.data.sdbc;

import android.util.Log;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.column.ColumnInt;
import com.garnolia.healthcare.data.dao.BpDataDao;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.exception.BpDataDaoException;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class BpDataDaoImplBase extends DaoImplBase<BpData, BpDataDaoException> implements BpDataDao {

    /**
     * Index of CHECKDATE in COLUMNS. getDateColumn casts the entry found there to ColumnDateText,
     * so that entry must be a date-text column.
     */
    public static int
        DATE_COLUMN = CHECKDATE.getIndex();

    public BpDataDaoImplBase(DBManagerBase dbManagerBase) {
        super("bp_data ", dbManagerBase);
    }

    @Override
    public ArrayList<Column<?, ?, BpData>> getColumns() {
        return COLUMNS;
    }

    @Override
    protected BpDataDaoException createException(String s, Throwable throwable) {
        if (throwable == null) return new BpDataDaoException(s);
        return new BpDataDaoException(s, throwable);
    }

    @Override
    protected BpData createDto() {
        return new BpData();
    }

    @Override
    protected BpData[] createDtoList(int size) {
        return new BpData[size];
    }

    /**
     * Builds the create query from the same COLUMNS list the DAO reads with, and logs it under the
     * table name.
     */
    public static String getQueryTableCreate(){
        String queryTableCreate = DaoImplBase.getQueryTableCreate("bp_data ", COLUMNS);
        Log.d("bp_data ", "getQueryTableCreate : " + queryTableCreate);
        return queryTableCreate;
    }

    @Override
    protected ColumnDateText<BpData> getDateColumn() {
        return (ColumnDateText<BpData>) COLUMNS.get(DATE_COLUMN);
    }

    /**
     * Asks findCalendarMax for the largest UPDATED value, matching the given integer against the
     * USERID column.
     */
    @Override
    public Calendar findMaxUpdated(Integer integer) {
        return findCalendarMax(integer, (ColumnInt) USERID, (ColumnDateText) UPDATED);
    }

}
