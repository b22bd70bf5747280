/*
 * Runs as a thread that uploads one category of local records that the server does not yet have.
 * run sends ServerUtils.getLastUpdated for the category's class. LastUpdatedCallback, on a new
 * worker thread, reads the server's last-updated Calendar, loads the newer local records through
 * getOnlyLocalData and sends them with ServerUtils.putData. SaveCallback then sets finish whatever
 * the outcome, and each exit in these callbacks ends at finish, which calls the FinishedListener.
 * It reuses RestoreFromServer's TYPE, RunningState and FinishedListener, so a restore can hand a
 * category over to it.
 */
package com.garnolia.healthcare.utils;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SaveToServer extends Thread {
    private static final String TAG = SaveToServer.class.getSimpleName();

    private final RestoreFromServer.TYPE saveDataType;
    private final RestoreFromServer.FinishedListener saveFinishedListener;
    private RestoreFromServer.RunningState runningState;

    public RestoreFromServer.RunningState getRunningState() {
        return runningState;
    }

    /**
     * Setting ready calls no listener; only finish does.
     */
    public SaveToServer(RestoreFromServer.TYPE type, RestoreFromServer.FinishedListener finishedListener) {
        saveDataType = type;
        saveFinishedListener = finishedListener;
        setRunningState(RestoreFromServer.RunningState.ready);
    }

    /**
     * Only sends the request and returns; the upload happens later in the callbacks.
     */
    @Override
    public void run() {
        switch (saveDataType)    {
            case ALARM:
                getLastUpdatedAlarmData();
                break;
            case BP:
                getLastUpdatedBpData();
                break;
            case FOOD:
                getLastUpdatedFoodData();
                break;
            case MEDICINE:
                getLastUpdatedMedicineData();
                break;
            case PED:
                getLastUpdatedPedData();
                break;
            case SLEEP:
                getLastUpdatedSleepData();
                break;
            case WEIGHT:
                getLastUpdatedWeightData();
                break;
        }
    }

    private void setRunningState(RestoreFromServer.RunningState state)    {
        runningState = state;

        if (state == RestoreFromServer.RunningState.finish && saveFinishedListener != null)    {
            saveFinishedListener.finished(saveDataType);
        }
    }

    /**
     * running is set before the request so pollers see it during the wait.
     */
    private void requestData(Class<? extends DtoData> cls)    {
        setRunningState(RestoreFromServer.RunningState.running);
        ServerUtils.getLastUpdated(cls, new LastUpdatedCallback());
    }


    private void getLastUpdatedAlarmData() {
        requestData(AlarmData.class);
    }

    private void getLastUpdatedBpData() {
        requestData(BpData.class);
    }

    private void getLastUpdatedFoodData() {
        requestData(FoodData.class);
    }

    private void getLastUpdatedMedicineData()  {
        requestData(MedicineData.class);
    }

    private void getLastUpdatedPedData()   {
        requestData(PedData.class);
    }

    private void getLastUpdatedSleepData() {
        requestData(SleepData.class);
    }

    private void getLastUpdatedWeightData()    {
        requestData(WeightData.class);
    }


    /**
     * A null lastUpdated means the server holds nothing for this category, so every local record
     * is loaded. Otherwise the range runs from lastUpdated to the current time. A database error
     * returns null, which the caller treats as nothing to save.
     */
    private ArrayList<? extends DtoData> getOnlyLocalData(Calendar lastUpdated)   {
        try     {
            if (lastUpdated == null)  {
                Log.d(TAG, "onSuccess there is no saved data in server : " + saveDataType);

                switch (saveDataType)   {
                    case ALARM:    return DataManager.getAndroidDataManager().getAlarm();
                    case BP:       return DataManager.getAndroidDataManager().getBPM(null, 1);
                    case FOOD:     return DataManager.getAndroidDataManager().getFood(null, 1);
                    case MEDICINE: return DataManager.getAndroidDataManager().getMedicine(null, 1);
                    case PED:      return DataManager.getAndroidDataManager().getPed(null, 1);
                    case SLEEP:    return DataManager.getAndroidDataManager().getSleep(null, 1);
                    case WEIGHT:   return DataManager.getAndroidDataManager().getBMS(null, 1);
                }
            }

            switch (saveDataType)   {
                case ALARM:    return DataManager.getAndroidDataManager().getAlarm(lastUpdated, GregorianCalendar.getInstance());
                case BP:       return DataManager.getAndroidDataManager().getBPM(lastUpdated, GregorianCalendar.getInstance());
                case FOOD:     return DataManager.getAndroidDataManager().getFood(lastUpdated, GregorianCalendar.getInstance());
                case MEDICINE: return DataManager.getAndroidDataManager().getMedicine(lastUpdated, GregorianCalendar.getInstance());
                case PED:      return DataManager.getAndroidDataManager().getPed(lastUpdated, GregorianCalendar.getInstance());
                case SLEEP:    return DataManager.getAndroidDataManager().getSleep(lastUpdated, GregorianCalendar.getInstance());
                case WEIGHT:   return DataManager.getAndroidDataManager().getBMS(lastUpdated, GregorianCalendar.getInstance());
            }

        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        return null;
    }

    private class LastUpdatedCallback implements ServerUtils.ServerCallback {

        @Override
        public void onSuccess(final ExtraResultBase result) {
            new Thread(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // A reply of the wrong type ends the save at once, and the listener is told.
                    if (!(result instanceof ExtraResultBase.GetLastUpdatedExtraResult))  {
                        Log.d(TAG, "onSuccess result data is invalid : " + result);
                        setRunningState(RestoreFromServer.RunningState.finish);
                        return;
                    }

                    ExtraResultBase.GetLastUpdatedExtraResult r = (ExtraResultBase.GetLastUpdatedExtraResult) result;

                    Calendar cal = r.getLastUpdated();
                    //cal can be null, but it is ok.

                    ArrayList<? extends DtoData> list = getOnlyLocalData(cal);
                    // Nothing newer locally means no upload is sent and the save ends here.
                    if (list == null || list.isEmpty())   {
                        Log.d(TAG, "onSuccess there is no data to save to server : " + saveDataType);
                        setRunningState(RestoreFromServer.RunningState.finish);
                        return;
                    }

                    Log.d(TAG, "onSuccess : start try to save data to server : " + saveDataType);

                    // This worker thread ends after sending; finish comes later from SaveCallback.
                    ServerUtils.putData(list, new SaveCallback());
                }
            }).start();
        }

        @Override
        public void onFailure(Throwable error) {
            // Ends without reading any local data.
            setRunningState(RestoreFromServer.RunningState.finish);
        }
    }

    /**
     * Both outcomes set the same state and the result is not read, so the listener cannot tell
     * whether the upload worked.
     */
    private class SaveCallback implements ServerUtils.ServerCallback    {

        @Override
        public void onSuccess(ExtraResultBase result) {
            setRunningState(RestoreFromServer.RunningState.finish);
        }

        @Override
        public void onFailure(Throwable error) {
            setRunningState(RestoreFromServer.RunningState.finish);
        }

    }
}
