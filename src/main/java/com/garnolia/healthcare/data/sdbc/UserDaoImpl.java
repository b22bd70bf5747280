/*
 * Adds login state to the user table DAO. login looks up a row by email, password and login type
 * and caches it, and the other methods read or clear that cached user. Every access to the cached
 * field synchronizes on this instance, so a login and a logout on different threads do not
 * interleave.
 */
package com.garnolia.healthcare.data.sdbc;

import android.util.Log;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.dao.UserDao;
import com.garnolia.healthcare.data.dto.User;
import com.garnolia.healthcare.data.exception.SqliteBaseException;

public class UserDaoImpl extends UserDaoImplBase implements UserDao {

    private final static String TAG = UserDaoImpl.class.getSimpleName();

    /**
     * Null means logged out; only login sets it and logout clears it.
     */
    private User user = null;


    public UserDaoImpl(DBManagerBase dbManagerBase) {
        super(dbManagerBase);
    }

    @Override
    public Integer login(int idx, String email, String pw, int logInType) {
        synchronized (this) {
            String query = getSelectQuery(getColumns(), EMAIL + "=? AND " + PW + "=? AND " + LOGINTYPE + "=?");
            Integer loginIdx = -1;

            try {
                // If executeQuerySingle returns null, getIdx throws NullPointerException, the
                // catch leaves the result at -1 and user stays null. If the query throws instead,
                // user keeps its earlier value.
                user = executeQuerySingle(query, new String[]{email, pw, String.valueOf(logInType)});
                Log.d(TAG, "executeQuerySingle() : " + user);
                loginIdx = user.getIdx();
            } catch (SqliteBaseException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return loginIdx;
        }
    }

    @Override
    public User getLoginUser() {
        Log.d(TAG, "getLoginUser");
        synchronized (this) {
            Log.v(TAG, "user : " + user);
            return user;
        }
    }

    @Override
    public void logout() {
        synchronized (this) {
            user = null;
        }
    }

    @Override
    public boolean isLogin() {
        synchronized (this) {
            return this.user != null;
        }
    }
}
