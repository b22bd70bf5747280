/*
 * Declares the data-access contract over the app's SQLiteDatabase: setup and file operations,
 * login state, and per-table reads and writes for User, UserInfo, WeightData, PedData,
 * MedicineData, FoodData, SleepData, BpData and AlarmData rows, plus int aggregates over date
 * ranges. Every range method takes the end calendar before the start calendar. List reads come
 * either as an end date with a count or as an end and start pair, and chart queries take one
 * calendar and a ViewState.
 */
package com.garnolia.healthcare.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garnolia.healthcare.core.base.DataAccess;
import com.garnolia.healthcare.base.account.AccountConstants;
import com.garnolia.healthcare.base.callback.ChartDataSet;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.dto.FoodData;
import com.garnolia.healthcare.data.dto.MedicineData;
import com.garnolia.healthcare.data.dto.PedData;
import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.dto.User;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.view.BpChartOutline;
import com.garnolia.healthcare.data.view.PedChartOutline;
import com.garnolia.healthcare.data.view.SleepChartOutline;
import com.garnolia.healthcare.utils.Utils.ViewState;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Because java.sql.Connection is extended, an implementation must also supply every JDBC
 * Connection method, such as commit and close.
 */
public interface DBManagerBase extends DataAccess, Connection
{
  void init(Context context);

  void createDB();

  /**
   * These file operations share names with DBHelperBase's methods, but both importDB forms here
   * return nothing, while the helper's forms return boolean.
   */
  File encryptDB(String path, String encryptionKey);

  File decryptDB(File dbFile, String path, String decryptionKey);

  boolean exportDB(String filePath, ChartDataSet chartDataSet);

  boolean exportDB(String filePath, String encryptionKey, ChartDataSet chartDataSet);

  void importDB(String dbFilePath);

  void importDB(String dbFilePath, String decryptionKey);

  void setWriteAheadLoggingEnabled(boolean enabled);

  SQLiteDatabase getWritableDatabase();

  int getVersion();

  void removeDBFile();

  boolean isLogin();

  /**
   * login returns a boxed Integer rather than an int, so a null result is possible for callers to
   * handle.
   */
  Integer login(int type, String id, String password, AccountConstants.AccountType accountType);

  void logout();

  int getLoginType();

  User getLoginUser();

  /**
   * User Table 정보를 update
   */
  void updateUser(User user);

  //-----  User Table CRUD Region  -----//
  int insertUser(User user);

  /**
   * This overload takes the row id, returns a boolean and may throw SqliteBaseException, unlike
   * the one-argument updateUser above.
   */
  boolean updateUser(User user, Integer id) throws SqliteBaseException;

  /**
   * iouUser is declared for both User and UserInfo, and only the User form declares
   * SqliteBaseException.
   */
  boolean iouUser(User user, Integer id) throws SqliteBaseException;
  //-----  User Table CRUD Region  -----//

  //-----  User Info Table CRUD Region  -----//
  int insertUserInfo(UserInfo info);

  /**
   * getUserInfo takes no key or date, so the implementation decides which row to return.
   */
  UserInfo getUserInfo() throws SqliteBaseException;

  boolean iouUser(UserInfo info, Integer id);

  boolean updateUser(UserInfo userInfo, Integer id) throws SqliteBaseException;
  //-----  User Info Table CRUD Region  -----//

  void resetUserData();

  /**
   * There is one last-updated calendar per record type, and each may throw SqliteBaseException.
   */
  Calendar getLastUpdatedWeightCalendar() throws SqliteBaseException;

  Calendar getLastUpdatedPedCalendar() throws SqliteBaseException;

  Calendar getLastUpdatedFoodCalendar() throws SqliteBaseException;

  Calendar getLastUpdatedSleepCalendar() throws SqliteBaseException;

  Calendar getLastUpdatedBpCalendar() throws SqliteBaseException;

  Calendar getLastUpdatedAlarmCalendar() throws SqliteBaseException;

  Calendar getLastUpdatedMedicineCalendar() throws SqliteBaseException;

  //-----  BMS Table CRUD Region  -----//
  int insertBMS(WeightData data);

  /**
   * Reads either a count of records up to endCal or the records between startCal and endCal;
   * WeightChartFragment2.queryItems calls the second form.
   */
  ArrayList<WeightData> getBMS(Calendar endCal, int count) throws SqliteBaseException;

