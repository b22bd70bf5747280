/*
 * Runs as a thread that pulls one category of health records from the server and writes them into
 * the local database. run picks the category's lookup, reads the local last-updated Calendar from
 * DataManager and sends it to ServerUtils.getData with a RestoreCallback. On success the callback
 * starts a worker thread that converts the result with getDtoList, stores each record through the
 * matching iou method, then sets runningState to finish, which calls the FinishedListener. If the
 * server returns no usable records, that worker thread instead runs a SaveToServer for the same
 * category and hands it the same listener, so completion is then reported by the save step.
 */
package com.garnolia.healthcare.utils;

import android.os.SystemClock;
import android.util.Log;

import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.dto.FoodData;
import com.garnolia.healthcare.data.dto.MedicineData;
import com.garnolia.healthcare.data.dto.PedData;
import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestoreFromServer extends Thread {
    private static final String TAG = RestoreFromServer.class.getSimpleName();

    private final TYPE restoreDataType;
    private final FinishedListener restoreFinishedListener;
    private RunningState runningState;

    /**
     * Captures the category name from the server log, e.g. "Success get Weight data" yields
     * "Weight", which getDtoList maps to a Gson type token.
     */
    private final Pattern pattern = Pattern.compile("Success get (.*) data");
    /**
     * Swapped in as the matcher only when the log is exactly "Success getLsDateBpData".
     */
    private final Pattern pattern_getlsdate = Pattern.compile("Success getLsDate (.*) data");

    /**
     * Categories a restore can handle; SaveToServer reuses this enum, and the chosen value is what
     * the FinishedListener receives.
     */
    public enum TYPE {
        ALARM,
        BP,
        FOOD,
        MEDICINE,
        PED,
        SLEEP,
        WEIGHT
    }

    /**
     * ready is set by the constructor and running just before a request is sent. finish is set
     * when the callback completes, except on the no-data path, where the work goes to SaveToServer
     * and this object stays at running.
     */
    public enum RunningState {
        ready,
        running,
        finish
    }

    public RunningState getRunningState() {
        return runningState;
    }

    /**
     * The listener may be null; setRunningState only calls it on finish, so setting ready here
     * notifies no one.
     */
    public RestoreFromServer(TYPE type, FinishedListener finishedListener) {
        restoreDataType = type;
        restoreFinishedListener = finishedListener;
        setRunningState(RunningState.ready);
    }

    /**
     * Each branch only sends a request and returns, so this thread ends long before the restore
     * does; the rest happens in RestoreCallback.
     */
    @Override
    public void run() {
        switch (restoreDataType)    {
            case ALARM:
                restoreAlarmData();
                break;
            case BP:
                restoreBpData();
                break;
            case FOOD:
                restoreFoodData();
                break;
            case MEDICINE:
                restoreMedicineData();
                break;
            case PED:
                restorePedData();
                break;
            case SLEEP:
                restoreSleepData();
                break;
            case WEIGHT:
                restoreWeightData();
                break;
        }
    }

    /**
     * The listener runs on whichever thread sets finish: the RestoreCallback worker thread on
     * success, or the thread ServerUtils uses to deliver onFailure.
     */
    private void setRunningState(RunningState state)    {
        runningState = state;

        if (state == RunningState.finish && restoreFinishedListener != null)    {
            restoreFinishedListener.finished(restoreDataType);
        }
    }

    /**
     * State moves to running before the request so a caller polling getRunningState sees it during
     * the wait. last may be null when the local lookup threw, and is passed on as it is.
     */
    private void requestData(Calendar last, Class<? extends DtoData> cls)    {
        setRunningState(RunningState.running);
        ServerUtils.getData(last, cls, new RestoreCallback());
    }

    /**
     * Range form using ServerUtils.getLsData; only restoreLsBpData calls it.
     */
    private void requestData(Calendar start, Calendar end, Class<? extends DtoData> cls)    {
        setRunningState(RunningState.running);
        ServerUtils.getLsData(start, end, cls, new RestoreCallback());
    }

    /**
     * If the lookup throws SqliteBaseException the trace is printed and cal stays null, and the
     * request is still sent with null; the other single-category restore methods follow the same
     * pattern.
     */
    private void restoreAlarmData() {
        Calendar cal = null;
        try {
            cal = DataManager.getAndroidDataManager().getLastUpdatedAlarmCalendar();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        requestData(cal, AlarmData.class);
    }

    private void restoreBpData() {
        Calendar cal = null;
        try {
            cal = DataManager.getAndroidDataManager().getLastUpdatedBpCalendar();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        requestData(cal, BpData.class);
    }

    /**
     * Catches any Exception, so a null Calendar from the lookup (NullPointerException on add) also
     * takes the fallback. There, start is now with seconds zeroed and end is 31 days earlier, e.g.
     * Apr 15 12:30:45 gives Apr 15 12:30:00 and Mar 15 12:30:00.
     */
    private void restoreLsBpData() {
        Calendar cal, end;
        try {
            cal = DataManager.getAndroidDataManager().getLastUpdatedBpCalendar();
            // Moves back 31 calendar days, e.g. Mar 31 in a non-leap year becomes Feb 28.
            cal.add(Calendar.DAY_OF_MONTH, -31);
            cal.set(Calendar.SECOND, 0);
            end = cal;

        } catch (Exception e)   {
            cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, -31);
            end.set(Calendar.SECOND, 0);
            e.printStackTrace();
        }

        requestData(cal, end, BpData.class);
    }

    private void restoreFoodData() {
        Calendar cal = null;
        try {
            cal = DataManager.getAndroidDataManager().getLastUpdatedFoodCalendar();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        requestData(cal, FoodData.class);
    }

    private void restoreMedicineData()  {
        Calendar cal = null;
        try {
            cal = DataManager.getAndroidDataManager().getLastUpdatedMedicineCalendar();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        requestData(cal, MedicineData.class);
    }

    private void restorePedData()   {
        Calendar cal = null;
        try {
            cal = DataManager.getAndroidDataManager().getLastUpdatedPedCalendar();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        requestData(cal, PedData.class);
    }

    private void restoreSleepData() {
        Calendar cal = null;
        try {
            cal = DataManager.getAndroidDataManager().getLastUpdatedSleepCalendar();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        requestData(cal, SleepData.class);
    }

    private void restoreWeightData()    {
        Calendar cal = null;
        try {
            cal = DataManager.getAndroidDataManager().getLastUpdatedWeightCalendar();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        requestData(cal, WeightData.class);
    }

    /**
     * Returns null when the result is not a GetDtoExtraResult, when its list is null or empty, or
     * when the log names no known category. Otherwise it rebuilds the whole result through Gson
     * with a concrete element type, so the list holds objects of the category's own class, which
     * the iou methods test with instanceof.
     */
    private ArrayList<DtoData> getDtoList(ExtraResultBase result) {
        if (!(result instanceof ExtraResultBase.GetDtoExtraResult))    {
            return null;
        }

        ArrayList<DtoData> arrayList = ((ExtraResultBase.GetDtoExtraResult) result).getDtoList();

        // Null here makes the caller treat the reply as empty and hand over to SaveToServer.
        if (arrayList == null || arrayList.isEmpty())   {
            return null;
        }

        String serverLog = result.getLog();
        Log.i(TAG, "Server get log: " + serverLog);

        Matcher m = pattern.matcher(serverLog);
        // String.matches needs the whole log to equal the text, so any longer log keeps the
        // general pattern.
        if (serverLog.matches("Success getLsDateBpData"))  m = pattern_getlsdate.matcher(serverLog);

        String type = "Bp";

        // For that exact log the capture check is skipped and type keeps its default "Bp".
        if (serverLog.matches("Success getLsDateBpData"))   Log.i(TAG, "restore mode getLsDateBpData");
        else{
            //check fail
            if (m.find() == false || m.groupCount() == 0 || (type = m.group(1)) == null || type.isEmpty())    {
                Log.d(TAG, "onSuccess fail log : " + serverLog);
                return null;
            }
        }

        Gson gson = new Gson();
        int t = -1;
        // Matching is case-sensitive; any other name, such as "bp", leaves t at -1, so no token is
        // chosen and the method returns null.
        switch (type)   {
            case "Alarm":       t = 0; break;
            case "Bp":          t = 1; break;
            case "Weight":      t = 2; break;
            case "Ped":         t = 3; break;
            case "Sleep":       t = 4; break;
            case "Food":        t = 5; break;
            case "Medicine":    t = 6; break;
        }


        Type token = null;
        switch (t)  {
            case 0: token = new TypeToken<ExtraResultBase.GetDtoExtraResult<AlarmData>>(){}.getType();    break;
            case 1: token = new TypeToken<ExtraResultBase.GetDtoExtraResult<BpData>>(){}.getType();       break;
            case 2: token = new TypeToken<ExtraResultBase.GetDtoExtraResult<WeightData>>(){}.getType();   break;
            case 3: token = new TypeToken<ExtraResultBase.GetDtoExtraResult<PedData>>(){}.getType();      break;
            case 4: token = new TypeToken<ExtraResultBase.GetDtoExtraResult<SleepData>>(){}.getType();    break;
            case 5: token = new TypeToken<ExtraResultBase.GetDtoExtraResult<FoodData>>(){}.getType();     break;
            case 6: token = new TypeToken<ExtraResultBase.GetDtoExtraResult<MedicineData>>(){}.getType(); break;
        }

        if (token == null)  {
            Log.d(TAG, "onSuccess fail parsing");
            return null;
        }

        // Serialising and re-reading copies every record; this is the step that turns the elements
        // into the class named by the token.
        String json = gson.toJson(result);
        result = gson.fromJson(json, token);
        arrayList = ((ExtraResultBase.GetDtoExtraResult) result).getDtoList();
        return arrayList;
    }

    public interface FinishedListener   {
        void finished(TYPE finishedType);
    }

    /**
     * onSuccess moves the database writes and per-record pauses off the thread that delivers the
     * callback.
     */
    private class RestoreCallback implements ServerUtils.ServerCallback {
        @Override
        public void onSuccess(final ExtraResultBase result) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // A reply of the wrong type ends the restore at once, and the listener is
                    // told.
                    if (!(result instanceof ExtraResultBase.GetDtoExtraResult))  {
                        Log.d(TAG, "onSuccess result data is invalid : " + result);
                        setRunningState(RunningState.finish);
                        return;
                    }


                    // getDtoList repeats the type check and also returns null for an unrecognised
                    // log, so a bad log takes the same path as an empty reply.
                    ArrayList<DtoData> arrayList = getDtoList(result);
                    if (arrayList == null || arrayList.isEmpty()) {
                        Log.d(TAG, "onSuccess there is no data : " + restoreDataType);

                        // run() is called directly, not start(), so the save request is sent from
                        // this worker thread; the listener is passed on, so this object never sets
                        // finish on this path.
                        new SaveToServer(restoreDataType, restoreFinishedListener).run();
                        return;
                    }

                    for (Object o : arrayList) {
                        try {
                            // Each iou method returns false unless the object is its class, so at
                            // most one stores the record. A false result from DataManager for the
                            // right class also ends in the "fail parse" log.
                            if (iouAlarm(o) || iouBp(o) || iouFood(o) || iouMedicine(o) || iouPed(o) || iouSleep(o) || iouWeight(o))
                                ;
                            else
                                Log.d(TAG, "onSuccess fail parse data : " + o.getClass() + " : " + o);

                        } catch (SqliteBaseException e) {
                            e.printStackTrace();
                        }
                        // Adds 10 ms per record, e.g. about 5 seconds for 500 records.
                        SystemClock.sleep(10);
                    }
                    setRunningState(RunningState.finish);
                }
            }).start();
        }

        /**
         * Overwrites the record's user id with the setting "key_user_index" (default 0) before the
         * insert, keyed by the record's own idx.
         */
        private boolean iouAlarm(Object object) throws SqliteBaseException {
            boolean flag = false;
            if (object instanceof AlarmData) {
                AlarmData o = (AlarmData) object;
                o.setUserId(PrefManager.getSettings("key_user_index", 0));
                flag = DataManager.getAndroidDataManager().iouAlarm(o, o.getIdx());
            }

            return flag;
        }

        /**
         * The remaining iou methods share this shape: stamp the login user index, then store
         * through DataManager keyed by getIdx.
         */
        private boolean iouBp(Object object) throws SqliteBaseException {
            boolean flag = false;
            if (object instanceof BpData) {
                BpData o = (BpData) object;
                o.setUserId(PrefManager.getLoginUserIndex());
                flag = DataManager.getAndroidDataManager().iouBPM(o, o.getIdx());
            }

            return flag;
        }

        private boolean iouFood(Object object) throws SqliteBaseException {
            boolean flag = false;
            if (object instanceof FoodData) {
                FoodData o = (FoodData) object;
                o.setUserId(PrefManager.getLoginUserIndex());
                flag = DataManager.getAndroidDataManager().iouFood(o, o.getIdx());
            }

            return flag;
        }

        private boolean iouMedicine(Object object) throws SqliteBaseException {
            boolean flag = false;
            if (object instanceof MedicineData) {
                MedicineData o = (MedicineData) object;
                o.setUserId(PrefManager.getLoginUserIndex());
                flag = DataManager.getAndroidDataManager().iouMedicine(o, o.getIdx());
            }

            return flag;
        }

        private boolean iouPed(Object object) throws SqliteBaseException {
            boolean flag = false;
            if (object instanceof PedData) {
                PedData o = (PedData) object;
                o.setUserId(PrefManager.getLoginUserIndex());
                flag = DataManager.getAndroidDataManager().iouPOM(o, o.getIdx());
            }

            return flag;
        }

        private boolean iouSleep(Object object) throws SqliteBaseException {
            boolean flag = false;
            if (object instanceof SleepData) {
                SleepData o = (SleepData) object;
                o.setUserId(PrefManager.getLoginUserIndex());
                flag = DataManager.getAndroidDataManager().iouSleep(o, o.getIdx());
            }

            return flag;
        }

        private boolean iouWeight(Object object) throws SqliteBaseException {
            boolean flag = false;
            if (object instanceof WeightData) {
                WeightData o = (WeightData) object;
                o.setUserId(PrefManager.getLoginUserIndex());
                flag = DataManager.getAndroidDataManager().iouBMS(o, o.getIdx());
            }

            return flag;
        }

        /**
         * Ends without storing anything and discards the error.
         */
        @Override
        public void onFailure(Throwable error) {
            setRunningState(RunningState.finish);
        }
    }
}
