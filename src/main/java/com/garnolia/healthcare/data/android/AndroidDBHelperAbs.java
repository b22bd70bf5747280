/*
 * Holds the app's SQLite schema and the file operations on its database file; a subclass only has
 * to give the file name through getDbName. onCreate runs each table's create statement, taken from
 * the DAO classes, and then installs two triggers keyed on the user table. onUpgrade raises the
 * version one step at a time and passes every table's column list to SqliteBase.runUpdateQuery.
 * The other methods work on the database file itself: they copy it to or from a backup directory,
 * delete it, or write an encrypted or decrypted copy in 32-byte chunks through Encryption. Every
 * path comes from the stored Context and getDbName, so the Context given to the constructor must
 * be usable.
 */
package com.garnolia.healthcare.data.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnolia.healthcare.base.callback.ChartDataSet;
import com.garnolia.healthcare.dao.impl.DrinkingDataDaoBase;
import com.garnolia.healthcare.dao.impl.EmergencyDataDaoBase;
import com.garnolia.healthcare.dao.impl.SmokingDataDaoBase;
import com.garnolia.healthcare.data.DBHelperBase;
import com.garnolia.healthcare.data.dao.AlarmDataDao;
import com.garnolia.healthcare.data.dao.BpDataDao;
import com.garnolia.healthcare.data.dao.FoodDataDao;
import com.garnolia.healthcare.data.dao.MedicineDataDao;
import com.garnolia.healthcare.data.dao.PedDataDao;
import com.garnolia.healthcare.data.dao.SleepDataDao;
import com.garnolia.healthcare.data.dao.UserDao;
import com.garnolia.healthcare.data.dao.UserInfoDao;
import com.garnolia.healthcare.data.dao.WeightDataDao;
import com.garnolia.healthcare.data.sdbc.AlarmDataDaoImplBase;
import com.garnolia.healthcare.data.sdbc.BpDataDaoImplBase;
import com.garnolia.healthcare.data.sdbc.FoodDataDaoImplBase;
import com.garnolia.healthcare.data.sdbc.MedicineDataDaoImplBase;
import com.garnolia.healthcare.data.sdbc.PedDataDaoImplBase;
import com.garnolia.healthcare.data.sdbc.SleepDataDaoImplBase;
import com.garnolia.healthcare.data.sdbc.SqliteBase;
import com.garnolia.healthcare.data.sdbc.UserDaoImplBase;
import com.garnolia.healthcare.data.sdbc.UserInfoDaoImplBase;
import com.garnolia.healthcare.data.sdbc.WeightDataDaoImplBase;
import com.garnolia.healthcare.lifestyle.dao.DrinkingDao;
import com.garnolia.healthcare.lifestyle.dao.RegisterDao;
import com.garnolia.healthcare.lifestyle.dao.SmokingDao;
import com.garnolia.healthcare.nrf.encryption.Encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public abstract class AndroidDBHelperAbs extends SQLiteOpenHelper implements DBHelperBase {
	/**
	 * Because this uses DBHelper's simple name, log lines from every subclass, DumpDBHelper
	 * included, carry the tag "DBHelper".
	 */
	private static final String TAG = DBHelper.class.getSimpleName();
	protected Context context;
	/**
	 * Passing null to SQLiteOpenHelper makes it use its default cursor factory.
	 */
	protected static final SQLiteDatabase.CursorFactory CURSOR_FACTORY = null;
	/**
	 * When the version stored in a file is lower, SQLiteOpenHelper calls onUpgrade. A file at
	 * version 2, for example, goes through upgrade passes for 2 and then 3.
	 */
	protected static final int DB_VERSION = 4;
	/**
	 * Only the two-argument exportDB appends this extension; importDB and the other exportDB take
	 * the file name exactly as given.
	 */
	private static final String DB_EXT = ".hSquare";

	/**
	 * Each fragment ends with a space, so the pieces can be joined directly into a statement with
	 * no extra separators.
	 */
	private static final String SQL_CREATE_TRIGGER = "create trigger ";
	private static final String SQL_BEFORE_INSERT = "before insert on ";
	private static final String SQL_BEFORE_UPDATE = "before update on ";
	private static final String SQL_BEFORE_DELETE = "before delete on ";
	private static final String SQL_EACHROW_OPEN = "for each row begin ";
	private static final String SQL_EACHROW_CLOSE = "end;";
	private static final String SQL_SELECT = "select ";
	private static final String SQL_DELETE = "delete ";
	private static final String TRIGGER_FK_USER_I = "fk_user_id_i ";
	private static final String TRIGGER_FK_USER_U = "fk_user_id_u ";
	private static final String TRIGGER_FK_USER_D = "fk_user_id_d ";
	private static final String SQL_ALTER_TABLE = "alter table ";
	private static final String SQL_ALTER_ADD_CULUMN = "add column ";
	private static final String T_INT = " integer ";
	private static final String T_TEXT = " text ";
	private static final String T_TIME = " text ";
	private static final String T_DATE = " datetime ";
	private static final String T_REAL = " real ";
	private static final String T_PRIMARY_KEY = "primary key autoincrement ";
	private static final String T_NOT_NULL = "not null ";
	private static final String T_UNIQUE = "unique ";
	private static final String T_DEFAULT = "default ";
	private static final String T_REFERENCE = "references ";
	private static final String T_CONSTRAINT = "constraint ";
	private static final String T_CASCADE =	"on update cascade " +
			"on delete cascade ";

	/**
	 * These create statements are read from the DAO classes once, when this class loads, and
	 * onCreate then runs them one by one.
	 */
	private static final String CREATE_TBL_USER = UserDaoImplBase.getQueryTableCreate();
	private static final String CREATE_TBL_USER_INFO = UserInfoDaoImplBase.getQueryTableCreate();
	private static final String CREATE_TBL_BPM = BpDataDaoImplBase.getQueryTableCreate();
	private static final String CREATE_TBL_FOOD = FoodDataDaoImplBase.getQueryTableCreate();
	private static final String CREATE_TBL_PED = PedDataDaoImplBase.getQueryTableCreate();
	private static final String CREATE_TBL_SLEEP = SleepDataDaoImplBase.getQueryTableCreate();
	private static final String CREATE_TBL_WEIGHT = WeightDataDaoImplBase.getQueryTableCreate();
	private static final String CREATE_TBL_SMOKING = SmokingDataDaoBase.createTableQuery();
	private static final String CREATE_TBL_EMERGENCY = EmergencyDataDaoBase.createTableQuery();
	private static final String CREATE_TBL_DRINKING = DrinkingDataDaoBase.createTableQuery();
	private static final String CREATE_TBL_ALARM = AlarmDataDaoImplBase.getQueryTableCreate();
	private static final String CREATE_TBL_MEDICINE = MedicineDataDaoImplBase.getQueryTableCreate();

	// rejects user_info rows whose user id has no matching user
	private static final String CREATE_TRIGGER_FK_USER_I =
			SQL_CREATE_TRIGGER + TRIGGER_FK_USER_I + SQL_BEFORE_INSERT + "user_info " + SQL_EACHROW_OPEN +
			SQL_SELECT + "raise(rollback, \"insert on table user_info violates foreign key constraint 'fk_user_id'\") where NEW."
			+ UserInfoDao.USERID + " not null and (" + SQL_SELECT + UserDao.IDX + " from user where " + UserDao.IDX
			+ " = NEW." + UserInfoDao.USERID + ") is null; " +
			SQL_EACHROW_CLOSE + ";";

	// deletes all rows of a user from the other tables before the user is deleted
	private static final String CREATE_TRIGGER_FK_USER_D =
			SQL_CREATE_TRIGGER + TRIGGER_FK_USER_D + SQL_BEFORE_DELETE + "user " + SQL_EACHROW_OPEN +
			SQL_DELETE + "from user_info where " + UserInfoDao.USERID + "= OLD." + UserDao.IDX + ";" +
			SQL_DELETE + "from bp_data where " + BpDataDao.USERID + "= OLD." + UserDao.IDX + ";" +
			SQL_DELETE + "from food_data where " + FoodDataDao.USERID + "= OLD." + UserDao.IDX + ";" +
			SQL_DELETE + "from ped_data where " + PedDataDao.USERID + "= OLD." + UserDao.IDX + ";" +
			SQL_DELETE + "from sleep_data where " + SleepDataDao.USERID + "= OLD." + UserDao.IDX + ";" +
			SQL_DELETE + "from weight_data where " + WeightDataDao.USERID + "= OLD." + UserDao.IDX + ";" +
			SQL_DELETE + "from smoking_data where " + SmokingDao.userId + "=OLD." + SmokingDao.idx + "; " +
			SQL_DELETE + "from drinking_data where " + DrinkingDao.userId + "=OLD." + DrinkingDao.idx + "; " +
			SQL_DELETE + "from emergency_data where " + RegisterDao.userId + "=OLD." + RegisterDao.idx + "; " +
			SQL_DELETE + "from alarm_data where " + AlarmDataDao.USERID + "= OLD." + UserDao.IDX + ";" +
			SQL_DELETE + "from medicine_data where " + MedicineDataDao.USERID + "= OLD." + MedicineDataDao.IDX + ";" +
			SQL_EACHROW_CLOSE + ";";

	private static final String DB_CREATE_SQL =
			CREATE_TBL_USER +
			CREATE_TBL_USER_INFO +
			CREATE_TBL_BPM +
			CREATE_TBL_FOOD +
			CREATE_TBL_PED +
			CREATE_TBL_SLEEP +
			CREATE_TBL_WEIGHT +
			CREATE_TBL_SMOKING +
			CREATE_TBL_DRINKING +
			CREATE_TBL_EMERGENCY +
			CREATE_TBL_ALARM +
			CREATE_TRIGGER_FK_USER_I +
			CREATE_TRIGGER_FK_USER_D;

	/**
	 * Builds the statement "drop trigger if exists fk_user_id_d ". The "if exists" part keeps it
	 * from failing when the trigger is absent.
	 */
	private static final String V2_FK_USER_D_TRIGGER =
			"drop trigger if exists " + TRIGGER_FK_USER_D;

	private static final String V2_MEDICINE_CREATE_TABLE =
			CREATE_TBL_MEDICINE;

	/**
	 * Builds "alter table alarm_data add column <USERID> integer ", which adds the user id column
	 * as an integer.
	 */
	private static final String V2_ALARM_ALTER_COLUMN_USERID =
			SQL_ALTER_TABLE + "alarm_data " + SQL_ALTER_ADD_CULUMN
					+ AlarmDataDao.USERID + T_INT;

	/**
	 * This field is computed once, at class load, from the external storage root, giving
	 * "<root>/hSquare/". It is the default backup directory for exportDB, and for importDB through
	 * DBHelper.
	 */
	public static String BACKUP_DATABASE_PATH =
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/hSquare/";

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * The Context is kept so that the file methods can find the database path. SQLiteOpenHelper
	 * opens the named file only when a database is first requested, not here.
	 */
	public AndroidDBHelperAbs(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		Log.d(TAG, "AndroidDBHelperAbs name : " + name);
		this.context = context;
	}

	/**
	 * SQLiteOpenHelper calls this when it opens a file that has no schema yet. The triggers are
	 * created last, because create trigger fails unless its target table (user_info or user)
	 * already exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = DB_CREATE_SQL;
		db.execSQL(CREATE_TBL_USER);
		db.execSQL(CREATE_TBL_USER_INFO);
		db.execSQL(CREATE_TBL_BPM);
		db.execSQL(CREATE_TBL_FOOD);
		db.execSQL(CREATE_TBL_PED);
		db.execSQL(CREATE_TBL_SLEEP);
		db.execSQL(CREATE_TBL_WEIGHT);
		db.execSQL(CREATE_TBL_SMOKING);
		db.execSQL(CREATE_TBL_DRINKING);
		db.execSQL(CREATE_TBL_EMERGENCY);
		db.execSQL(CREATE_TBL_ALARM);
		db.execSQL(CREATE_TBL_MEDICINE);

		Log.d(TAG, "CREATE_TRIGGER_FK_USER_I: " + CREATE_TRIGGER_FK_USER_I);
		// The string is logged before it runs, so a syntax error in the built trigger text can be
		// matched against the exact SQL.
		db.execSQL(CREATE_TRIGGER_FK_USER_I);
		db.execSQL(CREATE_TRIGGER_FK_USER_D);
	}

	/**
	 * Each loop pass is one version step. In that pass all twelve tables go to runUpdateQuery with
	 * the same oldVersion. For example, going from 2 to 4 makes 24 calls: 12 with version 2, then
	 * 12 with version 3. Equal versions return at once.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion) return;
		Log.d(TAG, "onUpgrade from [" + oldVersion + "] " + "to [" + newVersion + "]");
		while (oldVersion < newVersion) {
			SqliteBase.runUpdateQuery(db, "user ", UserDaoImplBase.COLUMNS, oldVersion);
			SqliteBase.runUpdateQuery(db, "user_info ", UserInfoDaoImplBase.COLUMNS, oldVersion);
			SqliteBase.runUpdateQuery(db, "bp_data ", BpDataDaoImplBase.COLUMNS, oldVersion);
			SqliteBase.runUpdateQuery(db, "food_data ", FoodDataDaoImplBase.COLUMNS, oldVersion);
			SqliteBase.runUpdateQuery(db, "ped_data ", PedDataDaoImplBase.COLUMNS, oldVersion);
			SqliteBase.runUpdateQuery(db, "sleep_data ", SleepDataDaoImplBase.COLUMNS, oldVersion);
			SqliteBase.runUpdateQuery(db, "weight_data ", WeightDataDaoImplBase.COLUMNS, oldVersion);
			SqliteBase.runUpdateQuery(db, "smoking_data ", SmokingDataDaoBase.columns, oldVersion);
			SqliteBase.runUpdateQuery(db, "emergency_data ", EmergencyDataDaoBase.columns, oldVersion);
			SqliteBase.runUpdateQuery(db, "drinking_data ", DrinkingDataDaoBase.columns, oldVersion);
			SqliteBase.runUpdateQuery(db, "alarm_data ", AlarmDataDaoImplBase.COLUMNS, oldVersion);
			SqliteBase.runUpdateQuery(db, "medicine_data ", MedicineDataDaoImplBase.COLUMNS, oldVersion);
			// The counter is raised only after every table has been handled, so all tables in a
			// pass see the same version.
			oldVersion++;
		}

	}

	/**
	 * The name gets the extension and the directory is the default one. For example, "backup" is
	 * written to "<root>/hSquare/backup.hSquare".
	 */
	@Override
	public boolean exportDB(String fileName, ChartDataSet dataSet) {
		return this.exportDB(fileName + DB_EXT, BACKUP_DATABASE_PATH, dataSet);
	}

	/**
	 * Copies the raw database file byte for byte to dirPath/fileName and creates the directory if
	 * it is missing. When a dataSet is given, it reports progress under the key "export_db",
	 * starting with selectItem and ending with removeEntry.
	 */
	@Override
	public boolean exportDB(String fileName, String dirPath, ChartDataSet dataSet) {

		File sd = new File(dirPath);
		File data = Environment.getDataDirectory();
		// getDatabasePath resolves the subclass's file name inside the app's database directory.
		String dbPath = context.getDatabasePath(getDbName()).getPath();

		// If the directory cannot be created, opening the output stream below throws
		// FileNotFoundException, an IOException, and the catch prints it.
		if (!sd.exists()) {
			sd.mkdirs();
		}

		File currentDB = new File(dbPath);
		File backupDB = new File(sd, fileName);

		FileInputStream fromStream;
		FileOutputStream toStream;
		// Each read returns at most 8 bytes, so the running count moves forward by 8 or fewer
		// bytes per loop pass.
		byte[] buffer = new byte[8];
		int length;
		try {
			// The size is read before copying and is used only to limit progress entries.
			long size = currentDB.length();
			fromStream = new FileInputStream(currentDB);
			toStream = new FileOutputStream(backupDB);
			int showngSize = 0;
			if (dataSet != null) dataSet.selectItem("export_db");
			while ((length = fromStream.read(buffer)) != -1) {
				toStream.write(buffer, 0, length);
				if (dataSet != null) {
					showngSize += length;
					// An entry is added when the count is an exact multiple of (int)
					// dataSet.getValue() and is still below the total. With full 8-byte reads, a
					// value of 1024 and a 5000-byte file give entries at 1024, 2048, 3072 and
					// 4096; 5000 fails the "< size" test.
					if (showngSize % (int) dataSet.getValue() == 0 && showngSize < size)
						dataSet.addEntry("export_db", size, showngSize);
				}
			}
			// The output is flushed and closed before the input, so the copied bytes reach the
			// file.
			toStream.flush();
			toStream.close();
			fromStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The progress entry is removed after the copy, whether or not an IOException was caught.
		if (dataSet != null)
			dataSet.removeEntry("export_db");
		// The method returns true whenever it returns normally; copy errors only show up in the
		// printed stack trace.
		return true;
	}

	/**
	 * This uses the same static path as BACKUP_DATABASE_PATH, but adds no extension, so the caller
	 * passes the full backup file name.
	 */
	@Override
	public boolean importDB(String fileName) {
		return importDB(fileName, DBHelper.BACKUP_DATABASE_PATH);
	}

	/**
	 * Overwrites the current database file with dirPath/fileName by a channel transfer. It returns
	 * true after the copy, and false if the directory is not writable or any exception occurs.
	 */
	@Override
	public boolean importDB(String fileName, String dirPath) {
		try {
			File sd = new File(dirPath);
			File data = Environment.getDataDirectory();

			// File.canWrite is also false for a directory that does not exist, so a missing backup
			// directory returns false.
			if (sd.canWrite()) {
				String dbPath = context.getDatabasePath(getDbName()).getPath();
				File currentDB = new File(dbPath);
				File backupDB = new File(sd, fileName);

				FileChannel src = new FileInputStream(backupDB).getChannel();
				// Opening a FileOutputStream truncates the current database file before any bytes
				// are moved.
				FileChannel dst = new FileOutputStream(currentDB).getChannel();
				// transferFrom copies up to src.size() bytes, starting at position 0 of the
				// destination.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * The helper is closed first, so its open connection is released before the file goes away.
	 * The next open through SQLiteOpenHelper then builds a new file through onCreate.
	 */
	@Override
	public void removeDBFile() {
		this.close();
		File dbFile = new File(context.getDatabasePath(getDbName()).getPath());
		// A missing file is left alone, and the result of delete is not checked.
		if (dbFile.exists()) dbFile.delete();
	}

	/**
	 * Reads the database file in 32-byte chunks and writes the output of Encryption.encrypt for
	 * each chunk to dirPath/fileName. The destination is created if it is missing and overwritten
	 * if it exists. desFile is returned even when an IOException stopped the copy partway.
	 */
	@Override
	public File encryptDB(String fileName, String dirPath) {
		String dbPath = context.getDatabasePath(getDbName()).getPath();
		File sourceFile = new File(dbPath);
		File desFile = new File(dirPath, fileName);
		FileInputStream fromStream = null;
		FileOutputStream toStream = null;
		// If createNewFile fails, the error is printed and the FileOutputStream below still tries
		// to open the path.
		if (!desFile.exists()) {
			try {
				desFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			fromStream = new FileInputStream(sourceFile);
			toStream = new FileOutputStream(desFile);
			byte[] buffer = new byte[32];
			int length;
			while ((length = fromStream.read(buffer)) != -1) {
				// Copying into an array of the exact length makes a short final chunk carry only
				// the bytes read, not bytes left over from the previous chunk. A 70-byte file, for
				// example, is encrypted as chunks of 32, 32 and 6 bytes.
				byte[] tmp = new byte[length];
				System.arraycopy(buffer, 0, tmp, 0, length);
				toStream.write(Encryption.encrypt(tmp));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fromStream != null) {
				try {
					fromStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (toStream != null) {
				try {
					toStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return desFile;
	}

	/**
	 * Works like encryptDB but in the opposite direction: it reads sourceFile in 32-byte chunks
	 * and passes each one to Encryption.decrypt. A null or nonexistent sourceFile returns null
	 * before any file is created.
	 */
	@Override
	public File decryptDB(File sourceFile, String fileName, String dirPath) {
		Log.d(TAG, "decryptDB");
		if (sourceFile == null || !sourceFile.exists()) return null;
		File desFile = new File(dirPath, fileName);
		FileInputStream fromStream = null;
		FileOutputStream toStream = null;
		if (!desFile.exists()) {
			try {
				desFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			fromStream = new FileInputStream(sourceFile);
			toStream = new FileOutputStream(desFile);
			byte[] buffer = new byte[32];
			int length;
			while ((length = fromStream.read(buffer)) != -1) {
				byte[] tmp = new byte[length];
				System.arraycopy(buffer, 0, tmp, 0, length);
				// Each chunk is decrypted on its own, so the output is correct only if the input's
				// chunk boundaries line up with how it was encrypted.
				toStream.write(Encryption.decrypt(tmp));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fromStream != null) {
				try {
					fromStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (toStream != null) {
				try {
					toStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return desFile;
	}

	/**
	 * Gives the file name that every path lookup here uses; it should match the name passed to the
	 * constructor.
	 */
	@NonNull
	protected abstract String getDbName();

}
