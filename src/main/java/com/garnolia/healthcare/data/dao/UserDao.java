/*
 * Declares login, logout and logged-in user queries on top of the user table's column definitions.
 */
package com.garnolia.healthcare.data.dao;

import com.garnolia.healthcare.data.dto.User;

public interface UserDao extends UserDaoBase
{
    Integer login(int loginType, String email, String pw, int flag);

    void logout();

    User getLoginUser();

    boolean isLogin();
}