  ArrayList<WeightData> getBMS(Calendar endCal, Calendar startCal)
      throws SqliteBaseException;

  /**
   * Update returns a boolean and delete returns nothing; both take an Integer id and declare
   * SqliteBaseException, while iouBMS declares neither.
   */
  boolean updateBMS(WeightData data, Integer id) throws SqliteBaseException;

  void deleteBMS(Integer id) throws SqliteBaseException;

  boolean iouBMS(WeightData data, Integer id);

  int getWeightCount();

  /**
   * Chart rows are selected by one calendar and a ViewState, whereas findWeightDiff takes an end
   * and start pair.
   */
  ArrayList<WeightData> findWeightChartView(Calendar cal, ViewState state)
      throws SqliteBaseException;

  int findWeightDiff(Calendar endCal, Calendar startCal);

  //-----  BMS Table CRUD Region  -----//

  //-----  POM Table CRUD Region  -----//
  int insertPOM(PedData data);

  /**
   * Insert, update and iou use the POM name while reads use Ped, and all of them act on PedData.
   */
  ArrayList<PedData> getPed(Calendar endCal, int count) throws SqliteBaseException;

  ArrayList<PedData> getPed(Calendar endCal, Calendar startCal)
      throws SqliteBaseException;

  boolean updatePOM(PedData data, Integer id) throws SqliteBaseException;

  boolean iouPOM(PedData data, Integer id);

  int getPedCount();

  /**
   * findPedChartOutline returns PedChartOutline view objects and findPedChartView returns PedData
   * rows, both for a calendar and a ViewState.
   */
  ArrayList<PedChartOutline> findPedChartOutline(Calendar cal, ViewState state)
      throws SqliteBaseException;

  ArrayList<PedData> findPedChartView(Calendar cal, ViewState state)
      throws SqliteBaseException;

  /**
   * Of the range aggregates in this region, only findPedStepsSum declares SqliteBaseException.
   */
  int findPedStepsSum(Calendar endCal, Calendar startCal) throws SqliteBaseException;

  int findPedStepsAvg(Calendar endCal, Calendar startCal);

  int findCaloriesSum(Calendar endCal, Calendar startCal);

  int findCaloriesAvg(Calendar endCal, Calendar startCal);

  int findTotalActivitySum(Calendar endCal, Calendar startCal);

  int findTotalActivityAvg(Calendar endCal, Calendar startCal);
  //-----  POM Table CRUD Region  -----//

  //-----  Medicine Table CRUD Region  -----//
  int insertMedicine(MedicineData data);

  /**
   * Medicine follows the same pattern as the BMS region: two read forms, update, delete, iou and a
   * plain count.
   */
  ArrayList<MedicineData> getMedicine(Calendar endCal, int count) throws SqliteBaseException;

  ArrayList<MedicineData> getMedicine(Calendar endCal, Calendar startCal)
      throws SqliteBaseException;

  boolean updateMedicine(MedicineData data, Integer id) throws SqliteBaseException;

  void deleteMedicine(Integer id) throws SqliteBaseException;

  boolean iouMedicine(MedicineData data, Integer id);

  int getMedicineCount();
  //-----  Medicine Table CRUD Region  -----//

  //-----  Food Table CRUD Region  -----//
  int insertFood(FoodData data);

  ArrayList<FoodData> getFood(Calendar endCal, int count) throws SqliteBaseException;

  int getFoodCount();

  ArrayList<FoodData> getFood(Calendar endCal, Calendar startCal)
      throws SqliteBaseException;

  boolean updateFood(FoodData data, Integer id) throws SqliteBaseException;

  void deleteFood(Integer id) throws SqliteBaseException;

  /**
   * Besides the plain getFoodCount(), this count takes a date range and an int type.
   */
  int getFoodCount(Calendar endCal, Calendar startCal, int type) throws SqliteBaseException;

  boolean iouFood(FoodData data, Integer id);

  int findFoodSatietyAvg(Calendar endCal, Calendar startCal);

  //-----  Food Table CRUD Region  -----//

  //-----  Sleep Table CRUD Region  -----//
  int insertSleep(SleepData data);

  ArrayList<SleepData> getSleep(Calendar endCal, int count) throws SqliteBaseException;

