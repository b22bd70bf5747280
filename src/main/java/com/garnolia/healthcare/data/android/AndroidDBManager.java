/*
 * Extends RecordManager so that each export first builds a separate dump database and ships an
 * encrypted copy of it. backup fills the dump through getDumpDataManager with the logged-in user,
 * that user's info, alarms, and the blood pressure, food, medicine, pedometer, sleep and weight
 * records. It then encrypts the dump to "<fileName>_e" in the target directory and uploads that
 * file through ServerUtils. After that, the superclass export runs as usual.
 */
package com.garnolia.healthcare.data.android;

import android.content.Context;
import android.util.Log;

import com.garnolia.healthcare.record.lifestyle.manager.RecordManager;
import com.garnolia.healthcare.base.callback.ChartDataSet;
import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.dto.FoodData;
import com.garnolia.healthcare.data.dto.MedicineData;
import com.garnolia.healthcare.data.dto.PedData;
import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.serverutils.ServerUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class AndroidDBManager extends RecordManager {

	private static final String TAG = "AndroidDBManager";

	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * The helper is created only once; later calls keep the existing one and ignore the new
	 * Context.
	 */
	@Override
	public void init(Context context) {
		if (dbHelper != null)
			return;
		dbHelper = new DBHelper(context);
	}

	/**
	 * A SQLException from backup is printed, and the regular export still runs.
	 */
	@Override
	public boolean exportDB(String fileName, ChartDataSet dataSet) {
		Log.d(TAG, "exportDB");
		try {
			this.backup(fileName, DBHelper.BACKUP_DATABASE_PATH, dataSet);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return super.exportDB(fileName, dataSet);
	}

	@Override
	public boolean exportDB(String fileName, String dirPath, ChartDataSet dataSet) {
		Log.d(TAG, "exportDB");
		try {
			this.backup(fileName, dirPath, dataSet);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return super.exportDB(fileName, dirPath, dataSet);
	}

	/**
	 * This method is synchronized, so two backups cannot build, encrypt and upload the shared dump
	 * at the same time. It returns true whenever no exception is thrown.
	 */
	public synchronized boolean backup(String fileName, String dirPath, ChartDataSet dataSet) throws SqliteBaseException {
		Log.d(TAG, "backup");
		backupToDumpDB(dataSet);
		File desFile = encryptDumpDB(fileName + "_e", dirPath);
		ServerUtils.uploadFile(dbHelper.getContext(), desFile);

		return true;
	}

	/**
	 * Calls removeDBFile and then init on the dump manager before inserting, so the records are
	 * written after the dump has been reset.
	 */
	private boolean backupToDumpDB(ChartDataSet dataSet) throws SqliteBaseException {
		Log.d(TAG, "backupToDumpDB");
		DBManagerBase helper = getDumpDataManager();
		helper.removeDBFile();
		helper.init(dbHelper.getContext());
		helper.insertUser(userDao.getLoginUser());
		helper.insertUserInfo(getUserInfo());
		List<AlarmData> alarmDatas = getAlarm();
		for(AlarmData data: alarmDatas)
			helper.insertAlarm(data);
		// The current time is the starting date for every record query below, and each query also
		// gets -1.
		Calendar lastDate = Calendar.getInstance();
		List<BpData> bpDatas = getBPM(lastDate, -1);
		for (BpData data : bpDatas)
			helper.insertBPM(data);
		List<FoodData> foodDatas = getFood(lastDate, -1);
		for (FoodData data : foodDatas)
			helper.insertFood(data);
		List<MedicineData> medicineDatas = getMedicine(lastDate, -1);
		for(MedicineData data: medicineDatas)
			helper.insertMedicine(data);

		List<PedData> pedDatas = getPed(lastDate, -1);
		for(PedData data : pedDatas)
			helper.insertPOM(data);
		List<SleepData> sleepDatas = getSleep(lastDate, -1);
		for(SleepData data : sleepDatas)
			helper.insertSleep(data);
		List<WeightData> weightDatas= getBMS(lastDate, -1);
		for(WeightData data : weightDatas) {
			helper.insertBMS(data);
		}

		helper.close();
		return true;
	}

	/**
	 * For example, export name "backup" gives a dump file encrypted as "backup_e" in dirPath.
	 */
	private File encryptDumpDB(String fileName, String dirPath) {
		Log.d(TAG, "encryptDumpDB");
		return getDumpDataManager().encryptDB(fileName, dirPath);
	}

	@Override
	public File decryptDB(File sourceFile, String fileName, String dirPath) {
		Log.d(TAG, "decryptDB");
		return getDumpDataManager().decryptDB(sourceFile, fileName, dirPath);
	}

}
