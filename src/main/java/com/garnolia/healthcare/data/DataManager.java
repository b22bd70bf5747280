/*
 * Routes account, user-info and per-record-type requests to DAO objects: the user DAOs are built
 * once in the constructor, and the record DAOs are built fresh on each call from overridable
 * factory methods. Each insert except insertUser first overwrites the record's user id with the
 * login index from PrefManager. Insert helpers catch SqliteBaseException and return -1, while the
 * update, delete and most read methods declare it and let it propagate. Two lazily created
 * singletons, an AndroidDBManager and a DumpDBManager, share one lock, and a subclass supplies
 * dbHelper for the connection, export/import, encryption and file removal. Methods shaped like
 * java.sql.Connection's return null, false or 0, or do nothing.
 */
package com.garnolia.healthcare.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garnolia.healthcare.record.lifestyle.HabitDataAccess;
import com.garnolia.healthcare.base.account.AccountConstants;
import com.garnolia.healthcare.base.callback.ChartDataSet;
import com.garnolia.healthcare.data.android.AndroidDBManager;
import com.garnolia.healthcare.data.android.DumpDBManager;
import com.garnolia.healthcare.data.dao.AlarmDataDao;
import com.garnolia.healthcare.data.dao.BpDataDao;
import com.garnolia.healthcare.data.dao.DataDaoBase;
import com.garnolia.healthcare.data.dao.FoodDataDao;
import com.garnolia.healthcare.data.dao.MedicineDataDao;
import com.garnolia.healthcare.data.dao.PedDataDao;
import com.garnolia.healthcare.data.dao.SleepDataDao;
import com.garnolia.healthcare.data.dao.UserDao;
import com.garnolia.healthcare.data.dao.UserInfoDao;
import com.garnolia.healthcare.data.dao.WeightDataDao;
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
import com.garnolia.healthcare.data.sdbc.AlarmDataDaoImpl;
import com.garnolia.healthcare.data.sdbc.BpDataDaoImpl;
import com.garnolia.healthcare.data.sdbc.FoodDataDaoImpl;
import com.garnolia.healthcare.data.sdbc.MedicineDataDaoImpl;
import com.garnolia.healthcare.data.sdbc.PedDataDaoImpl;
import com.garnolia.healthcare.data.sdbc.SleepDataDaoImpl;
import com.garnolia.healthcare.data.sdbc.SqliteBase;
import com.garnolia.healthcare.data.sdbc.UserDaoImpl;
import com.garnolia.healthcare.data.sdbc.UserInfoDaoImpl;
import com.garnolia.healthcare.data.sdbc.WeightDataDaoImpl;
import com.garnolia.healthcare.data.view.BpChartOutline;
import com.garnolia.healthcare.data.view.PedChartOutline;
import com.garnolia.healthcare.data.view.SleepChartOutline;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;

import java.io.File;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Abstract: a subclass supplies getTag and sets dbHelper. Apart from close and removeDBFile, every
 * dbHelper-backed method dereferences it without a check, so it must be set before they run.
 */
public abstract class DataManager extends HabitDataAccess implements DBManagerBase {
    private static final String TAG = "DataManager";
    /**
     * One lock for both singleton getters, so creating either instance is serialized with creating
     * the other.
     */
    private static final Object SYNC_OBJ = new Object();
    /**
     * Set by subclasses. removeDBFile resets it to null, after which close and removeDBFile return
     * early.
     */
    protected DBHelperBase dbHelper = null;
    /**
     * Held for the object's lifetime, unlike the record DAOs, which are new per call. Login,
     * logout and login-user queries all go through this one instance.
     */
    protected final UserDao userDao;
    private UserInfoDao userInfoDao;
    /**
     * Created on first request under SYNC_OBJ and then reused by every later call of the matching
     * getter.
     */
    private static DBManagerBase mAndroidDBManagerInstance = null;
    private static DBManagerBase dumpDBManagerInstance = null;
    /**
     * @return DBManagerBase Instance For Android Project
     */
    public static DBManagerBase getAndroidDataManager() {
        // The null check and the construction both happen inside the lock, so two threads calling
        // at once cannot both create an AndroidDBManager.
        synchronized (SYNC_OBJ) {
            if (mAndroidDBManagerInstance == null) {
                mAndroidDBManagerInstance = new AndroidDBManager();
            }
        }
        return mAndroidDBManagerInstance;
    }
    /**
     * @return DBManagerBase Instance For DUMP API.
     */
    public static DBManagerBase getDumpDataManager() {
        // Same double-guard as the Android getter; it uses the same lock object, so the two
        // getters also block each other.
        synchronized (SYNC_OBJ) {
            if (dumpDBManagerInstance == null) {
                dumpDBManagerInstance = new DumpDBManager();
            }
        }
        return dumpDBManagerInstance;
    }
    /**
     * Log tag chosen by the subclass. Record-level logging here uses it, while the user and login
     * logging uses the fixed TAG.
     */
    protected abstract String getTag();

