/*
 * Binds the generic DAO base to the weight_data table and WeightData rows. It supplies the
 * columns, the row and array factories, the exception type and CHECKDATE as the date column used
 * by inherited range and chart queries. findMaxUpdated looks up a user's latest UPDATED value
 * through the inherited findCalendarMax.
 */
package com.garnolia.healthcare.data.sdbc;

import android.util.Log;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.column.ColumnInt;
import com.garnolia.healthcare.data.dao.WeightDataDao;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.WeightDataDaoException;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <pre>
 *================================
 *********************************
 *WeightDataDao 구현.
 *================================
 * </pre>
 */
public abstract class WeightDataDaoImplBase extends DaoImplBase<WeightData, WeightDataDaoException> implements WeightDataDao {

    /**
     * The name keeps a trailing space and also serves as the Log tag in getQueryTableCreate.
     */
    private static final String TABLE_NAME = "weight_data ";

    /**
     * CHECKDATE's index in COLUMNS, the same column WeightDataDaoImpl orders by. It is public and
     * not final, so reassigning it changes getDateColumn.
     */
    public static int DATE_COLUMN = CHECKDATE.getIndex();

    /**
     * Constructor.
     *
     * @param dbManagerBase Sqlite manager.
     */
    public WeightDataDaoImplBase(DBManagerBase dbManagerBase) {
        super(TABLE_NAME, dbManagerBase);
    }

    @Override
    public ArrayList<Column<?, ?, WeightData>> getColumns() {
        return COLUMNS;
    }

    @Override
    protected WeightDataDaoException createException(String s, Throwable e) {
        // A null cause selects the message-only constructor.
        if (e == null) {
            return new WeightDataDaoException(s);
        }
        return new WeightDataDaoException(s, e);
    }

    @Override
    protected WeightData[] createDtoList(int size) {
        return new WeightData[size];
    }

    @Override
    protected WeightData createDto() {
        return new WeightData();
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
    protected ColumnDateText<WeightData> getDateColumn() {
        // Throws ClassCastException if the column at DATE_COLUMN is not a ColumnDateText.
        return (ColumnDateText<WeightData>)COLUMNS.get(DATE_COLUMN);
    }

    @Override
    public Calendar findMaxUpdated(Integer userId) {
        // The casts fix the user and date column types findCalendarMax expects, and they throw
        // ClassCastException if USERID or UPDATED is of another type.
        return findCalendarMax(userId, (ColumnInt) USERID, (ColumnDateText) UPDATED);
    }

}
