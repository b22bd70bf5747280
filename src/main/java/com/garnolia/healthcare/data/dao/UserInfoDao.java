/*
 * Adds a lookup of user_info rows by user id, returned as an array, to the user_info column
 * definitions.
 */
package com.garnolia.healthcare.data.dao;

import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.exception.SqliteBaseException;

public interface UserInfoDao extends UserInfoDaoBase
{
    UserInfo[] findWhereUserInfoUserEquals(Integer userId) throws SqliteBaseException;
}