    /**
     * Calls two overridable factories during construction, so an override runs before the
     * subclass's own field initializers and must not depend on them. Each DAO is given this
     * manager.
     */
    protected DataManager() {
        userDao = getUserDao();
        userInfoDao = getUserInfoDao();
    }
    /**
     * Each record-type factory returns a new DAO bound to this manager on every call. The read
     * methods configure the limit and ordering on the instance they just obtained.
     */
    protected AlarmDataDao getAlarmDataDao() {             return new AlarmDataDaoImpl(this);             }
    protected BpDataDao getBpmDataDao() {                   return new BpDataDaoImpl(this);             }
    protected FoodDataDao getFoodDataDao() {               return new FoodDataDaoImpl(this);             }
    protected MedicineDataDao getMedicineDataDao() {       return new MedicineDataDaoImpl(this);             }
    protected PedDataDao getPedDataDao() {                   return new PedDataDaoImpl(this);             }
    protected SleepDataDao getSleepDataDao() {              return new SleepDataDaoImpl(this);             }
    protected WeightDataDao getWeightDataDao() {           return new WeightDataDaoImpl(this);             }
    /**
     * Only the constructor calls this, so overriding it decides which DAO userDao holds for the
     * object's lifetime.
     */
    protected UserDao getUserDao() {                         return new UserDaoImpl(this);             }
    protected UserInfoDao getUserInfoDao() {               return new UserInfoDaoImpl(this);             }
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Requires dbHelper. After removeDBFile has set it to null, this throws
        // NullPointerException.
        return dbHelper.getWritableDatabase();
    }
    @Override
    public void setWriteAheadLoggingEnabled(boolean useWal) {
        // Any Exception, including a NullPointerException when dbHelper is null, is printed and
        // discarded. The caller cannot tell whether the logging mode changed.
        try {
            dbHelper.setWriteAheadLoggingEnabled(useWal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getVersion() {
        // Opens or reuses the writable database only to read its schema version number.
        return dbHelper.getWritableDatabase().getVersion();
    }
    @Override
    public Integer login(int idx, String user_no, String password, AccountConstants.AccountType loginType) {
        Log.d(TAG, "login()");
        // The account type reaches the DAO as its integer value. A null loginType throws here,
        // before the DAO is reached.
        return userDao.login(idx, user_no, password, loginType.getValue());
    }
    @Override
    public void updateUser(User obj) {
        // Merges obj into the logged-in user: each non-null field of obj replaces the stored one,
        // and null fields keep the stored value. The merged user is then saved, written to
        // preferences and logged in again.
        Log.d(TAG, "updateUser()");
        // Requires a logged-in user. With none, user is null and the next line throws.
        User user = userDao.getLoginUser();
        // The old key is captured before the merge, so a new idx in obj still updates the existing
        // row. Example: stored idx 3 and obj idx 7 update row 3, then store and log in with 7.
        Integer uKey = user.getIdx();
        if(obj.getIdx()!=null) { user.setIdx(obj.getIdx()); }
        if(obj.getEmail()!=null) { user.setEmail(obj.getEmail()); }
        if(obj.getPw()!=null) { user.setPw(obj.getPw()); }
        if(obj.getJoinDate()!=null) { user.setJoinDate(obj.getJoinDate()); }
        if(obj.getLoginType()!=null) { user.setLoginType(obj.getLoginType()); }
        // A failed update is only printed. The preferences and the re-login below still run with
        // the merged values.
        try { updateUser(user, uKey); } catch (SqliteBaseException e) { e.printStackTrace(); }
        // Persists the merged email, password and database index under fixed preference keys.
        PrefManager.setSettings("key_user_id", user.getEmail());
        PrefManager.setSettings("key_user_pw", user.getPw());
        PrefManager.setSettings("key_user_index", user.getIdx().intValue()); // DB index
        // Converts the stored integer login type back to an AccountType for login. A null login
        // type on the merged user throws at intValue.
        login(user.getIdx(), user.getEmail(), user.getPw(), AccountConstants.AccountType.getValue(user.getLoginType().intValue()));
    }
    @Override
    public void resetUserData() {
        // Deletes the logged-in user's row. A SqliteBaseException is printed and swallowed, so the
        // call returns normally either way.
        try {
            User user = userDao.getLoginUser();
            userDao.delete(user);
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
    }
    @Override
    public int insertUserInfo(UserInfo obj) {
        Log.d(getTag(), "insertUserInfo");
        // Replaces any user id already on obj with the current login index, so callers need not
        // set it.
        obj.setUserId(PrefManager.getLoginUserIndex());

        Log.v(getTag(), "getLoginUserIndex() : "+PrefManager.getLoginUserIndex());
        Log.v(getTag(), "insertUserInfo() : "+obj);
        // Stays -1 only when the DAO throws. Otherwise the DAO's own return value is passed
        // through unchanged.
        int result = -1;
        try {
            result = userInfoDao.insert(obj);
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public int insertAlarm(AlarmData obj) {
        // Same steps as insertUserInfo: stamp the login index, insert through a fresh DAO, and map
        // a thrown exception to -1 after printing it.
        obj.setUserId(PrefManager.getLoginUserIndex());
        int result = -1;
        try {
            result = getAlarmDataDao().insert(obj);
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public int insertMedicine(MedicineData obj) {
        obj.setUserId(PrefManager.getLoginUserIndex());
        Log.d(getTag(), "insertMedicine : "+obj.getUserId());
        int result = -1;
        try {
            result = getMedicineDataDao().insert(obj);
        } catch (SqliteBaseException ignored) { }
        return result;
    }
    @Override
    public UserInfo getUserInfo() throws SqliteBaseException {
        // Takes the login user from the Android singleton rather than from this instance's
        // userDao. On a DumpDBManager, the user therefore comes from the Android manager's DAO
        // while the info row is read through this one.
        User user = DataManager.getAndroidDataManager().getLoginUser();
        Log.v(TAG, "user : "+user);
        if (user != null) {
            user.getIdx();
            UserInfo[] array = userInfoDao.findWhereUserInfoUserEquals(user.getIdx());
            // When several info rows match, only the first in DAO order is returned. No match,
            // like no login user, is logged and yields null.
            if (array.length>0) {
                return array[0];
            }
            Log.e(getTag(), "getUserInfo");
            return null;
        } else {
            Log.e(getTag(), "getUserInfo");
            return null;
        }
    }
    @Override
    public void logout() { // 로그 아웃
        userDao.logout();
    }
    @Override
    public boolean isLogin() { // 로그인 상태 체크
        return userDao.isLogin();
    }
    @Override
    public User getLoginUser() { // 로그인 유저 데이터
        return userDao.getLoginUser();
    }
    @Override
    public int getLoginType() {
        // Returns -1 when no user is logged in. Otherwise the user is fetched a second time and
        // its login type is unboxed, so a stored null type throws here.
        return (userDao.getLoginUser() == null)? -1 : userDao.getLoginUser().getLoginType();
    }
    @Override
    public int insertBPM(BpData obj) {
        // Stamps the login index before the insert, so each reading is attributed to whoever is
        // logged in at call time.
        obj.setUserId(PrefManager.getLoginUserIndex());
        int result = -1;
        try {
            result = getBpmDataDao().insert(obj);
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public int insertBMS(WeightData obj) {
        obj.setUserId(PrefManager.getLoginUserIndex());
        int result = -1;
        try {
            result = getWeightDataDao().insert(obj);
        } catch (SqliteBaseException e) {
            // Logs the failure at debug level with its exception instead of printing a stack
            // trace. The result stays -1.
            Log.d(getTag(), "insertBMS", e);
        }
        return result;
    }
    @Override
    public int insertFood(FoodData obj) {
        obj.setUserId(PrefManager.getLoginUserIndex());
        int result = -1;
        try {
            result = getFoodDataDao().insert(obj);
        } catch (SqliteBaseException e) {
            Log.d(getTag(), "insertFood", e);
        }
        return result;
    }
    @Override
    public int insertPOM(PedData obj) {
        obj.setUserId(PrefManager.getLoginUserIndex());
        int result = -1;
        try {
            result = getPedDataDao().insert(obj);
        } catch (SqliteBaseException e) {
            // Only the message is logged; the exception object itself is not passed to Log.
            Log.d(getTag(), "insertPOM");
        }
        return result;
    }
    @Override
    public int insertUser(User obj) {
        // Unlike the record inserts, no login index is stamped, and the User is inserted exactly
        // as given.
        Log.d(TAG, "insertUser");
        int result = -1;
        try {
            result = userDao.insert(obj);
        } catch (SqliteBaseException e) {
            Log.d(getTag(), "insertUser : ", e);
        }
        Log.v(TAG, "result : "+result);
        return result;
    }
    @Override
    public int insertSleep(SleepData obj) {
        obj.setUserId(PrefManager.getLoginUserIndex());
        int result = -1;
        try {
            result = getSleepDataDao().insert(obj);
        } catch (SqliteBaseException ignored) { }
        return result;
    }
    @Override
    public boolean updateFood(FoodData obj, Integer foodUniqueKey) throws SqliteBaseException {
        FoodDataDao dao = getFoodDataDao();
        obj.setIdx(foodUniqueKey);
        dao.update(obj);
        return true;
    }
    @Override
    public boolean updateBPM(BpData obj, Integer bpmUniqueKey) throws SqliteBaseException {
        BpDataDao dao = getBpmDataDao();
        obj.setIdx(bpmUniqueKey);
        dao.update(obj);
        return true;
    }
    @Override
    public boolean updateBMS(WeightData obj, Integer bmsUniqueKey) throws SqliteBaseException {
        WeightDataDao dao = getWeightDataDao();
        obj.setIdx(bmsUniqueKey);
        dao.update(obj);
        return true;
    }
    @Override
    public boolean updatePOM(PedData obj, Integer pomUniqueKey) throws SqliteBaseException {
        PedDataDao dao = getPedDataDao();
        obj.setIdx(pomUniqueKey);
        dao.update(obj);
        return true;
    }
    @Override
    public boolean updateSleep(SleepData obj, Integer sleepUniqueKey) throws SqliteBaseException {
        SleepDataDao dao = getSleepDataDao();
        obj.setIdx(sleepUniqueKey);
        dao.update(obj);
        return true;
    }
    @Override
    public boolean updateUser(User obj, Integer userUniqueKey) throws SqliteBaseException {
        // The key is passed separately, so obj's idx is left as is, and the result is true only
        // when at least one row was updated.
        return userDao.update(obj, userUniqueKey)>0;
    }
    @Override
    public boolean updateAlarm(AlarmData obj, Integer alarmUniqueKey) throws SqliteBaseException {
        AlarmDataDao dao = getAlarmDataDao();
        obj.setIdx(alarmUniqueKey);
        dao.update(obj);
        return true;
    }
    @Override
    public boolean updateMedicine(MedicineData obj, Integer medicineUniqueKey) throws SqliteBaseException {
        MedicineDataDao dao = getMedicineDataDao();
        obj.setIdx(medicineUniqueKey);
        dao.update(obj);
        return true;
    }
    @Override
    public boolean updateUser(UserInfo obj, Integer userInfoUniqueKey) throws SqliteBaseException {
        // UserInfo overload: the key is written into obj, and the result reports whether any row
        // was affected.
        obj.setIdx(userInfoUniqueKey);
        return userInfoDao.update(obj) > 0;
    }
    @Override
    public boolean iouFood(FoodData obj, Integer foodUniqueKey) {
        FoodDataDao dao = getFoodDataDao();
        obj.setIdx(foodUniqueKey);
        return dao.insertOrUpdate(obj)>0;
    }
    @Override
    public boolean iouBPM(BpData obj, Integer bpmUniqueKey) {
        BpDataDao dao = getBpmDataDao();
        obj.setIdx(bpmUniqueKey);
        return dao.insertOrUpdate(obj)>0;
    }
    @Override
    public boolean iouBMS(WeightData obj, Integer bmsUniqueKey) {
        WeightDataDao dao = getWeightDataDao();
        obj.setIdx(bmsUniqueKey);
        return dao.insertOrUpdate(obj)>0;
    }
    @Override
    public boolean iouPOM(PedData obj, Integer pomUniqueKey) {
        PedDataDao dao = getPedDataDao();
        obj.setIdx(pomUniqueKey);
        return dao.insertOrUpdate(obj)>0;
    }
    @Override
    public boolean iouSleep(SleepData obj, Integer sleepUniqueKey) {
        SleepDataDao dao = getSleepDataDao();
        obj.setIdx(sleepUniqueKey);
        return dao.insertOrUpdate(obj)>0;
    }
    @Override
    public boolean iouUser(User obj, Integer userUniqueKey) throws SqliteBaseException {
        if (userDao.update(obj, userUniqueKey)>0) { return true; }
        return userDao.insert(obj)>0;
    }
    @Override
    public boolean iouAlarm(AlarmData obj, Integer alarmUniqueKey) {
        AlarmDataDao dao = getAlarmDataDao();
        obj.setIdx(alarmUniqueKey);
        return dao.insertOrUpdate(obj)>0;
    }
    @Override
    public boolean iouMedicine(MedicineData obj, Integer medicineUniqueKey) {
        MedicineDataDao dao = getMedicineDataDao();
        obj.setIdx(medicineUniqueKey);
        return dao.insertOrUpdate(obj)>0;
    }
    @Override
    public boolean iouUser(UserInfo obj, Integer userInfoUniqueKey) {
        obj.setIdx(userInfoUniqueKey);
        return userInfoDao.insertOrUpdate(obj)>0;
    }
    @Override
    public void deleteFood(Integer foodUniqueKey) throws SqliteBaseException {
        FoodDataDao dao = getFoodDataDao();
        FoodData data = new FoodData();
        data.setIdx(foodUniqueKey);
        dao.delete(data);
    }
    @Override
    public void deleteBPM(Integer bpmUniqueKey) throws SqliteBaseException {
        BpDataDao dao = getBpmDataDao();
        BpData data = new BpData();
        data.setIdx(bpmUniqueKey);
        dao.delete(data);
    }
    @Override
    public void deleteBMS(Integer bmsUniqueKey) throws SqliteBaseException {
        WeightDataDao dao = getWeightDataDao();
        WeightData data = new WeightData();
        data.setIdx(bmsUniqueKey);
        dao.delete(data);
    }
    @Override
    public void deleteSleep(Integer sleepUniqueKey) throws SqliteBaseException {
        SleepDataDao dao = getSleepDataDao();
        SleepData data = new SleepData();
        data.setIdx(sleepUniqueKey);
        dao.delete(data);
    }
    @Override
    public void deleteAlarm(Integer alarmUniqueKey) throws SqliteBaseException {
        AlarmDataDao dao = getAlarmDataDao();
        AlarmData data = new AlarmData();
        data.setIdx(alarmUniqueKey);
        dao.delete(data);
    }
    @Override
    public void deleteMedicine(Integer medicineUniqueKey) throws SqliteBaseException {
        MedicineDataDao dao = getMedicineDataDao();
        MedicineData data = new MedicineData();
        data.setIdx(medicineUniqueKey);
        dao.delete(data);
    }
    @Override
    public ArrayList<BpData> getBPM(Calendar target, int cnt) throws SqliteBaseException {
        // The two-argument form excludes readings whose error column is set.
        return getBPM(target, cnt, false);
    }
    @Override
    public ArrayList<BpData> getBPM(Calendar target, int cnt, boolean withError) throws SqliteBaseException {
        BpDataDao dao = getBpmDataDao();
        if (target == null) {
            return new ArrayList<>(Arrays.asList(dao.findAll()));
        }
        dao.setLimit(cnt);
        if (cnt == 1) { // One day Data
            dao.setOrderByColumn(dao.getDateColumnName(), true);
            // Cloned so that moving one day back does not change the caller's Calendar.
            Calendar startDate = (Calendar) target.clone();
            startDate.add(Calendar.DATE, -1);
            if (!withError) {
                // Both bounds are exclusive, so a reading stamped exactly at target, or exactly
                // one day earlier, is left out. Example: target at 08:00 gives a window from 08:00
                // the previous day, with neither end included. A null error counts as no error.
                String where = "strftime('%s',check_date)<strftime('%s',?) AND strftime('%s',check_date)>strftime('%s',?)"
                        +" AND (error is null or error = 0)";
                // The argument order matches the placeholders: the upper bound, target, comes
                // first, then startDate.
                String[] args = new String[] {SqliteBase.convertCalendarToString(target), SqliteBase.convertCalendarToString(startDate)};
                return new ArrayList<>(Arrays.asList(dao.findByWhere(where, args)));
            }
            // With errors included, the DAO's own date-range finder is used, taking end then start
            // as strings.
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(target), SqliteBase.convertCalendarToString(startDate))));
        } else {
            if (!withError) {
                // Only an upper bound applies, so any non-error row dated strictly before target
                // qualifies, up to cnt rows.
                String where = "strftime('%s',check_date)<strftime('%s',?)"
                        +" AND (error is null or error = 0)";
                String[] args = new String[] {SqliteBase.convertCalendarToString(target)};
                return new ArrayList<>(Arrays.asList(dao.findByWhere(where, args)));
            }
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(target)));
        }
    }
    @Override
    public ArrayList<WeightData> getBMS(Calendar target, int cnt) throws SqliteBaseException {
        WeightDataDao dao = getWeightDataDao();
        if (target == null) {
            return new ArrayList<>(Arrays.asList(dao.findAll()));
        }
        dao.setLimit(cnt);
        if (cnt == 1) { // One day Data
            dao.setOrderByColumn(dao.getDateColumnName(), true);
            Calendar startDate = (Calendar) target.clone();
            startDate.add(Calendar.DATE, -1);
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(target), SqliteBase.convertCalendarToString(startDate))));
        } else {
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(target)));
        }
    }
    @Override
    public ArrayList<FoodData> getFood(Calendar target, int cnt) throws SqliteBaseException {
        FoodDataDao dao = getFoodDataDao();
        if (target == null) {
            return new ArrayList<>(Arrays.asList(dao.findAll()));
        }
        dao.setLimit(cnt);
        if (cnt == 1) { // One day Data
            dao.setOrderByColumn(dao.getDateColumnName(), true);
            Calendar startDate = (Calendar) target.clone();
            startDate.add(Calendar.DATE, -1);
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(target), SqliteBase.convertCalendarToString(startDate))));
        } else {
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(target)));
        }
    }
    @Override
    public ArrayList<PedData> getPed(Calendar target, int cnt) throws SqliteBaseException {
        PedDataDao dao = getPedDataDao();
        if (target == null) {
            return new ArrayList<>(Arrays.asList(dao.findAll()));
        }
        dao.setLimit(cnt);
        if (cnt == 1) { // One day Data
            dao.setOrderByColumn(dao.getDateColumnName(), true);
            Calendar startDate = (Calendar) target.clone();
            startDate.add(Calendar.DATE, -1);
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(target), SqliteBase.convertCalendarToString(startDate))));
        } else {
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(target)));
        }
    }
    @Override
    public ArrayList<SleepData> getSleep(Calendar target, int cnt) throws SqliteBaseException {
        SleepDataDao dao = getSleepDataDao();
        if (target == null) {
            return new ArrayList<>(Arrays.asList(dao.findAll()));
        }
        dao.setLimit(cnt);
        if (cnt == 1) { // One day Data
            dao.setOrderByColumn(dao.getDateColumnName(), true);
            Calendar startDate = (Calendar) target.clone();
            startDate.add(Calendar.DATE, -1);
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(target, startDate)));
        } else {
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(target)));
        }
    }
    @Override
    public ArrayList<AlarmData> getAlarm(Calendar target, int cnt) throws SqliteBaseException {
        AlarmDataDao dao = getAlarmDataDao();
        if (target == null) {
            return new ArrayList<>(Arrays.asList(dao.findAll()));
        }
        dao.setLimit(cnt);
        if (cnt == 1) { // One day Data
            // Orders by the alarm-date column constant rather than the DAO's getDateColumnName.
            dao.setOrderByColumn(AlarmDataDao.ALARM_DATE.getName(), true);
            Calendar startDate = (Calendar) target.clone();
            startDate.add(Calendar.DATE, -1);
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(target), SqliteBase.convertCalendarToString(startDate))));
        } else {
            // The multi-row branch passes target as a converted string, as getMedicine does,
            // whereas the BP, weight, food, pedometer and sleep paths pass the Calendar.
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(target))));
        }
    }
    @Override
    public ArrayList<MedicineData> getMedicine(Calendar target, int cnt) throws SqliteBaseException {
        MedicineDataDao dao = getMedicineDataDao();
        if (target == null) {
            return new ArrayList<>(Arrays.asList(dao.findAll()));
        }
        dao.setLimit(cnt);
        if (cnt == 1) { // One day Data
            dao.setOrderByColumn(dao.getDateColumnName(), true);
            Calendar startDate = (Calendar) target.clone();
            startDate.add(Calendar.DATE, -1);
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(target), SqliteBase.convertCalendarToString(startDate))));
        } else {
            return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(target))));
        }
    }
    @Override
    public ArrayList<BpData> getBPM(Calendar end, Calendar start) throws SqliteBaseException {
        return getBPM(end, start, false);
    }
    @Override
    public ArrayList<BpData> getBPM(Calendar end, Calendar start, boolean withError) throws SqliteBaseException {
        BpDataDao dao = getBpmDataDao();
        dao.setLimit(null);
        if (!withError) {
            return new ArrayList<>(Arrays.asList(dao.findByWhereNonError(end, start)));
        }
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(end), SqliteBase.convertCalendarToString(start))));
    }
    @Override
    public ArrayList<WeightData> getBMS(Calendar end, Calendar start) throws SqliteBaseException {
        // Range reads take end first, then start, matching the argument order of the single-day
        // queries above.
        WeightDataDao dao = getWeightDataDao();
        dao.setLimit(null);
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(end), SqliteBase.convertCalendarToString(start))));
    }
    @Override
    public ArrayList<FoodData> getFood(Calendar end, Calendar start) throws SqliteBaseException {
        FoodDataDao dao = getFoodDataDao();
        dao.setLimit(null);
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(end), SqliteBase.convertCalendarToString(start))));
    }
    @Override
    public ArrayList<PedData> getPed(Calendar end, Calendar start) throws SqliteBaseException {
        PedDataDao dao = getPedDataDao();
        dao.setLimit(null);
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(end), SqliteBase.convertCalendarToString(start))));
    }
    @Override
    public ArrayList<SleepData> getSleep(Calendar end, Calendar start) throws SqliteBaseException {
        SleepDataDao dao = getSleepDataDao();
        dao.setLimit(null);
        // The sleep DAO again receives the Calendars unconverted.
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(end, start)));
    }
    @Override
    public ArrayList<AlarmData> getAlarm(Calendar end, Calendar start) throws SqliteBaseException {
        AlarmDataDao dao = getAlarmDataDao();
        dao.setLimit(null);
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(end), SqliteBase.convertCalendarToString(start))));
    }
    @Override
    public ArrayList<MedicineData> getMedicine(Calendar end, Calendar start) throws SqliteBaseException {
        MedicineDataDao dao = getMedicineDataDao();
        dao.setLimit(null);
        return new ArrayList<>(Arrays.asList(dao.findWhereDate(SqliteBase.convertCalendarToString(end), SqliteBase.convertCalendarToString(start))));
    }
    @Override
    public int findBPMSystolicMin(Calendar end, Calendar start) {
        return getBpmDataDao().findSystolicMin(end, start);
    }
    @Override
    public int findBPMSystolicMax(Calendar end, Calendar start) {
        return getBpmDataDao().findSystolicMax(end, start);
    }
    @Override
    public int findBPMDiastolicMin(Calendar end, Calendar start) {
        return getBpmDataDao().findDiastolicMin(end, start);
    }
    @Override
    public int findBPMDiastolicMax(Calendar end, Calendar start) {
        return getBpmDataDao().findDiastolicMax(end, start);
    }
    @Override
    public int getBPCount() {
        return getBpmDataDao().countAll();
    }
    @Override
    public int findFoodSatietyAvg(Calendar end, Calendar start) {
        return getFoodDataDao().findSatietyAvg(end, start);
    }
    @Override
    public int getFoodCount(Calendar end, Calendar start, int satiety) {
        return getFoodDataDao().countFoodSatiety(end, start, satiety);
    }
    @Override
    public int getFoodCount() {
        return getFoodDataDao().countAll();
    }
    @Override
    @Deprecated
    public int findCaloriesSum(Calendar end, Calendar start) {
        // Returns 0 for any range without querying.
        return 0;
    }
    @Override
    @Deprecated
    public int findPedStepsSum(Calendar end, Calendar start) {
        // Calls the same DAO method as findTotalActivitySum, so both return the same value for a
        // given range.
        return getPedDataDao().findTotalActivitySum(end, start);
    }
    @Override
    public int findPedStepsAvg(Calendar end, Calendar start) {
        return getPedDataDao().findStepsAvg(end, start);
    }
    @Override
    public int findCaloriesAvg(Calendar end, Calendar start) {
        return getPedDataDao().findCalorieAvg(end, start);
    }
    @Override
    public int findTotalActivitySum(Calendar end, Calendar start) {
        return getPedDataDao().findTotalActivitySum(end, start);
    }
    @Override
    public int findTotalActivityAvg(Calendar end, Calendar start) {
        return getPedDataDao().findTotalActivityAvg(end, start);
    }
    @Override
    public int getPedCount() {
        return getPedDataDao().countAll();
    }
    @Override
    public int findSoundSleepMin(Calendar end, Calendar start) {
        return getSleepDataDao().findSoundSleepMin(end, start);
    }
    @Override
    public int findSoundSleepMax(Calendar end, Calendar start) {
        return getSleepDataDao().findSoundSleepMax(end, start);
    }
    @Override
    public int findSoundSleepAvg(Calendar end, Calendar start) {
        return getSleepDataDao().findSoundSleepAvg(end, start);
    }
    @Override
    public int findTotalSleepMin(Calendar end, Calendar start) {
        return getSleepDataDao().findTotalSleepTimeMin(end, start);
    }
    @Override
    public int findTotalSleepMax(Calendar end, Calendar start) {
        return getSleepDataDao().findTotalSleepTimeMax(end, start);
    }
    @Override
    public int findTotalSleepAvg(Calendar end, Calendar start) {
        return getSleepDataDao().findTotalSleepTimeAvg(end, start);
    }
    @Override
    public SleepData getMergeSleepData(Calendar end, Calendar start) throws SqliteBaseException {
        // The sleep rows in the range are combined into one SleepData entirely by the DAO.
        return getSleepDataDao().getMergeSleepData(end, start);
    }
    @Override
    public int getSleepCount() {
        return getSleepDataDao().countAll();
    }
    @Override
    public int findWeightDiff(Calendar end, Calendar start) {
        return getWeightDataDao().findWeightDiff(end, start);
    }
    @Override
    public int getWeightCount() {
        return getWeightDataDao().countAll();
    }
    @Override
    public ArrayList<AlarmData> getAlarm() throws SqliteBaseException {
        AlarmDataDao dao = getAlarmDataDao();
        return new ArrayList<>(Arrays.asList(dao.findAll()));
    }
    @Override
    public ArrayList<AlarmData> getEnabledAlarm() throws SqliteBaseException {
        AlarmDataDao dao = getAlarmDataDao();
        // The condition has no placeholders, so no arguments are bound. Rows whose enable value is
        // greater than zero are returned.
        return new ArrayList<>(Arrays.asList(dao.findByWhere(AlarmDataDao.ENABLE+">0", null)));
    }
    @Override
    public int getAlarmCount() {
        return getAlarmDataDao().countAll();
    }
    @Override
    public int getMedicineCount() {
        return getMedicineDataDao().countAll();
    }
    @Override
    public boolean exportDB(String exportPath, ChartDataSet callBack) {
        // Export and import are delegated to dbHelper; the callback and instance name are passed
        // through unchanged.
        return dbHelper.exportDB(exportPath, callBack);
    }
    @Override
    public void importDB(String importPath) {
        dbHelper.importDB(importPath);
    }
    @Override
    public boolean exportDB(String exportPath, String instanceName, ChartDataSet callBack) {
        return dbHelper.exportDB(exportPath, instanceName, callBack);
    }
    @Override
    public void importDB(String importPath, String instanceName) {
        dbHelper.importDB(importPath, instanceName);
    }
    @Override
    public void close() {
        // Makes close a no-op once removeDBFile has cleared dbHelper.
        if (dbHelper==null) return;
        dbHelper.close();
    }
    @Override
    public <T extends DtoData> ArrayList<T> getEachDate(T dataDto, int dateDiff) throws SqliteBaseException {
        // Grouping format: 2 = by month, 5 = by day, otherwise by year
        String format = "%Y";
        // For dateDiff 5 both appends run, giving a year-month-day pattern; for 2 only the month
        // is added. Any other value groups by year.
        if (dateDiff == 2 || dateDiff == 5) { format += "-%m"; }
        if (dateDiff == 5) { format += "-%d"; }
        DataDaoBase<T> baseDao = null;
        // A MedicineData or any other unlisted type matches no branch, and the method returns an
        // empty list.
        if (dataDto instanceof BpData) { baseDao = (DataDaoBase<T>) getBpmDataDao(); }
        else if (dataDto instanceof FoodData) { baseDao = (DataDaoBase<T>) getFoodDataDao(); }
        else if (dataDto instanceof PedData) { baseDao = (DataDaoBase<T>) getPedDataDao(); }
        else if (dataDto instanceof SleepData) { baseDao = (DataDaoBase<T>) getSleepDataDao(); }
        else if (dataDto instanceof WeightData) { baseDao = (DataDaoBase<T>) getWeightDataDao(); }
        else if (dataDto instanceof AlarmData) { baseDao = (DataDaoBase<T>) getAlarmDataDao(); }
        T[] array = null;
        if (baseDao!=null) {
            String[][] option = baseDao.getOrderByColumns();
            Log.d(getTag(), "getEachDate : " + option[0][0]);
            // The column name is spliced into the SQL text, giving a condition like "col not null
            // group by (strftime('%Y-%m', col))". Which row stands for each group is left to
            // SQLite.
            array = baseDao.findByWhere(option[0][0]
                            + " not null group by (strftime('" + format + "', " + option[0][0] + "))"
                    , null);
        }
        return (array!=null) ? new ArrayList<>(Arrays.asList(array)) : new ArrayList<T>();
    }
    @Override
    public synchronized void removeDBFile() {
        if (dbHelper==null) return;
        close();
        dbHelper.removeDBFile();
        dbHelper = null;
    }
    @Override
    public File encryptDB(String encryptDBFrom, String passPhrase) {
        return dbHelper.encryptDB(encryptDBFrom, passPhrase);
    }
    @Override
    public File decryptDB(File encryptedDBFile, String decryptedDBName, String passPhrase) {
        return dbHelper.decryptDB(encryptedDBFile, decryptedDBName, passPhrase);
    }
    @Override
    public Calendar getLastUpdatedAlarmCalendar() {
        return getAlarmDataDao().findMaxUpdated(PrefManager.getLoginUserIndex());
    }
    @Override
    public Calendar getLastUpdatedBpCalendar() {
        return getBpmDataDao().findMaxUpdated(PrefManager.getLoginUserIndex());
    }
    @Override
    public Calendar getLastUpdatedFoodCalendar() {
        return getFoodDataDao().findMaxUpdated(PrefManager.getLoginUserIndex());
    }
    @Override
    public Calendar getLastUpdatedMedicineCalendar() {
        return getMedicineDataDao().findMaxUpdated(PrefManager.getLoginUserIndex());
    }
    @Override
    public Calendar getLastUpdatedPedCalendar() {
        return getPedDataDao().findMaxUpdated(PrefManager.getLoginUserIndex());
    }
    @Override
    public Calendar getLastUpdatedSleepCalendar() {
        return getSleepDataDao().findMaxUpdated(PrefManager.getLoginUserIndex());
    }
    @Override
    public Calendar getLastUpdatedWeightCalendar() {
        return getWeightDataDao().findMaxUpdated(PrefManager.getLoginUserIndex());
    }
    @Override
    public ArrayList<BpData> findBpChartView(Calendar targetDate, Utils.ViewState viewState) throws SqliteBaseException {
        return getBpmDataDao().findChartView(targetDate, viewState);
    }
    @Override
    public ArrayList<PedData> findPedChartView(Calendar targetDate, Utils.ViewState viewState) throws SqliteBaseException {
        return getPedDataDao().findChartView(targetDate, viewState);
    }
    @Override
    public ArrayList<SleepData> findSleepChartView(Calendar targetDate, Utils.ViewState viewState) throws SqliteBaseException {
        return getSleepDataDao().findChartView(targetDate, viewState);
    }
    @Override
    public ArrayList<WeightData> findWeightChartView(Calendar targetDate, Utils.ViewState viewState) throws SqliteBaseException {
        return getWeightDataDao().findChartView(targetDate, viewState);
    }
    @Override
    public ArrayList<BpChartOutline> findBpChartOutline(Calendar targetDate, Utils.ViewState viewState) throws SqliteBaseException {
        return getBpmDataDao().findChartOutline(targetDate, viewState);
    }

    @Override
    public ArrayList<PedChartOutline> findPedChartOutline(Calendar targetDate, Utils.ViewState viewState) throws SqliteBaseException {
        return getPedDataDao().findChartOutline(targetDate, viewState);
    }

    @Override
    public ArrayList<SleepChartOutline> findSleepChartOutline(Calendar targetDate, Utils.ViewState viewState) throws SqliteBaseException {
        return getSleepDataDao().findChartOutline(targetDate, viewState);
    }

    /**
     * From here, the java.sql-typed overrides touch no database: the void ones do nothing, and the
     * rest return null, false or 0, so callers must handle null results.
     */
    @Override
    public void clearWarnings() {
        // do nothing
    }
    @Override
    public void commit() {
        // do nothing
    }
    @Override
    public Array createArrayOf(String typeName, Object[] elements) {
        return null;
    }
    @Override
    public Blob createBlob() {
        return null;
    }
    @Override
    public Clob createClob() {
        return null;
    }
    /**
     * Does nothing at this level; only a subclass override can give this call an effect.
     */
    @Override
    public void createDB() {

    }
    @Override
    public NClob createNClob() {
        return null;
    }
    @Override
    public SQLXML createSQLXML() {
        return null;
    }
    @Override
    public Statement createStatement() {
        return null;
    }
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) {
        return null;
    }
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) {
        return null;
    }
    @Override
    public Struct createStruct(String typeName, Object[] attributes) {
        return null;
    }

    @Override
    public boolean getAutoCommit() {
        // do nothing
        return false;
    }
    @Override
    public String getCatalog() {
        // do nothing
        return null;
    }
    @Override
    public String getClientInfo(String name) {
        // do nothing
        return null;
    }
    @Override
    public Properties getClientInfo() {
        // do nothing
        return null;
    }

    /**
     * Returns null for any target and count, not an empty list; the typed getters above return the
     * actual records.
     */
    @Override
    public ArrayList<DtoData> getData(Calendar target, int cnt) {
        return null;
    }

    @Override
    public int getHoldability() {
        return 0;
    }
    @Override
    public DatabaseMetaData getMetaData() {
        return null;
    }
    @Override
    public int getTransactionIsolation() {
        return 0;
    }
    @Override
    public Map<String, Class<?>> getTypeMap() {
        return null;
    }
    @Override
    public SQLWarning getWarnings() {
        return null;
    }
    /**
     * Returns false even after close or removeDBFile, because it does not consult dbHelper.
     */
    @Override
    public boolean isClosed() {
        return false;
    }
    @Override
    public boolean isReadOnly() {
        return false;
    }
    /**
     * Returns false for any timeout without testing dbHelper.
     */
    @Override
    public boolean isValid(int timeout) {
        return false;
    }
    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }
    @Override
    public String nativeSQL(String sql) {
        // do nothing
        return null;
    }
    @Override
    public CallableStatement prepareCall(String sql) {
        return null;
    }
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) {
        return null;
    }
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                         int resultSetHoldability) {
        return null;
    }
    @Override
    public PreparedStatement prepareStatement(String sql) {
        return null;
    }
    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) {
        return null;
    }
    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) {
        return null;
    }
    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency, int resultSetHoldability) {
        return null;
    }
    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) {
        return null;
    }
    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) {
        return null;
    }
    @Override
    public void releaseSavepoint(Savepoint savepoint) {
        // do nothing
    }
    @Override
    public void rollback() {
        // do nothing
    }
    @Override
    public void rollback(Savepoint savepoint) {
        // do nothing
    }
    @Override
    public void setAutoCommit(boolean autoCommit) {
        // do nothing
    }
    @Override
    public void setCatalog(String catalog) {
        // do nothing
    }
    @Override
    public void setClientInfo(String name, String value) {
        // do nothing
    }
    @Override
    public void setClientInfo(Properties properties) {
        // do nothing
    }
    @Override
    public void setHoldability(int holdability) {
        // do nothing
    }
    @Override
    public void setReadOnly(boolean readOnly) {
        // do nothing
    }
    @Override
    public Savepoint setSavepoint() {
        // do nothing
        return null;
    }
    @Override
    public Savepoint setSavepoint(String name) {
        // do nothing
        return null;
    }
    @Override
    public void setTransactionIsolation(int level) {
        // do nothing
    }
    @Override
    public void setTypeMap(Map<String, Class<?>> map) {
        // do nothing
    }
    /**
     * Returns null for any requested interface.
     */
    @Override
    public <T> T unwrap(Class<T> iface) {
        // do nothing
        return null;
    }
    @Override
    public void setSchema(String schema) {
        // do nothing
    }
    @Override
    public String getSchema() {
        return null;
    }
    @Override
    public void abort(Executor executor) {
        // do nothing
    }
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) {
        // do nothing
    }
    /**
     * Reports 0 whatever setNetworkTimeout was given, since that setter stores nothing.
     */
    @Override
    public int getNetworkTimeout() {
        return 0;
    }
}
