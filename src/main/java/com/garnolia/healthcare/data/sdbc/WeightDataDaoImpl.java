/*
 * Weight DAO that adds a weight-change calculation over a date range and maps chart rows to
 * WeightData through the inherited findChartView.
 */
package com.garnolia.healthcare.data.sdbc;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.dao.WeightDataDao;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.Utils;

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
public class WeightDataDaoImpl extends WeightDataDaoImplBase implements
		WeightDataDao {

	/**
	 * Constructor.
	 * @param dbManagerBase Sqlite manager.
	 */
	public WeightDataDaoImpl(DBManagerBase dbManagerBase) {
		super(dbManagerBase);
	}

	@Override
	public int findWeightDiff(Calendar endCal, Calendar startCal) {
		// Both bounds are exclusive. Both queries share this filter and whereArgs, with the end
		// date first to match the placeholder order.
		String where = getDateColumnToQueryString() + "<strftime('%s',?) AND " + getDateColumnToQueryString() + ">strftime('%s',?)";
		String queryRight = getSelectQuery() + " WHERE " + where + " order by " + CHECKDATE;
		// queryLeft is taken before the desc suffix is appended, so it keeps ascending order and
		// picks the earliest record.
		String queryLeft = queryRight  + " asc limit 1";
		queryRight  += " desc limit 1" ;
		String []whereArgs = {convertCalendarToString(endCal), convertCalendarToString(startCal)};
		int firstValue = executeQueryValueInt(queryLeft,whereArgs);
		// Latest minus earliest value; for example, 70 first and 68 last give -2, so a loss is
		// negative.
		int diff = executeQueryValueInt(queryRight,whereArgs) - firstValue;
		return diff;
	}

	@Override
	public ArrayList<WeightData> findChartView(Calendar baseCal, Utils.ViewState viewState) throws SqliteBaseException {
		return findChartView(baseCal, viewState, WeightData.class);
	}
}
