package com.garnolia.healthcare;

import android.content.Context;

import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.utils.PrefManager;

import java.util.GregorianCalendar;

/** A fresh hSquare.db with the default user logged in and its user_info, as after the intro. */
public class SettingsData {
    public static DBManagerBase open(Context context) {
        DBManagerBase dm = loggedIn(context);
        UserInfo info = userInfo(180f, 80f, 70f);
        info.setLastLogin(java.util.Calendar.getInstance());
        info.setLastSync(java.util.Calendar.getInstance());
        dm.insertUserInfo(info);
        return dm;
    }

    /** A fresh hSquare.db with the default user logged in, no user_info yet. */
    public static DBManagerBase loggedIn(Context context) {
        DBManagerBase dm = DataManager.getAndroidDataManager();
        dm.removeDBFile();
        dm.init(context);
        PrefManager.initContext(context);
        PrefManager.setDefaultUser(dm);
        PrefManager.setLoginUserIdx(dm.getLoginUser().getIdx());
        return dm;
    }

    /** A user_info as the wizard fills it in: the given body values, the rest the same for every test that uses it. */
    public static UserInfo userInfo(float height, float weight, float goalWeight) {
        UserInfo info = new UserInfo();
        info.setHeight(height);
        info.setWeight(weight);
        info.setGender(true);
        info.setAge(new GregorianCalendar(1980, 0, 2));
        info.setName("n");
        info.setEmail("e@example.com");
        info.setMassUnit(1);
        info.setHeightUnit(3);
        info.setStepGoal(8000);
        info.setGoalSleep(480);
        info.setGoalWeight(goalWeight);
        return info;
    }
}
