package com.garnolia.healthcare.data.dao;

import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.view.BpChartOutline;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public interface BpDataDao extends BpDataDaoBase {

    int findSystolicMax(Calendar start, Calendar end);

    int findSystolicMin(Calendar start, Calendar end);

    int findDiastolicMax(Calendar start, Calendar end);

    int findDiastolicMin(Calendar start, Calendar end);

    BpData[] findByWhereNonError(Calendar start, Calendar end) throws SqliteBaseException;

    ArrayList<BpChartOutline> findChartOutline(Calendar baseDate, Utils.ViewState viewState) throws SqliteBaseException;

    ArrayList<BpData> findChartView(Calendar baseDate, Utils.ViewState viewState) throws SqliteBaseException;

    Calendar findMaxUpdated(Integer userId);

}
