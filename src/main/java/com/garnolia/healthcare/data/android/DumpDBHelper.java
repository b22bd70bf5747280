/*
 * Ties the shared helper to a separate file "h2_db.dump" with the same schema and version; exports
 * build their encrypted copies from this file.
 */
package com.garnolia.healthcare.data.android;

import android.content.Context;
import android.support.annotation.NonNull;

class DumpDBHelper extends AndroidDBHelperAbs{
	private static final String DB_NAME = "h2_db.dump";

	public DumpDBHelper(Context context) {
		super(context, DB_NAME, CURSOR_FACTORY, DB_VERSION);
	}

	@NonNull
	@Override
	protected String getDbName() {
		return DB_NAME;
	}

}
