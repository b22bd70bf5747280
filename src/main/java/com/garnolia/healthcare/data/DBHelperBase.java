/*
 * Declares a database helper that encrypts and decrypts the database file, exports and imports it
 * (each with an overload taking an extra string), toggles write-ahead logging, exposes the
 * writable SQLiteDatabase and Context, and closes or deletes the file.
 */
package com.garnolia.healthcare.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garnolia.healthcare.base.callback.ChartDataSet;

import java.io.File;

public interface DBHelperBase {
  File encryptDB(String s, String list);
  File decryptDB(File dbFile, String s, String list);

  boolean exportDB(String filePath, ChartDataSet chartDataSet);
  boolean exportDB(String filePath, String s, ChartDataSet chartDataSet);
  boolean importDB(String dbFilePath);
  boolean importDB(String dbFilePath, String s);

  void setWriteAheadLoggingEnabled(boolean enabled);

  SQLiteDatabase getWritableDatabase();

  Context getContext();

  void close();

  void removeDBFile();
}
