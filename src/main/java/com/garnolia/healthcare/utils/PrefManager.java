/*
 * Keeps the app's login credentials, default Bluetooth device, emergency contacts and
 * device/display settings in the inherited preference store, and holds the logged-in user's index
 * in a static field that lives only in memory. setDefaultUser logs in through a DBManagerBase with
 * the stored credentials; when that login returns -1 it fills in missing defaults, inserts a user
 * and logs in again. saveDefaultUserInfo writes new credentials, then updates the user through
 * DataManager and falls back to setDefaultUser if the update fails. mLoginUserIdx is shared by
 * these methods and cleared by resetUserData. The typed getters pass a fixed default to the store
 * for keys that were never written.
 */
package com.garnolia.healthcare.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.base.account.AccountConstants;
import com.garnolia.healthcare.base.account.SharedPrefManager;
import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.User;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.exception.SqliteBaseException;

import java.util.Calendar;

/**
 * Extends SharedPrefManager, so setSettings, the getXxxSettings readers, removeSettings and
 * mContext all come from the base class.
 */
public class PrefManager extends SharedPrefManager {
    /**
     * Serves both as the fallback when the stored user index is read and as the value written when
     * that index is 0.
     */
    private static final int VAL_DEF_USER_INDEX = 0;
    /**
     * Written as the user id when none is stored; fillUserInfo compares the stored id against it
     * to skip the placeholder user.
     */
    private static final String VAL_DEF_USER_ID = "acme_default_user";
    private static final String VAL_DEF_USER_PW = "default_user_password";

    /**
     * Public keys can be read or written directly by other classes; the private keys below are
     * reached only through this class's methods.
     */
    public static final String KEY_USER_INDEX="key_user_index";
    public static final String KEY_USER_ID="key_user_id";
    private static final String KEY_USER_NAME="key_user_name";
    public static final String KEY_USER_PW="key_user_pw";
    public static final String KEY_USER_TYPE="key_user_type";
    public static final String KEY_USER_AUTH_NUM="key_user_auth_num";
    public static final String KEY_USER_TOKEN="key_user_token";
    private static final String KEY_DEFAULT_DEVICE_NAME = "key_default_device";
    public static final String KEY_DEFAULT_DEVICE_ADDR = "key_default_device_addr";
    private static final String KEY_DEFAULT_DEVICE_RSSI = "key_default_device_rssi";
    /**
     * Prefix only: the contact index is appended, so contact 2 is stored under "key_contact_2".
     */
    private static final String KEY_CONTACT_ = "key_contact_";
    private static final String KEY_RESPIRATION = "key_respiration";
    public static final String KEY_WRISTORIENTATION="key_wrist_orientation";
    public static final String KEY_TIMEFORMAT="key_time_format";
    public static final String KEY_AUTO_DISPLAY="key_auto_display";
    public static final String KEY_DISPLAYBRIGHTNESS="key_display_brightness";
    public static final String KEY_DEVICETIMEOUT="key_device_timeout";
    public static final String KEY_RESTORE="key_restore";
    public static final String KEY_SYNC="key_sync";
    public static final String KEY_APP_DEVICE_SETTING="key_app_device_setting";
    public static final String KEY_NIBP_INDEX="key_nibp_index";
    public static final String KEY_PIN_CODE="key_pin_code";
    public static final String KEY_BIRTH_CALENDAR="key_birth_calendar";
    public static final String KEY_DATA_RESET="key_data_reset";
    public static final String KEY_ACCOUNT_TYPE="key_account_type";
    public static final String KEY_LOW_BATTERY="key_low_battery";
    public static final String KEY_EDIT_PROFILE="key_edit_profile";
    public static final String KEY_DATA_RESET_RESULT="key_data_reset_result";
    public static final String KEY_ALARMS_UPDATED="key_alarms_updated";
    private static final String KEY_STATIC_SERIAL="key_static_serial";

