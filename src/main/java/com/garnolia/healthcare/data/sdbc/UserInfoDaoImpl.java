/*
 * Adds one lookup on the user_info table: every row whose user id column equals the given id,
 * passed as a bound argument after stringValueOf converts it.
 */
package com.garnolia.healthcare.data.sdbc;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.dao.UserInfoDao;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.exception.SqliteBaseException;

public class UserInfoDaoImpl extends UserInfoDaoImplBase implements UserInfoDao {
    public UserInfoDaoImpl(DBManagerBase dbManagerBase) {
        super(dbManagerBase);
    }

    @Override
    public UserInfo[] findWhereUserInfoUserEquals(Integer userId) throws SqliteBaseException {
        return findByWhere("user_info ." + UserInfoDao.USERID + "=?", new String[]{stringValueOf(userId)});
    }
}