  ArrayList<SleepData> getSleep(Calendar endCal, Calendar startCal)
      throws SqliteBaseException;

  boolean updateSleep(SleepData data, Integer id) throws SqliteBaseException;

  void deleteSleep(Integer id) throws SqliteBaseException;

  int getSleepCount();

  /**
   * Returns a single SleepData for the range rather than a list.
   */
  SleepData getMergeSleepData(Calendar endCal, Calendar startCal)
      throws SqliteBaseException;

  boolean iouSleep(SleepData data, Integer sleepKey);

  ArrayList<SleepChartOutline> findSleepChartOutline(Calendar cal, ViewState state)
      throws SqliteBaseException;

  ArrayList<SleepData> findSleepChartView(Calendar cal, ViewState state)
      throws SqliteBaseException;

  /**
   * Total and sound sleep each have average, maximum and minimum queries over a range, all
   * returning int.
   */
  int findTotalSleepAvg(Calendar endCal, Calendar startCal);

  int findTotalSleepMax(Calendar endCal, Calendar startCal);

  int findTotalSleepMin(Calendar endCal, Calendar startCal);

  int findSoundSleepAvg(Calendar endCal, Calendar startCal);

  int findSoundSleepMax(Calendar endCal, Calendar startCal);

  int findSoundSleepMin(Calendar endCal, Calendar startCal);
  //-----  Sleep Table CRUD Region  -----//

  //-----  Bp Table CRUD Region  -----//
  int insertBPM(BpData data);

  ArrayList<BpData> getBPM(Calendar endCal, Calendar startCal) throws SqliteBaseException;

  /**
   * getBPM has four forms: by end and start dates or by end date and count, each with or without
   * the summary flag.
   */
  ArrayList<BpData> getBPM(Calendar endCal, Calendar startCal, boolean summary)
      throws SqliteBaseException;

  ArrayList<BpData> getBPM(Calendar endCal, int count, boolean summary)
      throws SqliteBaseException;

  ArrayList<BpData> getBPM(Calendar endCal, int count) throws SqliteBaseException;

  boolean iouBPM(BpData bpData, Integer bpKey);

  boolean updateBPM(BpData data, Integer id) throws SqliteBaseException;

  void deleteBPM(Integer id) throws SqliteBaseException;

  int getBPCount();

  /**
   * Diastolic and systolic maximum and minimum are separate int queries over the same
   * end-then-start range.
   */
  int findBPMDiastolicMax(Calendar endCal, Calendar startCal);

  int findBPMDiastolicMin(Calendar endCal, Calendar startCal);

  int findBPMSystolicMax(Calendar endCal, Calendar startCal);

  int findBPMSystolicMin(Calendar endCal, Calendar startCal);

  ArrayList<BpChartOutline> findBpChartOutline(Calendar cal, ViewState state)
      throws SqliteBaseException;

  ArrayList<BpData> findBpChartView(Calendar cal, ViewState state)
      throws SqliteBaseException;
  //-----  Bp Table CRUD Region  -----//

  //-----  Alarm Table CRUD Region  -----//
  int insertAlarm(AlarmData data);

  /**
   * Besides the range and count forms, getAlarm has a no-argument form, and getEnabledAlarm is a
   * separate read.
   */
  ArrayList<AlarmData> getAlarm() throws SqliteBaseException;

  ArrayList<AlarmData> getAlarm(Calendar endCal, Calendar startCal)
      throws SqliteBaseException;

  ArrayList<AlarmData> getAlarm(Calendar endCal, int count) throws SqliteBaseException;

  ArrayList<AlarmData> getEnabledAlarm() throws SqliteBaseException;

  boolean iouAlarm(AlarmData data, Integer alarmKey);

  boolean updateAlarm(AlarmData data, Integer id) throws SqliteBaseException;

  void deleteAlarm(Integer id) throws SqliteBaseException;

  /**
   * Like the other per-table counts, getAlarmCount takes no range.
   */
  int getAlarmCount();
  //-----  Alarm Table CRUD Region  -----//

  //-----  Common Region  -----//
  ArrayList<DtoData> getData(Calendar endCal, int count);

  <T extends DtoData> ArrayList<T> getEachDate(T data, int type) throws SqliteBaseException;
}
