/*
 * Binds the generic DAO base to the user table and User rows. It supplies the columns, the row and
 * array factories, the exception type and the date column that inherited code works with. The
 * static getQueryTableCreate builds the table SQL from the same name and column list.
 */
package com.garnolia.healthcare.data.sdbc;

import android.util.Log;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.column.Column;
import com.garnolia.healthcare.data.column.ColumnDateText;
import com.garnolia.healthcare.data.dao.UserDao;
import com.garnolia.healthcare.data.dto.User;
import com.garnolia.healthcare.data.exception.UserDaoException;

import java.util.ArrayList;

/**
 * User 정보 처리한다.
 */
public abstract class UserDaoImplBase extends DaoImplBase<User, UserDaoException> implements UserDao {
    /**
     * The name keeps a trailing space and also serves as the Log tag.
     */
    private final static String TABLE_NAME = "user ";

    /**
     * JOINDATE's position in COLUMNS, which getDateColumn reads.
     */
    public static int DATE_COLUMN = JOINDATE.getIndex();

    public UserDaoImplBase(DBManagerBase dbManagerBase) {
        super(TABLE_NAME, dbManagerBase);
    }

    @Override
    public ArrayList<Column<?, ?, User>> getColumns() {
        return COLUMNS;
    }

    @Override
    protected UserDaoException createException(String s, Throwable e) {
        // A null cause selects the message-only constructor.
        if (e == null) {
            return new UserDaoException(s);
        }
        return new UserDaoException(s, e);
    }

    @Override
    protected User createDto() {
        return new User();
    }

    @Override
    protected User[] createDtoList(int size) {
        return new User[size];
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
    protected ColumnDateText<User> getDateColumn() {
        // The type argument is not checked at runtime, but a column at that index that is not a
        // ColumnDateText throws ClassCastException.
        return (ColumnDateText<User>) COLUMNS.get(DATE_COLUMN);
    }
}
