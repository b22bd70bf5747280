/*
 * Exercises the database manager's insert, query, update, delete and count calls for each kind of
 * record against the database that SettingsData.loggedIn opens for the default user. Each test
 * stores rows dated in May 2024 through at, queries the one-day window held in from and to, and
 * checks what comes back. Range queries take the end of the window first, as (to, from). An insert
 * returns the row index that the later update and delete calls for that row take. Each test starts
 * from the manager that setUp assigns to dm.
 */
package com.garnolia.healthcare.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garnolia.healthcare.NativeCipherTestRunner;
import com.garnolia.healthcare.SettingsData;
import com.garnolia.healthcare.data.android.AndroidDBManager;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.dto.FoodData;
import com.garnolia.healthcare.data.dto.MedicineData;
import com.garnolia.healthcare.data.dto.PedData;
import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.lifestyle.dto.DrinkingData;
import com.garnolia.healthcare.lifestyle.dto.SmokingData;
import com.garnolia.healthcare.record.lifestyle.manager.RecordManager;
import com.garnolia.healthcare.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(NativeCipherTestRunner.class)
public class DataManagerTest {

    /**
     * The window runs from midnight on May 10 to midnight on May 11, so rows on the 10th fall
     * inside it and rows on the 12th fall outside.
     */
    private final Calendar from = at(10, 0), to = at(11, 0);
    private DBManagerBase dm;

    /**
     * Builds the time in the default time zone, with minutes and seconds set to 0. Calendar months
     * are zero-based, so the MAY constant is used instead of 5.
     */
    private static Calendar at(int day, int hour) {
        return new GregorianCalendar(2024, Calendar.MAY, day, hour, 0, 0);
    }

