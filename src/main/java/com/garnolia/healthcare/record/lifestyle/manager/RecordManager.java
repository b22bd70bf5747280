/*
 * Offers insert, update, delete, select and count operations for smoking, drinking and emergency
 * records, each handing the SQLite work to a newly obtained data access object. Inserts stamp the
 * logged-in user index from PrefManager onto the record and turn database errors into a log line.
 * Updates, deletes and selects let SqliteBaseException reach the caller. Selects fetch either by a
 * single day, optionally narrowed to one row by date order, or by a date pair whose later bound
 * comes first.
 */
package com.garnolia.healthcare.record.lifestyle.manager;

import android.util.Log;

import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.sdbc.SqliteBase;
import com.garnolia.healthcare.lifestyle.dao.DrinkingDao;
import com.garnolia.healthcare.lifestyle.dao.RegisterDao;
import com.garnolia.healthcare.lifestyle.dao.SmokingDao;
import com.garnolia.healthcare.lifestyle.dto.DrinkingData;
import com.garnolia.healthcare.lifestyle.dto.RegisterData;
import com.garnolia.healthcare.lifestyle.dto.SmokingData;
import com.garnolia.healthcare.utils.PrefManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public abstract class RecordManager extends DataManager {
    private static final String TAG = "a";

    /************************************* INSERT *********************************************/
    public int insertSmoking(SmokingData obj) {
        // The record is tied to whoever is logged in at insert time, replacing any user id the
        // caller set.
        obj.setUserId(PrefManager.getLoginUserIndex());
        // Stays -1 when the insert throws, so callers can tell a logged failure from the result
        // the data access object returns.
        int res = -1;
        try {
            res = getSmokingDataDao().insert(obj);
        } catch (SqliteBaseException e) {
            Log.d(TAG, "insertSmoking", e);
        }
        return res;
    }
    public int insertDrinking(DrinkingData obj) {
        obj.setUserId(PrefManager.getLoginUserIndex());
        int res = -1;
        try {
            res = getDrinkingDataDao().insert(obj);
        } catch (SqliteBaseException e) {
            Log.d(TAG, "insertDrinking", e);
        }
        return res;
    }
    public int insertEmergency(RegisterData obj) {
        // Same user stamping as the other inserts.
        obj.setUserId(PrefManager.getLoginUserIndex());
        try {
            getEmergencyDataDao().insert(obj);
        } catch (SqliteBaseException e) {
            Log.d(TAG, "insertEmergency", e);
        }
        // Returns 0 whether or not the insert succeeded; a failure shows only in the log.
        return 0;
    }


    /************************************* UPDATE *********************************************/
    public boolean updateSmoking(SmokingData obj, Integer idx) throws SqliteBaseException {
        SmokingDao dao = getSmokingDataDao();
        // The target row is chosen by idx, which replaces any index already on obj.
        obj.setIdx(idx);
        dao.update(obj);
        // false comes back on every path, so success is known only from whether
        // SqliteBaseException was thrown.
        return false;
    }
    public boolean updateDrinking(DrinkingData obj, Integer idx) throws SqliteBaseException {
        DrinkingDao dao = getDrinkingDataDao();
        obj.setIdx(idx);
        dao.update(obj);
        return false;
    }
    public boolean updateEmergency(RegisterData obj, Integer idx) throws SqliteBaseException {
        RegisterDao dao = getEmergencyDataDao();
        obj.setIdx(idx);
        dao.update(obj);
        return false;
    }

    /************************************* DELETE *********************************************/
    public void deleteSmoking(Integer idx) throws SqliteBaseException {
        SmokingDao dao = getSmokingDataDao();
        // Only idx is set on this otherwise new record, and that index is what picks the row to
        // delete.
        SmokingData obj = new SmokingData();
        obj.setIdx(idx);
        dao.delete(obj);
    }
    public void deleteDrinking(Integer idx) throws SqliteBaseException {
        DrinkingDao dao = getDrinkingDataDao();
        DrinkingData obj = new DrinkingData();
        obj.setIdx(idx);
        dao.delete(obj);
    }
    public void deleteEmergency(Integer idx) throws SqliteBaseException {
        RegisterDao dao = getEmergencyDataDao();
        RegisterData obj = new RegisterData();
        obj.setIdx(idx);
        dao.delete(obj);
    }

    /************************************* SELECT *********************************************/
    public ArrayList<SmokingData> getSmoking(Calendar date, int count) throws SqliteBaseException {
        SmokingDao dao = getSmokingDataDao();
        // This limit applies to both branches below.
        dao.setLimit(count);
        // A count of 1 means one row in a window of one day, ordered by the date column; any other
        // count asks for up to count rows on that exact date string and sets no ordering.
        if(count == 1){
            // 단일 날짜 조회 => 가장 최신 데이터 1개 조회
            dao.setOrderByColumn(dao.getDateColumnName(), true);
            // Cloned so that subtracting a day leaves the caller's Calendar unchanged; for day N
            // the query spans day N and day N-1, the later day passed first.
            Calendar search = (Calendar)date.clone();
            search.add(Calendar.DATE, -1);
            // The returned array is copied into a new ArrayList.
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(date), SqliteBase.convertCalendarToString(search))));
        }else {
            // 날짜 선택 조회 => 해당날짜 모두
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(date))));
        }
    }
    public ArrayList<DrinkingData> getDrinking(Calendar date, int count) throws SqliteBaseException {
        DrinkingDao dao = getDrinkingDataDao();
        // Same one-row versus single-date logic as getSmoking, on a drinking data access object.
        dao.setLimit(count);
        if(count == 1){
            // 단일 날짜 조회 => 가장 최신 데이터 1개 조회
            dao.setOrderByColumn(dao.getDateColumnName(), true);
            Calendar search = (Calendar)date.clone();
            search.add(Calendar.DATE, -1);
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(date), SqliteBase.convertCalendarToString(search))));
        }else {
            // 날짜 선택 조회 => 해당날짜 모두
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(date))));
        }
    }
    public ArrayList<RegisterData> getEmergency(Calendar date, int count) throws SqliteBaseException {
        RegisterDao dao = getEmergencyDataDao();
        // Same one-row versus single-date logic as getSmoking, on the emergency data access
        // object.
        dao.setLimit(count);
        if(count == 1){
            // 단일 날짜 조회 => 가장 최신 데이터 1개 조회
            dao.setOrderByColumn(dao.getDateColumnName(), true);
            Calendar search = (Calendar)date.clone();
            search.add(Calendar.DATE, -1);
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(date), SqliteBase.convertCalendarToString(search))));
        }else {
            // 날짜 선택 조회 => 해당날짜 모두
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(date))));
        }
    }
    public ArrayList<SmokingData> getSmoking(Calendar end, Calendar start) throws SqliteBaseException {
        SmokingDao dao = getSmokingDataDao();
        // A null limit is set instead of a count, as this lookup takes no count from the caller.
        dao.setLimit(null);
        // end goes first, in the same order the count of 1 lookup uses when it passes the later
        // day before the earlier one.
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(end), SqliteBase.convertCalendarToString(start))));
    }
    public ArrayList<DrinkingData> getDrinking(Calendar end, Calendar start) throws SqliteBaseException {
        DrinkingDao dao = getDrinkingDataDao();
        dao.setLimit(null);
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(end), SqliteBase.convertCalendarToString(start))));
    }
    public ArrayList<RegisterData> getEmergency(Calendar end, Calendar start) throws SqliteBaseException {
        RegisterDao dao = getEmergencyDataDao();
        dao.setLimit(null);
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(end), SqliteBase.convertCalendarToString(start))));
    }

    /************************************* COUNTING *********************************************/
    @Override
    public int getSmokingCount() { return getSmokingDataDao().countAll(); }
    /**
     * Like the smoking count, this calls countAll on a new data access object; emergency records
     * have no count method here.
     */
    @Override
    public int getDrinkingCount() { return getDrinkingDataDao().countAll(); }
}