    private static final String TAG = "PrefManager";
    /**
     * Boxed so that null can mean no user is logged in; it starts null and resetUserData sets it
     * back to null.
     */
    private static Integer mLoginUserIdx;

    /**
     * Returns true on every path of the -1 branch. Otherwise it returns true when the second login
     * leaves no user info, when the login type is NONE, or when SqliteBaseException or
     * NullPointerException is thrown; false only when user info exists and the type is not NONE.
     */
    public static boolean setDefaultUser(DBManagerBase initedDataManager){
        Log.d(TAG, "setDefaultUser");
        String id = PrefManager.getStringSettings(PrefManager.KEY_USER_ID);
        String pw = PrefManager.getStringSettings(PrefManager.KEY_USER_PW);
        int index = PrefManager.getSettings(PrefManager.KEY_USER_INDEX, VAL_DEF_USER_INDEX);
        // The type is stored as an int, with NONE's value as the default, and is turned back into
        // the enum here.
        AccountConstants.AccountType type = AccountConstants.AccountType.getValue(PrefManager.getSettings(PrefManager.KEY_USER_TYPE, AccountConstants.AccountType.NONE.getValue()));
        Log.v(TAG, "id : " + id + ", login Type : " + type);
        int result = initedDataManager.login(index, id, pw, type);
        Log.v(TAG, "result : " + result);
        // -1: no stored user could be logged in, so a default user is created
        if(result == -1){
            // Only missing values are replaced, so a stored id with no stored password keeps the
            // id and gets the default password.
            if(id == null)
                PrefManager.setSettings(PrefManager.KEY_USER_ID,VAL_DEF_USER_ID);
            if(pw == null)
                PrefManager.setSettings(PrefManager.KEY_USER_PW,VAL_DEF_USER_PW);
            if(index == 0)
                PrefManager.setSettings(PrefManager.KEY_USER_INDEX,VAL_DEF_USER_INDEX);

            User user = new User();
            // The credentials are read back from the store, so the new user gets the stored values
            // where they existed and the defaults elsewhere.
            user.setEmail(PrefManager.getStringSettings(PrefManager.KEY_USER_ID));
            user.setPw(PrefManager.getStringSettings(PrefManager.KEY_USER_PW));
            user.setLoginType(type.getValue());
            user.setJoinDate(Calendar.getInstance());
            initedDataManager.insertUser(user);
            Log.d(TAG, "setDefaultUser mLoginUserIdx : " + mLoginUserIdx);
            // This login runs after the defaults are stored, so it uses the same credentials as
            // the inserted user. Its result becomes the in-memory user index, and
            // the method returns true either way.
            int loginResult = initedDataManager.login(PrefManager.getSettings(PrefManager.KEY_USER_INDEX,  VAL_DEF_USER_INDEX), PrefManager.getStringSettings(PrefManager.KEY_USER_ID),  PrefManager.getStringSettings(PrefManager.KEY_USER_PW), type);
            Log.d(TAG, "setDefaultUser initedDataManager.login(id, pw); : " + loginResult);
            mLoginUserIdx = loginResult;
            return true;
        }
        else{
            try{
                // The same login runs a second time with the same arguments, and its result
                // becomes the in-memory index.
                mLoginUserIdx = initedDataManager.login(index, id, pw, type);
                Log.v(TAG, "getUserInfo() : " + initedDataManager.getLoginUser());
                Log.v(TAG, "mLoginUserIdx : " + mLoginUserIdx);
                if(initedDataManager.getUserInfo() == null && mLoginUserIdx != null){
                    Log.v(TAG, "Test1");
                    return true;
                }
                Log.v(TAG, "Test2");
                Log.d(TAG, "setDefaultUser mLoginUserIdx 3 : " + mLoginUserIdx);
                // Saves the login type reported by the data manager, replacing whatever type was
                // read from the store at the start.
                PrefManager.setSettings(KEY_USER_TYPE, initedDataManager.getLoginType());
                if(initedDataManager.getLoginType() == AccountConstants.AccountType.NONE.getValue())
                    return true;
            }
            catch (SqliteBaseException | NullPointerException npE){
                // Both exception types give the same true as the success paths, so the caller
                // cannot tell them apart by the return value.
                return true;
            }
        }
        return false;
    }