    /** Opens hSquare.db as IntroActivity does and logs in the default user. */
    @Before
    public void setUp() {
        // Every test gets the manager from this call, so the tests share no Java state through dm.
        dm = SettingsData.loggedIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Diastolic, mean and pulse are fixed for every row. The error flag decides whether a row
     * passes the error filter. The updated time equals the check date unless a test changes it.
     */
    private BpData bp(int sys, int error, Calendar date) {
        BpData data = new BpData();
        data.setSystolic(sys);
        data.setDiastolic(80);
        data.setMean(93.4f);
        data.setHeartrate(70);
        data.setCheckDate(date);
        data.setRecordType(0);
        data.setError(error);
        data.setUpdated(date);
        return data;
    }

    @Test
    public void bloodPressureRoundTripsSkippingErrorsInTheRange() throws Exception {
        BpData data = bp(120, 0, at(10, 8));
        // The returned index is what updateBPM and deleteBPM take later in this test.
        int idx = dm.insertBPM(data);
        dm.insertBPM(bp(150, 1, at(10, 9)));
        dm.insertBPM(bp(110, 0, at(12, 9)));

        // Of the three rows, the 9:00 row has an error flag and the 12th lies outside the window,
        // so only the 120 row is expected.
        ArrayList<BpData> day = dm.getBPM(to, from);
        assertEquals(1, day.size());
        assertEquals(Integer.valueOf(120), day.get(0).getSystolic());
        // The mean is set to 93.4 but expected back as 93, so the test depends on the stored mean
        // losing its fraction.
        assertEquals(Float.valueOf(93f), day.get(0).getMean());
        assertEquals(at(10, 8).getTime(), day.get(0).getCheckDate().getTime());
        // With the flag set to true, the error row is counted as well, which gives 2.
        assertEquals(2, dm.getBPM(to, from, true).size());

        data.setSystolic(130);
        dm.updateBPM(data, idx);
        // The maximum is 150, which comes from the error row, so the test expects the min and max
        // queries to include error rows.
        assertEquals(130, dm.findBPMSystolicMin(to, from));
        assertEquals(150, dm.findBPMSystolicMax(to, from));
        // The count covers all three rows, whatever their date or error flag.
        assertEquals(3, dm.getBPCount());
        dm.deleteBPM(idx);
        assertEquals(2, dm.getBPCount());
    }

    @Test
    public void weightKeepsItsFractionAndTheOneDayQueryGivesTheLatest() throws Exception {
        WeightData data = new WeightData();
        data.setWeight(72.5f);
        data.setMassUnit(1);
        data.setCheckDate(at(10, 7));
        int idx = dm.insertBMS(data);
        data.setWeight(71.8f);
        data.setCheckDate(at(10, 20));
        // Inserting the same object a second time, with a new weight and time, stores a second
        // row.
        dm.insertBMS(data);

        // This query ends at 23:00 on the 10th and takes a span of 1, and it is expected to return
        // only the 20:00 row.
        ArrayList<WeightData> latest = dm.getBMS(at(10, 23), 1);
        assertEquals(1, latest.size());
        assertEquals(Float.valueOf(71.8f), latest.get(0).getWeight());

        data.setIdx(idx);
        data.setWeight(73.25f);
        data.setCheckDate(at(10, 7));
        dm.updateBMS(data, idx);
        // The updated row, now at 7:00, is expected first, ahead of the 20:00 row.
        assertEquals(Float.valueOf(73.25f), dm.getBMS(to, from).get(0).getWeight());
        dm.deleteBMS(idx);
        assertEquals(1, dm.getWeightCount());
    }

    @Test
    public void stepsAndSleepSumAndAverageOverTheRange() throws Exception {
        // The two rows hold 800 and 1200 steps, so the sum is 2000 and the average of the two is
        // 1000.
        for (int hour : new int[]{8, 12}) {
            PedData ped = new PedData();
            ped.setCheckDate(at(10, hour));
            ped.setActivity(hour * 100);
            ped.setCalorie(hour);
            ped.setTotalActive(1.5f);
            ped.setActiveTime(10);
            ped.setLongestActive(5);
            ped.setLongestIdle(3);
            ped.setMaxSteps(hour);
            dm.insertPOM(ped);
        }
        assertEquals(2000, dm.findPedStepsSum(to, from));
        assertEquals(1000, dm.findPedStepsAvg(to, from));
        assertEquals(Float.valueOf(1.5f), dm.getPed(to, from).get(0).getTotalActive());

        SleepData sleep = new SleepData();
        sleep.setFlag(6);
        sleep.setStartDate(at(10, 1));
        sleep.setEndDate(at(10, 6));
        sleep.setSoundSleep(120);
        sleep.setLightSleep(180);
        sleep.setTotalSleepTime(300);
        sleep.setWakeUp(1);
        int idx = dm.insertSleep(sleep);
        sleep.setTotalSleepTime(320);
        // After the update, the single sleep row holds 320, which is therefore also the average.
        dm.updateSleep(sleep, idx);
        assertEquals(320, dm.findTotalSleepAvg(to, from));
        assertEquals(1, dm.getSleep(to, from).size());
        dm.deleteSleep(idx);
        assertEquals(0, dm.getSleepCount());
    }

    @Test
    public void alarmFlagsAndWeekBitsSelectTheEnabledAlarms() throws Exception {
        AlarmData alarm = new AlarmData();
        alarm.setAlarmDate(at(10, 7));
        alarm.setRepeatWeekSetting(true);
        alarm.setRepeatWeek((byte) 0x41);
        alarm.setAlarmType(1);
        alarm.setEnable(true);
        alarm.setMemo("m");
        int idx = dm.insertAlarm(alarm);

        ArrayList<AlarmData> enabled = dm.getEnabledAlarm();
        assertEquals(1, enabled.size());
        assertEquals(Byte.valueOf((byte) 0x41), enabled.get(0).getRepeatWeek());
        assertEquals(Boolean.TRUE, enabled.get(0).getRepeatWeekSetting());

        // A disabled alarm drops out of getEnabledAlarm but still counts in getAlarmCount.
        alarm.setEnable(false);
        dm.updateAlarm(alarm, idx);
        assertEquals(0, dm.getEnabledAlarm().size());
        assertEquals(1, dm.getAlarmCount());
        dm.deleteAlarm(idx);
        assertEquals(0, dm.getAlarmCount());
    }

    @Test
    public void foodIsCountedBySatietyAndMedicineRoundTrips() throws Exception {
        FoodData food = new FoodData();
        food.setEatDate(at(10, 12));
        food.setMealType(1);
        food.setSatiety(2);
        int idx = dm.insertFood(food);
        // Counts only the foods in the window whose satiety is 2.
        assertEquals(1, dm.getFoodCount(to, from, 2));
        food.setSatiety(0);
        dm.updateFood(food, idx);
        assertEquals(0, dm.getFoodCount(to, from, 2));
        dm.deleteFood(idx);
        assertEquals(0, dm.getFoodCount());

        MedicineData medicine = new MedicineData();
        medicine.setMedicineDate(at(10, 9));
        medicine.setMedicineEat(true);
        idx = dm.insertMedicine(medicine);
        assertEquals(Boolean.TRUE, dm.getMedicine(to, from).get(0).getMedicineEat());
        dm.deleteMedicine(idx);
        assertEquals(0, dm.getMedicineCount());
    }

    @Test
    public void smokingAndDrinkingRecordsRoundTrip() throws Exception {
        // The same manager object also implements RecordManager, which holds the smoking and
        // drinking calls.
        RecordManager records = (RecordManager) dm;
        SmokingData smoking = new SmokingData();
        smoking.setSmokingDate(at(10, 9));
        smoking.setSmokingNum(3);
        int idx = records.insertSmoking(smoking);
        smoking.setSmokingNum(5);
        records.updateSmoking(smoking, idx);
        assertEquals(Integer.valueOf(5), records.getSmoking(to, from).get(0).getSmokingNum());

        DrinkingData drinking = new DrinkingData();
        drinking.setDrinkingDate(at(10, 21));
        drinking.setDrinkingNum(2);
        // The drinking row is never deleted, so its count stays at 1.
        records.insertDrinking(drinking);
        assertEquals(1, dm.getSmokingCount());
        assertEquals(1, dm.getDrinkingCount());
        records.deleteSmoking(idx);
        assertEquals(0, dm.getSmokingCount());
    }

    private void insertUserInfo() {
        dm.insertUserInfo(SettingsData.userInfo(170.5f, 65f, 60f));
    }

    @Test
    public void userInfoIsStoredForTheLoggedInUser() throws Exception {
        insertUserInfo();

        UserInfo stored = dm.getUserInfo();
        assertEquals(Float.valueOf(170.5f), stored.getHeight());
        assertEquals(Boolean.TRUE, stored.getGender());
        stored.setStepGoal(10000);
        // Updating through the stored row's own index changes the goal that the next read returns.
        dm.updateUser(stored, stored.getIdx());
        assertEquals(Integer.valueOf(10000), dm.getUserInfo().getStepGoal());
    }

    @Test
    public void lastUpdatedIsTheNewestUpdateOfTheUser() throws Exception {
        BpData older = bp(120, 0, at(10, 8));
        // The older reading gets the later updated time (May 20), so the result must be the newest
        // updated time, not the last inserted row.
        older.setUpdated(at(20, 0));
        dm.insertBPM(older);
        dm.insertBPM(bp(125, 0, at(10, 9)));
        assertEquals(at(20, 0).getTime(), dm.getLastUpdatedBpCalendar().getTime());
    }

    @Test
    public void chartViewsGroupTheDayAndListEachRecordedDate() throws Exception {
        dm.insertBPM(bp(120, 0, at(10, 8)));
        dm.insertBPM(bp(140, 0, at(10, 18)));
        dm.insertBPM(bp(160, 1, at(10, 19)));
        dm.insertBPM(bp(110, 0, at(11, 9)));

        // Of the rows on the 10th, the error row (160) is left out, so that day's group has a max
        // of 140 and a min of 120. The 11th forms the second group.
        ArrayList<BpData> week = dm.findBpChartView(at(10, 0), Utils.ViewState.WEEKLY);
        assertEquals(2, week.size());
        assertEquals(Integer.valueOf(140), week.get(0).getSysMax());
        assertEquals(Integer.valueOf(120), week.get(0).getSysMin());
        assertEquals(2, dm.getEachDate(new BpData(), 5).size());
    }

    @Test
    public void backupFillsTheDumpDatabaseAndCopiesIt() throws Exception {
        insertUserInfo();
        dm.insertBPM(bp(120, 0, at(10, 8)));
        File dir = RuntimeEnvironment.getApplication().getCacheDir();

        assertTrue(((AndroidDBManager) dm).backup("dump", dir.getPath(), null));

        // backup is expected to write the encrypted copy as "dump_e" in the cache directory.
        // decryptDB gives back a plain file that SQLiteDatabase can open.
        File copy = dm.decryptDB(new File(dir, "dump_e"), "dump", dir.getPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "bp_data"));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "user_info"));
        // Closes the handle so the file is not held open after the test.
        db.close();
    }
}
