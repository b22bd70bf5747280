/*
 * Binds the generic DAO base to the user_info table and UserInfo rows. It supplies the columns,
 * the factories, the exception type and the LASTSYNC date column for the inherited query code,
 * plus a static builder for the table SQL.
 */
package com.garnolia.healthcare.data.sdbc;

import android.util.Log;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.dao.UserInfoDao;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.exception.UserInfoDaoException;

import java.util.ArrayList;

/**
 * User Information.
 */
public abstract class UserInfoDaoImplBase extends DaoImplBase<UserInfo, UserInfoDaoException> implements UserInfoDao {

	/**
	 * The name keeps a trailing space and is also the Log tag.
	 */
	private final static String TABLE_NAME = "user_info ";

	/**
	 * LASTSYNC's position in COLUMNS; public and not final, so reassigning it changes the column
	 * getDateColumn returns.
	 */
	public static int DATE_COLUMN = LASTSYNC.getIndex();


	public UserInfoDaoImplBase(DBManagerBase dbManagerBase) {
		super(TABLE_NAME, dbManagerBase);
	}

	@Override
	public ArrayList<Column<?, ?, UserInfo>> getColumns() {
		return COLUMNS;
	}

	@Override
	protected UserInfoDaoException createException(String s, Throwable e) {
		// A null cause selects the message-only constructor.
		if (e == null) {
			return new UserInfoDaoException(s);
		}
		return new UserInfoDaoException(s, e);
	}

	@Override
	protected UserInfo createDto() {
		return new UserInfo();
	}

	@Override
	protected UserInfo[] createDtoList(int size) {
		return new UserInfo[size];
	}

	/**
	 * Table 생성.
	 *
	 * @return Table creation query string.
	 */
	public static String getQueryTableCreate() {
		String queryTableCreate = getQueryTableCreate(TABLE_NAME, COLUMNS);
		Log.d(TABLE_NAME, "getQueryTableCreate : " + queryTableCreate);

		return queryTableCreate;
	}

	@Override
	protected ColumnDateText<UserInfo> getDateColumn() {
		// Throws ClassCastException if the indexed column is not a ColumnDateText.
		return (ColumnDateText<UserInfo>) COLUMNS.get(DATE_COLUMN);
	}

}
