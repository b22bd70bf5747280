/*
 * Serves sleep statistics and range lookups on the sleep_data table. The min, max and average
 * finders pass a column name and a Calendar range to inherited helpers, and the chart methods pass
 * a row class to the inherited findChartView. getMergeSleepData and findWhereDate build the same
 * two subqueries over records ending within [startMax, endMax]. The first sums the matching rows
 * into one record, and the second returns them all.
 */
package com.garnolia.healthcare.data.sdbc;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.dao.SleepDataDao;
import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.view.SleepChartOutline;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <pre>
 * ================================
 * ********************************
 * SleepDataDao 구현.
 * ================================
 * </pre>
 */

public class SleepDataDaoImpl extends SleepDataDaoImplBase implements
        SleepDataDao {

    public SleepDataDaoImpl(DBManagerBase dbManagerBase) {
        super(dbManagerBase);
    }

    @Override
    public int findSoundSleepMin(Calendar endCal, Calendar startCal) {
        // Each finder passes its column name and the range, end first, to the matching inherited
        // helper and returns that helper's result as is.
        return findValueMin(SOUNDSLEEP.getName(), endCal, startCal);
    }

    @Override
    public int findSoundSleepMax(Calendar endCal, Calendar startCal) {
        return findValueMax(SOUNDSLEEP.getName(), endCal, startCal);
    }

    @Override
    public int findSoundSleepAvg(Calendar endCal, Calendar startCal) {
        return findValueAvg(SOUNDSLEEP.getName(), endCal, startCal);
    }

    @Override
    public int findTotalSleepTimeMin(Calendar endCal, Calendar startCal) {
        return findValueMin(TOTALSLEEPTIME.getName(), endCal, startCal);
    }

    @Override
    public int findTotalSleepTimeMax(Calendar endCal, Calendar startCal) {
        return findValueMax(TOTALSLEEPTIME.getName(), endCal, startCal);
    }

    @Override
    public int findTotalSleepTimeAvg(Calendar endCal, Calendar startCal) {
        return findValueAvg(TOTALSLEEPTIME.getName(), endCal, startCal);
    }

    /**
     * Takes the smallest IDX value in the range rather than a date column; findLastEndSleep takes
     * the largest.
     */
    @Override
    public int findFirstStartSleep(Calendar endCal, Calendar startCal) {
        // 취침시간
        return findValueMin(IDX.getName(), endCal, startCal);
    }

    @Override
    public int findLastEndSleep(Calendar endCal, Calendar startCal) {
        // 기상시간
        return findValueMax(IDX.getName(), endCal, startCal);
    }

    @Override
    public SleepData getMergeSleepData(Calendar endMax, Calendar startMax) throws SqliteBaseException {
        // Earliest derived start time: each row's end_date minus total_sleep_time minutes,
        // formatted back as text. For example, an end of 07:00:00 with 420 minutes is 25200
        // seconds earlier, 00:00:00. The range values are written into the SQL text rather than
        // bound.
        String subQueryEndDate = "select min(strftime('%Y-%m-%d %H:%M:%S', CAST(strftime('%s', "+ENDDATE.getName()+") AS INT) - ("+TOTALSLEEPTIME.getName()+" * 60), 'unixepoch'))\n" +
                "from "+getName()+"\n" +
                "where strftime('%s', "+ENDDATE.getName()+") >= strftime('%s', '"+convertCalendarToString(startMax)+"')\n" +
                "and strftime('%s', "+ENDDATE.getName()+") <= strftime('%s', '"+convertCalendarToString(endMax)+"')";

        // Latest end_date in the same window among rows whose flag has bit value 4 set.
        String subQueryStartDate = "select max("+ENDDATE.getName()+") from "+getName()+"\n" +
                "where "+FLAG.getName()+" & 4 > 0\n" +
                "and strftime('%s', "+ENDDATE.getName()+") >= strftime('%s', '"+convertCalendarToString(startMax)+"')\n" +
                "and strftime('%s', "+ENDDATE.getName()+") <= strftime('%s', '"+convertCalendarToString(endMax)+"')";

        // Outer filter: at or before endMax, flag bit 4 set, ending no later than the latest
        // flagged end and starting no earlier than the earliest derived start. The last two are
        // plain text comparisons with the subquery results.
        StringBuilder whereInflate = new StringBuilder();
        whereInflate.append("strftime('%s', ").append(ENDDATE.getName()).append(") <= strftime('%s', '").append(convertCalendarToString(endMax)).append("')\n");
        whereInflate.append("and ").append(FLAG.getName()).append(" & 4 > 0\n");
        whereInflate.append("and ").append(ENDDATE.getName()).append(" <=\n").append("(").append(subQueryStartDate).append(")\n");
        whereInflate.append("and ").append(STARTDATE.getName()).append(" >= \n").append("(").append(subQueryEndDate).append(")\n");

        // Collapses the matches into one row holding the latest start and end and the summed sleep
        // and wake-up values; _id, flag and user_id are bare columns next to the aggregates.
        String query = getSelectQuery("_id, flag, max(start_date), max(end_date), sum(sound_sleep), sum(light_sleep), sum(total_sleep_time), sum(wake_up), user_id", whereInflate.toString());
        // No arguments are bound, since every value is inlined in the query.
        return super.executeQuerySingle(query,null);
    }

    @Override
    public ArrayList<SleepData> findChartView(Calendar baseCal, Utils.ViewState viewState) throws SqliteBaseException {
        // Both chart methods share the generic findChartView and differ only in the class each
        // result row is mapped into.
        return findChartView(baseCal, viewState, SleepData.class);
    }

    @Override
    public ArrayList<SleepChartOutline> findChartOutline(Calendar baseCal, Utils.ViewState viewState) throws SqliteBaseException {
        return findChartView(baseCal, viewState, SleepChartOutline.class);
    }

    @Override
    public SleepData[] findWhereDate(Calendar endMax, Calendar startMax) throws SqliteBaseException {
        String subQueryEndDate = "select min(strftime('%Y-%m-%d %H:%M:%S', CAST(strftime('%s', "+ENDDATE.getName()+") AS INT) - ("+TOTALSLEEPTIME.getName()+" * 60), 'unixepoch'))\n" +
                "from "+getName()+"\n" +
                "where strftime('%s', "+ENDDATE.getName()+") >= strftime('%s', '"+ convertCalendarToString(startMax)+"')\n" +
                "and strftime('%s', "+ENDDATE.getName()+") <= strftime('%s', '"+ convertCalendarToString(endMax)+"')";

        String subQueryStartDate = "select max("+ENDDATE.getName()+") from "+getName()+"\n" +
                "where "+FLAG.getName()+" & 4 > 0\n" +
                "and strftime('%s', "+ENDDATE.getName()+") >= strftime('%s', '"+convertCalendarToString(startMax)+"')\n" +
                "and strftime('%s', "+ENDDATE.getName()+") <= strftime('%s', '"+convertCalendarToString(endMax)+"')";

        // Same window as getMergeSleepData, but the outer filter has no flag bit 4 test, so
        // unflagged rows inside the window are kept.
        StringBuilder whereInflate = new StringBuilder();
        whereInflate.append("strftime('%s', ").append(ENDDATE.getName()).append(") <= strftime('%s', '").append(convertCalendarToString(endMax)).append("')\n");
        whereInflate.append("and ").append(ENDDATE.getName()).append(" <=\n").append("(").append(subQueryStartDate).append(")\n");
        whereInflate.append("and ").append(STARTDATE.getName()).append(" >= \n").append("(").append(subQueryEndDate).append(")\n");

        // Returns the matching rows one by one rather than as a single summed record.
        return findByWhere(whereInflate.toString(),null);
    }
}
