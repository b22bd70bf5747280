/*
 * Blood-pressure DAO that adds value queries to the bp_data base class. It provides the max and
 * min of the systolic and diastolic columns over a date range, a lookup of rows between two dates
 * that have no error flag set, and chart queries returning either BpData or BpChartOutline rows
 * through one shared findChartView helper.
 */
package com.garnolia.healthcare.data.sdbc;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.dao.BpDataDao;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.view.BpChartOutline;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class BpDataDaoImpl extends BpDataDaoImplBase implements BpDataDao {

    public BpDataDaoImpl(DBManagerBase dbManagerBase) {
        super(dbManagerBase);
    }

    /**
     * Passes the column name to the shared findValueMax, keeping the end-then-start argument
     * order.
     */
    @Override
    public int findSystolicMax(Calendar end, Calendar start) {
        return findValueMax(SYSTOLIC.getName(), end, start);
    }

    @Override
    public int findSystolicMin(Calendar end, Calendar start) {
        return findValueMin(SYSTOLIC.getName(), end, start);
    }

    @Override
    public int findDiastolicMax(Calendar end, Calendar start) {
        return findValueMax(DIASTOLIC.getName(), end, start);
    }

    @Override
    public BpData[] findByWhereNonError(Calendar end, Calendar start) throws SqliteBaseException {
        // Appended after the date condition, so it starts with AND; rows whose error value is null
        // or zero are kept.
        String where = " AND (" + ERROR + " is null or " + ERROR + " = 0)";

        // Each side compares the date column expression with strftime('%s', ?), which is SQLite's
        // conversion of the bound date string to Unix epoch seconds.
        String string = getDateColumnToQueryString() +
                    "<strftime('%s',?) AND " +
                getDateColumnToQueryString() +
                    ">strftime('%s',?)";

        // Order matters: end binds the first placeholder (date < end) and start binds the second
        // (date > start). Both bounds are exclusive.
        String[] args = new String[] {
            convertCalendarToString(end),
            convertCalendarToString(start)
        };

        return findByWhere(string + where, args);
    }

    @Override
    public int findDiastolicMin(Calendar end, Calendar start) {
        return findValueMin(DIASTOLIC.getName(), end, start);
    }

    @Override
    public ArrayList<BpData> findChartView(Calendar calendar, Utils.ViewState viewState) throws SqliteBaseException {
        return (ArrayList<BpData>) findChartView(calendar, viewState, BpData.class);
    }

    @Override
    public ArrayList<BpChartOutline> findChartOutline(Calendar calendar, Utils.ViewState viewState) throws SqliteBaseException {
        return (ArrayList<BpChartOutline>) findChartView(calendar, viewState, BpChartOutline.class);
    }
}
