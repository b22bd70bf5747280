/*
 * Ties the shared helper to the main database file "hSquare.db", so its file operations act on
 * that file.
 */
package com.garnolia.healthcare.data.android;

import android.content.Context;
import android.support.annotation.NonNull;

class DBHelper extends AndroidDBHelperAbs{
	private static final String DB_NAME = "hSquare.db";

	public DBHelper(Context context) {
		super(context, DB_NAME, CURSOR_FACTORY, DB_VERSION);
	}

	@Override
	@NonNull
	protected String getDbName() {
		return DB_NAME;
	}

}