    public static void setLoginUserIdx(Integer idx){
        mLoginUserIdx = idx;
    }

    public static Integer getLoginUserIndex(){
        Log.d(TAG, "mLoginUserIdx: " + mLoginUserIdx);
        return mLoginUserIdx;
    }

    /**
     * Clears only the credentials and the default device, by writing null (0 for the index); other
     * settings and mLoginUserIdx stay as they are.
     */
    public static void resetUserPref(){
        PrefManager.setSettings(KEY_USER_ID,null);
        PrefManager.setSettings(KEY_USER_PW,null);
        PrefManager.setSettings(KEY_USER_INDEX,0);
        PrefManager.setSettings(KEY_USER_TYPE,null);
        PrefManager.setSettings(KEY_DEFAULT_DEVICE_NAME,null);
        PrefManager.setSettings(KEY_DEFAULT_DEVICE_ADDR,null);
        PrefManager.setSettings(KEY_DEFAULT_DEVICE_RSSI,null);
    }

    /**
     * Removes the stored settings through the base class and clears the in-memory index, returning
     * the old index (possibly null) to the caller.
     */
    public static Integer resetUserData(){
        PrefManager.removeSettings();
        Integer oldIdx = mLoginUserIdx;
        mLoginUserIdx = null;
        return oldIdx;
    }

    public static int getRespiration(){
        // Gives 5 until a value has been stored.
        return getSettings(KEY_RESPIRATION, 5);
    }

    public static void setRespiration(int respiration){
        PrefManager.setSettings(KEY_RESPIRATION, respiration);
    }

    /**
     * The device must be non-null because its name and address are read; RSSI is always stored as
     * 0 rather than taken from the device.
     */
    public static void setDefaultDevice(BluetoothDeviceAdapter.Device device) {
        PrefManager.setSettings(KEY_DEFAULT_DEVICE_NAME, device.getName());
        PrefManager.setSettings(KEY_DEFAULT_DEVICE_ADDR, device.getAddress());
        PrefManager.setSettings(KEY_DEFAULT_DEVICE_RSSI, 0);
    }

    /**
     * Builds a new Device from the three stored values; after resetUserPref it gets whatever the
     * store returns for those cleared keys.
     */
    public static BluetoothDeviceAdapter.Device getDefaultDevice(){
        return new BluetoothDeviceAdapter.Device(
                PrefManager.getStringSettings(KEY_DEFAULT_DEVICE_NAME),
                PrefManager.getStringSettings(KEY_DEFAULT_DEVICE_ADDR),
                PrefManager.getSettings(KEY_DEFAULT_DEVICE_RSSI));
    }

    public static String getContact(int index){
        // Null means no contact has been stored at that index.
        return PrefManager.getStringSettings(KEY_CONTACT_+index, null);
    }

    public static void setContact(int index, String contact){
        PrefManager.setSettings(KEY_CONTACT_+index, contact);
    }

    public static Context getContext(){
        return mContext;
    }

    /**
     * Reads the type from the app-wide DataManager, not from the stored KEY_USER_TYPE, and
     * converts the int to the enum.
     */
    public static AccountConstants.AccountType getLoginType(){
        return AccountConstants.AccountType.getValue(DataManager.getAndroidDataManager().getLoginType());
    }

