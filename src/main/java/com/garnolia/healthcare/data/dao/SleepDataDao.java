package com.garnolia.healthcare.data.dao;

import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.view.SleepChartOutline;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public interface SleepDataDao extends SleepDataDaoBase {

    int findTotalSleepTimeAvg(Calendar start, Calendar end);

    int findTotalSleepTimeMax(Calendar start, Calendar end);

    int findTotalSleepTimeMin(Calendar start, Calendar end);

    int findSoundSleepAvg(Calendar start, Calendar end);

    int findSoundSleepMax(Calendar start, Calendar end);

    int findSoundSleepMin(Calendar start, Calendar end);

    int findFirstStartSleep(Calendar start, Calendar end);

    int findLastEndSleep(Calendar start, Calendar end);

    ArrayList<SleepChartOutline> findChartOutline(Calendar baseDate, Utils.ViewState viewState) throws SqliteBaseException;

    ArrayList<SleepData> findChartView(Calendar baseDate, Utils.ViewState viewState) throws SqliteBaseException;

    Calendar findMaxUpdated(Integer userId);

    SleepData getMergeSleepData(Calendar date, Calendar prevDate) throws SqliteBaseException;

}
