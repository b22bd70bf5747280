/*
 * Adds weight-specific queries to the weight_data columns: a difference between two dates (end
 * passed before start), chart rows for a view state, and a user's latest update time.
 */
package com.garnolia.healthcare.data.dao;

import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public interface WeightDataDao extends WeightDataDaoBase
{
    int findWeightDiff(Calendar end, Calendar start);
    ArrayList<WeightData> findChartView(Calendar lastStep, Utils.ViewState viewState) throws SqliteBaseException;
    Calendar findMaxUpdated(Integer userId);
}