    /**
     * The credentials are written before the database update, so they stay stored even if the
     * update fails or throws. A failed update hands over to setDefaultUser, which logs in with
     * these new values.
     */
    public static void saveDefaultUserInfo(User user, int userIndex){
        Log.d(TAG, "saveDefaultUserInfo : " + user);
        PrefManager.setSettings(PrefManager.KEY_USER_ID, user.getEmail());
        PrefManager.setSettings(PrefManager.KEY_USER_PW, user.getPw());
        PrefManager.setSettings(PrefManager.KEY_USER_INDEX, userIndex);
        PrefManager.setSettings(KEY_USER_TYPE, user.getLoginType());
        Log.d(TAG, "saveDefaultUserInfo1");

        try {
            Log.d(TAG, "saveDefaultUserInfo1-1");
            // An index that is absent or below 1 (for example 0) is replaced by the current
            // in-memory index before the update.
            if (user.getIdx() == null || user.getIdx() < 1) {
                Log.d(TAG, "saveDefaultUserInfo1-2");
                user.setIdx(mLoginUserIdx);
                Log.d(TAG, "saveDefaultUserInfo1-3");
            }
            Log.d(TAG, "saveDefaultUserInfo2");
            boolean result = DataManager.getAndroidDataManager().updateUser(user, userIndex);
            Log.d(TAG, "saveDefaultUserInfo3");
            if(!result){
                Log.d(TAG, "saveDefaultUserInfo4");
                setDefaultUser(DataManager.getAndroidDataManager());
            }else{
                Log.d(TAG, "saveDefaultUserInfo5");
                // On success the in-memory index follows the saved user, so later calls see the
                // updated user.
                mLoginUserIdx = user.getIdx();
            }
            Log.d(TAG, "saveDefaultUserInfo6");
        } catch (SqliteBaseException e) {
            // The exception is only printed; the credentials written above are not rolled back.
            e.printStackTrace();
        }

        Log.d(TAG, "saveDefaultUserInfo7");
    }

    public static void saveUserToken(Long token){
        PrefManager.setSettings(KEY_USER_TOKEN, token);
    }

    public static Long getUserToken(){
        // Gives -1 when no token has been saved.
        return PrefManager.getLongSettings(KEY_USER_TOKEN, -1);
    }

    public static void setUpdateAlarms(boolean isUpdate){
        PrefManager.setSettings(KEY_ALARMS_UPDATED, isUpdate);
    }

    public static boolean isUpdatedAlarms(){
        // Gives true until setUpdateAlarms has stored a value.
        return PrefManager.getBooleanSettings(KEY_ALARMS_UPDATED, true);
    }

    /**
     * Does nothing for the placeholder user. Otherwise it sets the email from the stored id and
     * the name from the database's user info; the stored KEY_USER_NAME is used when that info is
     * null or reading it throws.
     */
    public static void fillUserInfo(UserInfo user){
        if(PrefManager.getStringSettings(KEY_USER_ID).equals(VAL_DEF_USER_ID))
            return;
        user.setEmail(PrefManager.getStringSettings(KEY_USER_ID));
        try {
            UserInfo info = DataManager.getAndroidDataManager().getUserInfo();
            if(info != null){
                user.setName(info.getName());
                // Returning here stops the stored name from replacing the one taken from the
                // database.
                return;
            }
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
        user.setName(PrefManager.getStringSettings(KEY_USER_NAME));
    }

    public static String getKeyUserId() {
        return getStringSettings(KEY_USER_ID, null);
    }

    public static String getKeyUserPw() {
        return getStringSettings(KEY_USER_PW, null);
    }

    /**
     * Each getter from here on returns the stored value, or the literal default given in its call
     * when the key has never been written.
     */
    public static int getKeyWristOrientation() {
        return getSettings(KEY_WRISTORIENTATION, 0);
    }

    public static int getKeyTimeformat() {
        // Defaults to 1, unlike the other int display settings, which default to 0, 2 or 10.
        return getSettings(KEY_TIMEFORMAT, 1);
    }

    public static int getKeyAutoDisplay() {
        return getSettings(KEY_AUTO_DISPLAY, 0);
    }

    public static int getKeyDisplaybrightness() {
        return getSettings(KEY_DISPLAYBRIGHTNESS, 2);
    }

    public static int getKeyDevicetimeout() {
        return getSettings(KEY_DEVICETIMEOUT, 10);
    }

    public static boolean getKeyRestore() {
        return getBooleanSettings(KEY_RESTORE, true);
    }


    public static boolean getKeySync() {
        return getBooleanSettings(KEY_SYNC, true);
    }

    public static boolean getKeyAppDeviceSetting() {
        return getBooleanSettings(KEY_APP_DEVICE_SETTING, false);
    }

    public static int getKeyNibpIndex() {
        return getSettings(KEY_NIBP_INDEX, 0);
    }

    public static String getKeyPinCode() {
        return getStringSettings(KEY_PIN_CODE, null);
    }

    public static long getKeyBirthCalendar() {
        return getLongSettings(KEY_BIRTH_CALENDAR, 0);
    }

    public static int getKeyDataReset() {
        return getSettings(KEY_DATA_RESET, 0);
    }

    public static int getKeyAccountType() {
        return getSettings(KEY_ACCOUNT_TYPE, 0);
    }

    public static int getKeyLowBattery() {
        return getSettings(KEY_LOW_BATTERY, 0);
    }

    public static boolean getKeyEditProfile() {
        return getBooleanSettings(KEY_EDIT_PROFILE, false);
    }

    public static String getKeyDataResetResult() {
        return getStringSettings(KEY_DATA_RESET_RESULT, null);
    }

    public static String getKeyStaticSerial() {
        // Uses the one-argument reader, so the default here is whatever the base class supplies,
        // not an explicit value.
        return getStringSettings(KEY_STATIC_SERIAL);
    }

    //SET VALUES
    public static void setKeyWristOrientation(int value) {
        setSettings(KEY_WRISTORIENTATION, value);
    }

    public static void setKeyDevicetimeout(int value) {
        setSettings(KEY_DEVICETIMEOUT, value);
    }

    public static void setKeyTimeformat(int value) {
        setSettings(KEY_TIMEFORMAT, value);
    }

    public static void setKeyAutoDisplay(int value) {
        setSettings(KEY_AUTO_DISPLAY, value);
    }

    public static void setKeyDisplaybrightness(int value) {
        setSettings(KEY_DISPLAYBRIGHTNESS, value);
    }

    /**
     * The name is the fallback that fillUserInfo uses when the database has no user info.
     */
    public static void setUserName(@NonNull String name) {
        setSettings(KEY_USER_NAME, name);
    }

    public static void setKeyRestore(boolean value) {
        setSettings(KEY_RESTORE, value);
    }

    public static void setKeySync(boolean value) {
        setSettings(KEY_SYNC, value);
    }

    public static void setKeyAppDeviceSetting(boolean value) {
        setSettings(KEY_APP_DEVICE_SETTING, value);
    }

    /**
     * Stored as a long and read back with 0 as the default.
     */
    public static void setKeyBirthCalendar(long value) {
        setSettings(KEY_BIRTH_CALENDAR, value);
    }

    public static void setKeyPinCode(String value) {
        setSettings(KEY_PIN_CODE, value);
    }

    public static void setKeyDataReset(int value) {
        setSettings(KEY_DATA_RESET, value);
    }

    public static void setKeyAccountType(int value) {
        setSettings(KEY_ACCOUNT_TYPE, value);
    }

    public static void setKeyLowBattery(int value) {
        setSettings(KEY_LOW_BATTERY, value);
    }

    public static void setKeyEditProfile(boolean value) {
        setSettings(KEY_EDIT_PROFILE, value);
    }
    /**
     * Read back by getKeyNibpIndex with 0 as the default.
     */
    public static void setKeyNibpIndex(int value) {
        setSettings(KEY_NIBP_INDEX, value);
    }

    public static void setKeyDataResetResult(String  value) {
        setSettings(KEY_DATA_RESET_RESULT, value);
    }

    /**
     * Read back through the one-argument reader, which passes no explicit default.
     */
    public static void setKeyStaticSerial(String value) {
        setSettings(KEY_STATIC_SERIAL, value);
    }

}
